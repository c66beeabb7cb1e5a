package com.cg.android.parle2020;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts TextShortener the way Robolectric hosts it, types the text given in the system property
 * "text", taps Shorten and prints the result page's text. Run it with
 * mvn -q test -Dtest=TextShortenerLauncher -Dtext="..."
 */
@RunWith(RobolectricTestRunner.class)
public class TextShortenerLauncher {

	@Test
	public void launch() throws Exception {
		System.out.println(TextShortenerTest.shorten(TextShortenerTest.launch(),
				System.getProperty("text")));
	}
}
