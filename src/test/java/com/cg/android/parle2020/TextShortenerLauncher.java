package com.cg.android.parle2020;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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
		TextShortenerTest.waitFor(() -> animator.getDisplayedChild() == 1
				|| ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println(alert != null ? shadowOf(alert).getMessage()
				: ((EditText) activity.findViewById(R.id.shortText)).getText());
	}
}
