/*
 * Keeps a static handle on the running Application, along with app-wide helpers used from any
 * screen. These are a short toast, an alert with only an OK button, one shared progress spinner,
 * the fade transition and sharing to Twitter. onCreate must have run before getInstance or
 * packageName are used, since both are set there.
 */
package com.syteza.Application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.torretra.syteza.R;

public class MyApplication extends Application {
	// The game server's database answer (its stand-in: stubs/gameserver)
	public static final String DatabaseApi = "http://localhost:8765/database";
	// Request codes of the coin purchases
	public static final int REQ100 = 100, REQ250 = 250, REQ750 = 750,
			REQ2000 = 2000, REQ5000 = 5000;
	/**
	 * Set in onCreate; shareTwitter builds the store link from it.
	 */
	public static String packageName;
	private static MyApplication instance;
	/**
	 * Only one spinner is tracked: spinnerStart replaces the reference, and spinnerStop dismisses
	 * just the latest one.
	 */
	private static ProgressDialog spinner;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		packageName = getPackageName();
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static void ShowMassage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void popErrorMsg(String title, String message, Context context) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("OK", null).show();
	}

	public static void spinnerStart(Context context) {
		spinner = ProgressDialog.show(context, "", "Please wait...");
	}

	public static void spinnerStop() {
		if (spinner != null) {
			spinner.dismiss();
			// Cleared so that a second spinnerStop does nothing.
			spinner = null;
		}
	}

	// Screen-change transition
	public void animation(Activity activity) {
		// Applies to the transition just begun, so callers invoke it right after finish or
		// startActivity.
		activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	// Tweets the share text with the store link: in the Twitter app when one is
	// installed, else on Twitter's web page
	public void shareTwitter(Activity activity) {
		String text = getString(R.string.share_text2)
				+ "https://play.google.com/store/apps/details?id=" + packageName;
		Intent tweet = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, text);
		// Lists every app that takes a plain-text send; the first whose package starts with the
		// Twitter app's package gets the intent explicitly.
		for (ResolveInfo info : getPackageManager().queryIntentActivities(tweet, 0)) {
			if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
				tweet.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				activity.startActivity(tweet);
				return;
			}
		}
		// Uri.encode escapes the whole text, link included, so it travels as one query parameter.
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text))));
	}
}
