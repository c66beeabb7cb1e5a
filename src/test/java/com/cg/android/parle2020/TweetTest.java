package com.cg.android.parle2020;

import static com.cg.android.parle2020.TextShortenerTest.launch;
import static com.cg.android.parle2020.TextShortenerTest.shorten;
import static com.cg.android.parle2020.TextShortenerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cg.android.parle2020.twitter.TwitterApp;
import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.TwitterStandIn;
import twitter4j.conf.ConfigurationContext;

/** Tweet against the stand-in Twitter that twitter4j.properties points at. */
@RunWith(RobolectricTestRunner.class)
public class TweetTest {

	private HttpServer standIn;

	@Before
	public void startStandIn() throws Exception {
		TwitterStandIn.POSTS.clear();
		standIn = TwitterStandIn.start(
				URI.create(ConfigurationContext.getInstance().getRestBaseURL()).getPort());
	}

	@After
	public void stopStandIn() {
		standIn.stop(0);
	}

	private static List<String> posts() {
		return TwitterStandIn.POSTS.values().stream().findFirst().orElse(Collections.emptyList());
	}

	/** Shorten's progress dialog is the latest one until another opens. */
	private static boolean noDialogSinceShorten() {
		return ShadowDialog.getLatestDialog() instanceof ProgressDialog;
	}

	/** Taps Tweet and returns the WebView of the sign-in dialog that it opens. */
	private static WebView tapTweetForSignIn(TextShortener activity) throws Exception {
		activity.findViewById(R.id.tweet).performClick();
		waitFor(() -> !noDialogSinceShorten());
		return (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(
				android.R.id.content)).getChildAt(0);
	}

	/** Plays the browser: fetches the page the WebView was told to load, returns where it leads. */
	private static String callbackOf(WebView webView) throws Exception {
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl())
				.openConnection();
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		return page.getHeaderField("Location");
	}

	private static void tweetSigningIn(TextShortener activity) throws Exception {
		WebView webView = tapTweetForSignIn(activity);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callbackOf(webView));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static boolean errorLogged(String start) {
		return ShadowLog.getLogsForTag("TextShortener").stream()
				.anyMatch(log -> log.type == Log.ERROR && log.msg.startsWith(start));
	}

	@Test
	public void tweetWithoutTokenSignsInThenPosts() throws Exception {
		TextShortener activity = launch();
		shorten(activity, "see you later");
		tweetSigningIn(activity);
		waitFor(() -> posts().contains("c u l8r"));
	}

	@Test
	public void savedTokenPostsAtOnceAndRepeatIsRefused() throws Exception {
		TextShortener first = launch();
		shorten(first, "see you later");
		tweetSigningIn(first);
		waitFor(() -> !posts().isEmpty());

		TextShortener restarted = launch();
		shorten(restarted, "see you tomorrow");
		restarted.findViewById(R.id.tweet).performClick();
		assertEquals(List.of("c u l8r", "c u 2moro"), posts());
		restarted.findViewById(R.id.tweet).performClick();
		assertEquals(List.of("c u l8r", "c u 2moro"), posts());
		assertTrue(noDialogSinceShorten());
	}

	@Test
	public void failedSignInResetsTheToken() throws Exception {
		standIn.stop(0);
		TextShortener activity = launch();
		shorten(activity, "see you later");
		activity.findViewById(R.id.tweet).performClick();
		waitFor(() -> errorLogged(""));
		assertTrue(noDialogSinceShorten());
		assertFalse(new TwitterApp(activity, "", "").hasAccessToken());
	}

	@Test
	public void refusedSignInReportsAnErrorAndPostsNothing() throws Exception {
		TextShortener activity = launch();
		shorten(activity, "see you later");
		WebView webView = tapTweetForSignIn(activity);
		String callback = callbackOf(webView);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
				callback.substring(0, callback.indexOf('?')) + "?denied=refused");
		waitFor(() -> errorLogged("401:"));
		assertTrue(posts().isEmpty());
		assertFalse(new TwitterApp(activity, "", "").hasAccessToken());
	}
}
