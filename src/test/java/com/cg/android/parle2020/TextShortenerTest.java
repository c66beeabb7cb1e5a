package com.cg.android.parle2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ViewAnimator;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TextShortenerTest {

	private final TextShortener activity = launch();

	/** Starts the activity that the manifest's launcher intent names. */
	static TextShortener launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.cg.android.parle2020");
		assertEquals(TextShortener.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(TextShortener.class, intent).setup().get();
	}

	/** Types the text, taps Shorten and returns the animator whose second page is the result. */
	static ViewAnimator tapShorten(TextShortener activity, String text) {
		((EditText) activity.findViewById(R.id.rawText)).setText(text);
		activity.findViewById(R.id.shorten).performClick();
		return (ViewAnimator) activity.findViewById(R.id.textShorterAnimator);
	}

	/** Types the text, taps Shorten and waits for the result page. */
	static String shorten(TextShortener activity, String text) throws InterruptedException {
		ViewAnimator animator = tapShorten(activity, text);
		waitFor(() -> animator.getDisplayedChild() == 1);
		return ((EditText) activity.findViewById(R.id.shortText)).getText().toString();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private int displayedPage() {
		return ((ViewAnimator) activity.findViewById(R.id.textShorterAnimator)).getDisplayedChild();
	}

	@Test
	public void shortenReplacesEachWordAndKeepsOneTrailingMark() throws Exception {
		assertEquals("r u  coming 2nite? plz dont w8! ",
				shorten(activity, "Are you  coming tonight?? Please don't wait!"));
	}

	@Test
	public void shortenWithNothingTypedAlertsAndStays() {
		activity.findViewById(R.id.shorten).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Please enter message", shadowOf(alert).getMessage());
		assertEquals(0, displayedPage());
	}

	@Test
	public void clearEmptiesTheInput() {
		EditText input = (EditText) activity.findViewById(R.id.rawText);
		input.setText("see you");
		activity.findViewById(R.id.clear).performClick();
		assertEquals("", input.getText().toString());
	}

	@Test
	public void backReturnsToTheInputPage() throws Exception {
		shorten(activity, "see you");
		activity.findViewById(R.id.back).performClick();
		assertEquals(0, displayedPage());
	}

	@Test
	public void sendOpensSmsWithTheTrimmedShortText() throws Exception {
		shorten(activity, "see you later");
		activity.findViewById(R.id.send).performClick();
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("sms:", sms.getDataString());
		assertEquals("c u l8r", sms.getStringExtra("sms_body"));
	}
}
