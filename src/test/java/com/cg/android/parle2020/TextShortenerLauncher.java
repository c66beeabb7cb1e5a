package com.cg.android.parle2020;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.ViewAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts TextShortener the way Robolectric hosts it, types the text given in the system property
 * "text", taps Shorten and prints what the app shows: the result page's text, or the alert's
 * message. Run it with
 * mvn -q test -Dtest=TextShortenerLauncher -Dtext="..."
 */
@RunWith(RobolectricTestRunner.class)
public class TextShortenerLauncher {

	@Test
	public void launch() throws Exception {
		TextShortener activity = TextShortenerTest.launch();
		ViewAnimator animator = TextShortenerTest.tapShorten(activity, System.getProperty("text"));
		// The tap shows either the alert or, while the text is shortened, a progress dialog.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		boolean shortening = alert instanceof ProgressDialog;
		TextShortenerTest.waitFor(() -> !shortening || animator.getDisplayedChild() == 1);
		System.out.println(shortening ? ((EditText) activity.findViewById(R.id.shortText)).getText()
				: shadowOf(alert).getMessage());
	}
}
