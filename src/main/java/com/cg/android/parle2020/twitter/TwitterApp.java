package com.cg.android.parle2020.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Signs the user in to Twitter through a TwDialog and posts status updates with the access token
 * kept in the app's SharedPreferences.
 */
public class TwitterApp {

	static final String CALLBACK_URL = "parle2020://twitter";
	private static final String TOKEN = "access_token";
	private static final String TOKEN_SECRET = "access_token_secret";

	private final Activity mActivity;
	private final Twitter mTwitter;
	private final SharedPreferences mPrefs;
	private TwDialogListener mListener;

	public interface TwDialogListener {
		public void onComplete(String value);

		public void onError(String value);
	}

	public TwitterApp(Activity activity, String consumerKey, String consumerSecret) {
		mActivity = activity;
		mPrefs = activity.getSharedPreferences("twitter", Context.MODE_PRIVATE);
		mTwitter = new TwitterFactory().getInstance();
		mTwitter.setOAuthConsumer(consumerKey, consumerSecret);
		if (hasAccessToken()) {
			mTwitter.setOAuthAccessToken(new AccessToken(mPrefs.getString(TOKEN, null),
					mPrefs.getString(TOKEN_SECRET, null)));
		}
	}

	public void setListener(TwDialogListener listener) {
		mListener = listener;
	}

	public boolean hasAccessToken() {
		return mPrefs.getString(TOKEN, null) != null;
	}

	public void resetAccessToken() {
		mPrefs.edit().clear().commit();
		mTwitter.setOAuthAccessToken(null);
	}

	public void updateStatus(String status) throws Exception {
		mTwitter.updateStatus(status);
	}

	/** Fetches a request token off the UI thread, then opens its authorization page in a TwDialog. */
	public void authorize() {
		new Thread() {
			@Override
			public void run() {
				try {
					final String url = mTwitter.getOAuthRequestToken(CALLBACK_URL)
							.getAuthorizationURL();
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							new TwDialog(mActivity, url, TwitterApp.this).show();
						}
					});
				} catch (Exception e) {
					onError(e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * Called by TwDialog with the verifier that the callback URL carries. A refused sign-in carries
	 * none: an empty one is sent, and the server then refuses the access token.
	 */
	void onVerifier(final String verifier) {
		new Thread() {
			@Override
			public void run() {
				try {
					final AccessToken token = mTwitter.getOAuthAccessToken(verifier == null ? ""
							: verifier);
					mPrefs.edit().putString(TOKEN, token.getToken())
							.putString(TOKEN_SECRET, token.getTokenSecret()).commit();
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							mListener.onComplete(token.getScreenName());
						}
					});
				} catch (Exception e) {
					onError(e.getMessage());
				}
			}
		}.start();
	}

	private void onError(final String message) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mListener.onError(message);
			}
		});
	}
}
