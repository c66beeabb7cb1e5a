/*
 * Turns typed text into a shorter form and lets the user send the result by SMS or post it to
 * Twitter. Pressing shorten runs a background task that replaces each word with the string
 * resource of the same name, then slides the view animator forward to show the result in a
 * read-only field. From the result view the user can slide back, open the messaging app with the
 * text, or post it through TwitterApp. When no access token is held, authorize is called and the
 * login listener posts the text once it completes.
 */
package com.cg.android.parle2020;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ViewAnimator;

import com.cg.android.parle2020.twitter.TwitterApp;

public class TextShortener extends Activity implements View.OnClickListener {

	private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

	private enum MESSAGE {
		SUCCESS, DUPLICATE, FAILED, CANCELLED
	};

	private enum FROM {
		TWITTER_POST, TWITTER_LOGIN
	}

	private EditText longText;
	private EditText shortText;
	private Button clear;
	private ImageButton shorten;
	private Button back;
	private ImageButton send;
	private ImageButton twitSend;
	private ViewAnimator animator;
	private Animation slideInLeft;
	private Animation slideOutLeft;
	private Animation slideInRight;
	private Animation slideOutRight;

	private TwitterApp mTwitter;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		animator = (ViewAnimator) findViewById(R.id.textShorterAnimator);
		slideInLeft = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_left);
		slideInRight = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_right);
		slideOutLeft = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_left);
		slideOutRight = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_right);

		longText = (EditText) findViewById(R.id.rawText);
		clear = (Button) findViewById(R.id.clear);
		shorten = (ImageButton) findViewById(R.id.shorten);
		shortText = (EditText) findViewById(R.id.shortText);
		// Removing the key listener keeps the keyboard from editing the result, so only
		// displayResult changes what gets sent.
		shortText.setKeyListener(null);
		back = (Button) findViewById(R.id.back);
		send = (ImageButton) findViewById(R.id.send);
		twitSend = (ImageButton) findViewById(R.id.tweet);

		clear.setOnClickListener(this);
		shorten.setOnClickListener(this);
		back.setOnClickListener(this);
		send.setOnClickListener(this);
		twitSend.setOnClickListener(this);

		mTwitter = new TwitterApp(this, CONSUMER_KEY, CONSUMER_SECRET);
		// The listener is attached here so that an authorize call started from the tweet button
		// can report back to this activity.
		mTwitter.setListener(mTwLoginDialogListener);
	}

	/**
	 * On error the stored access token is reset. On completion the current shortened text is
	 * posted, which finishes a tweet that was requested before login.
	 */
	private TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {

		public void onError(String value) {
			Log.e("TextShortener", value);
			mTwitter.resetAccessToken();
		}

		public void onComplete(String value) {
			Log.e("TextShortener", value);
			try {
				mTwitter
						.updateStatus(shortText.getText().toString().trim());
			} catch (Exception e) {
				if (String.valueOf(e.getMessage()).contains("duplicate"))
					;
				e.printStackTrace();
			}

		}
	};

	@Override
	public void onClick(View v) {

		// Clicks are dispatched by comparing the clicked view's identity with each stored button.
		if (clear == v) {
			longText.setText(null);
		} else if (shorten == v) {
			String text = longText.getText().toString();

			// The length check runs on the untrimmed text, so input made only of spaces still
			// starts the task.
			if (text.length() == 0) {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
				alertbox.setMessage("Please enter message");
				alertbox.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				alertbox.show();
			} else {
				new TextShortenerTask().execute(longText.getText().toString());
			}

		} else if (back == v) {
			// These right-sliding animations mirror the left-sliding ones set in displayResult, so
			// returning to the input view moves the other way.
			animator.setInAnimation(slideInRight);
			animator.setOutAnimation(slideOutRight);
			animator.showPrevious();
		} else if (send == v) {
			// An sms: URI with no recipient plus the sms_body extra opens a messaging app with the
			// text prefilled.
			Intent smsIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("sms:"));
			smsIntent.putExtra("sms_body", shortText.getText().toString().trim());
			startActivity(smsIntent);
			return;
		} else if (twitSend == v) {
			// With a token the status is posted at once. Otherwise authorize is called and the
			// listener's onComplete does the posting.
			if (mTwitter.hasAccessToken()) {
				try {
					mTwitter
							.updateStatus(shortText.getText().toString().trim());
				} catch (Exception e) {
					if (String.valueOf(e.getMessage()).contains("duplicate"))
						;
					e.printStackTrace();
				}
			} else {
				mTwitter.authorize();
			}
			return;
		}
	}

	/**
	 * Updates the UI to display the shortened text.
	 * 
	 * @param result
	 *            The shortened text.
	 */
	private void displayResult(String result) {
		shortText.setText(result);
		animator.setInAnimation(slideInLeft);
		animator.setOutAnimation(slideOutLeft);
		animator.showNext();
	}

	/**
	 * onPreExecute shows a non-cancelable progress dialog on the UI thread, doInBackground builds
	 * the string off that thread, and onPostExecute closes the dialog and shows the result.
	 */
	class TextShortenerTask extends AsyncTask<String, Void, String> {

		private ProgressDialog mDialog;

		@Override
		protected void onPreExecute() {
			mDialog = new ProgressDialog(TextShortener.this);
			mDialog.setMessage("Please wait.....");
			mDialog.setCancelable(false);
			mDialog.show();
		}

		/*
		 * Replaces each word with the string resource of the same name, if one
		 * exists, keeping a trailing punctuation character.
		 */
		@Override
		protected String doInBackground(String... params) {
			String text = params[0];
			StringBuilder sb = new StringBuilder();
			String[] textTokens = text.trim().toLowerCase().split(" ");
			for (int i = 0; i < textTokens.length; i++) {
				// The last character is taken before stripping, and empty tokens from repeated
				// spaces give an empty string. For example, "Great!" is lowercased to "great!",
				// which gives "!".
				String specialChar = textTokens[i].isEmpty() ? ""
						: textTokens[i].substring(textTokens[i].length() - 1,
								textTokens[i].length());

				// Stripping leaves only letters and digits, so "great!" becomes "great" before the
				// resource lookup.
				textTokens[i] = textTokens[i].replaceAll("[^a-zA-Z0-9]", "");
				// getIdentifier returns 0 when the package has no string resource with that name,
				// and the word is then kept as it is.
				int id = getResources().getIdentifier(
						"com.cg.android.parle2020:string/" + textTokens[i],
						null, null);
				if (id != 0) {
					sb.append(getResources().getString(id));
				} else {
					sb.append(textTokens[i]);
				}
				// The saved character is put back only when it is not a letter or digit, so
				// "great!" becomes the resource text followed by "!".
				if (specialChar.matches("[^a-zA-Z0-9]")) {
					sb.append(specialChar);
				}
				// Every token, the last included, gets a trailing space, which the send paths
				// remove with trim.
				sb.append(" ");
			}
			return sb.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is cancelled only while it is showing, then the result slides into view.
			if (mDialog.isShowing()) {
				mDialog.cancel();
			}
			displayResult(result);

		}
	}

}
