/*
 * Runs the home screen of a quiz game: it wires the menu buttons to play, sound toggle, coin
 * purchases, leaderboard, Facebook and Twitter, sharing and a Chartboost "more apps" page. On
 * creation it starts Chartboost, in-app billing and Swarm, and loads the "Userinfo" preferences.
 * It then asks the server for database metadata, and when the stored version differs it downloads
 * a new SQLite file through DownloadManager; the onComplete receiver checks the file's MD5 and
 * swaps it in. Missing question images are queued for download as well. Coin purchases run from
 * onClick through IabHelper.launchPurchaseFlow, return via onActivityResult and end in
 * mPurchaseFinishedListener, which raises "totalscore".
 */
package com.torretra.syteza;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syteza.Application.MyApplication;
import com.syteza.Application.Util;
import com.syteza.AsynTask.CompleteListener;
import com.syteza.AsynTask.ErrorObj;
import com.syteza.AsynTask.MainAsyncTask;
import com.syteza.database.MyDataSource;
import com.syteza.database.SqliteHelper;
import com.syteza.facebook.FacebookLogin;
import com.syteza.internet.ConnectionDetector;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.facebook.Session;
import com.monthlysubcription.util.IabHelper;
import com.monthlysubcription.util.IabResult;
import com.monthlysubcription.util.Purchase;
import com.swarmconnect.Swarm;
import com.swarmconnect.SwarmAchievement;
import com.swarmconnect.SwarmActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so every menu button and every row of the buy-coins
 * dialog goes to the single onClick switch, keyed by view id.
 */
@SuppressLint("DefaultLocale")
public class MainActivity extends SwarmActivity implements View.OnClickListener {
	/**
	 * Bound in setUIComponent; sharebtn is the view with id messagebtn, fblogin always opens a
	 * Facebook login, and fbloginbtn invites or logs in depending on the "fblogin" preference.
	 */
	private ImageButton moreappbtn, playbtn, soundbtn, buycoinbtn,
			lederboardbtn, fblogin, sharebtn, fbloginbtn, twitterlogin; // View
																		// variables
	private SharedPreferences.Editor edit; // shared preferences var
	/**
	 * The "Userinfo" preferences, assigned in onCreate; keys used here are sound, totalscore,
	 * adfree, version, imageprefixpath and fblogin. Local variables named file in downloadimage
	 * and downloadFile shadow this field.
	 */
	private SharedPreferences file; // shared preferences
	private Context context;
	/**
	 * Buy-coins dialog created by displaydialog; the coin and close cases in onClick dismiss it,
	 * so they rely on displaydialog having run first.
	 */
	private Dialog dialog; // dialog ref var
	private TextView soundtext; // Textview var
	/**
	 * A new player is created for each click sound and stored here, replacing the previous
	 * reference.
	 */
	private MediaPlayer buttonplay; // Media player var for button sound
	private FacebookLogin facebooklogin;
	private ConnectionDetector cd;
	/**
	 * Created in initMarketInAppPurchase during onCreate; used by the coin purchase flow, the
	 * consume calls and onActivityResult.
	 */
	private IabHelper mHelper;
	/**
	 * Credentials handed to Chartboost in onCreate together with chartBoostDelegate.
	 */
	private static final String appId = "YOUR_CHARTBOOST_APP_ID";
	private static final String appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
	/**
	 * Log tag used by every Log call in this class, including the device id log in onCreate.
	 */
	private static final String TAG = "Chartboost";

	/**
	 * Shared Chartboost instance; the lifecycle methods forward to it, and onBackPressed lets it
	 * take the back press first.
	 */
	private Chartboost cb;
	/**
	 * Read in onCreate to list question images, and in onComplete to collect the current questions
	 * before the database is replaced.
	 */
	MyDataSource myDataSource;
	/**
	 * Destination of the database download, set by downloadFile before it enqueues the request, so
	 * onComplete always finds it assigned when a matching completion arrives.
	 */
	File databasefile = null;
	/**
	 * Server metadata copied from the database API response; onComplete accepts the file only when
	 * its hash matches md5checksum, then stores dbversion as "version" and passes imageprefixpath
	 * to the copy.
	 */
	String md5checksum = "", dbversion = "", imageprefixpath = "";
	/**
	 * DownloadManager id of the database download, returned by enqueue in downloadFile; onComplete
	 * ignores completions with any other id, such as the image downloads, which share the same
	 * broadcast action.
	 */
	long id;
	/**
	 * Registered by downloadFile for ACTION_DOWNLOAD_COMPLETE; it unregisters itself on the first
	 * matching completion, so each registration serves one database download.
	 */
	BroadcastReceiver onComplete = new BroadcastReceiver() { // Broadcast
																// receiver for
																// get status of
																// download
																// complete or
																// not
		public void onReceive(Context ctxt, Intent intent) {
			if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id)
				return; // an image download, not the database's
			System.out.println("downloading complete");
			// Unregistered before the file is checked, so the receiver stops listening even when
			// the checksum fails or the file cannot be opened.
			unregisterReceiver(onComplete);
			try {
				FileInputStream fis = new FileInputStream(
						databasefile.getPath());
				// Hash of the file DownloadManager wrote, compared ignoring case with the server
				// value; on a mismatch nothing is stored and the current database is kept.
				String filemd5Checksum = Util.md5(fis);
				if (md5checksum.equalsIgnoreCase(filemd5Checksum)) { // Checking
					// md5checksum
					// of downloaded
					// sqlite file
					edit = file.edit();
					// The new version is committed before the old database is replaced, so the
					// next launch compares the server value against this one.
					edit.putString("version", dbversion);
					edit.commit();
					// Read before deletedatabase runs, so the list reflects the database being
					// replaced; it is passed with the image prefix into the copy.
					ArrayList<HashMap<String, String>> questionslist = myDataSource
							.getquestionslist();
					SqliteHelper sqlitehelper = new SqliteHelper(context);
					sqlitehelper.deletedatabase(); // Delete old database
					sqlitehelper.copyDataBasefromsdcard(
							databasefile.getPath(), questionslist,
							imageprefixpath); // copy downloaded database
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including exceptions, and stops the spinner that
				// downloadFile started.
				MyApplication.spinnerStop();
			}
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		/** Verifies the developer payload of a purchase. */
		boolean verifyDeveloperPayload(Purchase p) {
			return true;
		}

		// Failures show a toast and return. Successes are matched on SKU: each pack adds its coin
		// count to "totalscore", every pack except coins100 also sets "adfree", a dialog is shown,
		// and the purchase is consumed so the same SKU can be bought again. For example, a stored
		// 40 plus coins250 gives 290 with adfree true. Unknown SKUs only show a toast.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			System.out.println("Purchase finished: " + result + ", purchase: "
					+ purchase);

			if (result.isFailure()) {
				Toast.makeText(getApplicationContext(),
						"Failed to purchase items.", Toast.LENGTH_LONG).show();
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}

			System.out.println("Purchase successful.");
			if (result.isSuccess()) {
				// Read once before the SKU branches; R.integer.default_score applies when
				// "totalscore" was never written.
				int score = file.getInt("totalscore", getResources()
						.getInteger(R.integer.default_score));
				if (purchase.getSku().equals("coins100")) {
					System.out
					.println("Purchased item matched for 100 coins ");
					edit = file.edit();
					edit.putInt("totalscore", score + 100);
					edit.commit();
					// Only the 100, 2000 and 5000 packs unlock achievements; the 250 and 750 packs
					// do not.
					SwarmAchievement.unlock(21983);
					MyApplication.popErrorMsg(getResources().getString(
							R.string.congratulations), getResources()
							.getString(R.string.gold_gamer), MainActivity.this);
					try {
						// The coins are committed before this call, so a RemoteException, which is
						// only printed, does not take them back.
						mHelper.mService.consumePurchase(3,
								MyApplication.packageName,
								purchase.getToken()); // Consume coins 100
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else if (purchase.getSku().equals("coins250")) {
					System.out
					.println("Purchased item matched for 250 coins ");
					edit = file.edit();
					edit.putInt("totalscore", score + 250);
					// Set for this pack and every larger one; nothing in this class reads
					// "adfree".
					edit.putBoolean("adfree", true);
					edit.commit();
					MyApplication.popErrorMsg(getResources().getString(
							R.string.congratulations), getResources()
							.getString(R.string.got_250_coins),
							MainActivity.this);
					try {
						mHelper.mService.consumePurchase(3,
								MyApplication.packageName,
								purchase.getToken());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else if (purchase.getSku().equals("coins750")) {
					System.out
					.println("Purchased item matched for 750 coins ");
					edit = file.edit();
					edit.putInt("totalscore", score + 750);
					edit.putBoolean("adfree", true);
					edit.commit();
					MyApplication.popErrorMsg(getResources().getString(
							R.string.congratulations), getResources()
							.getString(R.string.got_750_coins),
							MainActivity.this);
					try {
						mHelper.mService.consumePurchase(3,
								MyApplication.packageName,
								purchase.getToken());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else if (purchase.getSku().equals("coins2000")) {
					System.out
					.println("Purchased item matched for 2000 coins ");
					edit = file.edit();
					edit.putInt("totalscore", score + 2000);
					edit.putBoolean("adfree", true);
					edit.commit();
					SwarmAchievement.unlock(21985);
					MyApplication.popErrorMsg(getResources().getString(
							R.string.congratulations), getResources()
							.getString(R.string.platinum_gamer),
							MainActivity.this);
					try {
						mHelper.mService.consumePurchase(3,
								MyApplication.packageName,
								purchase.getToken());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else if (purchase.getSku().equals("coins5000")) {
					System.out
					.println("Purchased item matched for 5000 coins ");
					edit = file.edit();
					edit.putInt("totalscore", score + 5000);
					edit.putBoolean("adfree", true);
					edit.commit();
					MyApplication.popErrorMsg(getResources().getString(
							R.string.congratulations), getResources()
							.getString(R.string.diamond_gamer),
							MainActivity.this);
					SwarmAchievement.unlock(21987);
					try {
						mHelper.mService.consumePurchase(3,
								MyApplication.packageName,
								purchase.getToken());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {
					// An SKU outside the five known packs changes no preferences and consumes
					// nothing.
					System.out.println("Purchase item is not match");
					Toast.makeText(getApplicationContext(),
							"Unable to purchase items. Try again later.",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				System.out.println(">>>>>>>>>>purchase>>>unsuccess");
			}
		}
	};

	/**
	 * True during the two-second window after a first back press; onBackPressed sets it and a
	 * delayed Handler clears it.
	 */
	Boolean exitstatus = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned first because the preferences lookup and the download spinner use context.
		context = this;

		// Initialize the Chartboost library:
		cb = Chartboost.sharedChartboost();
		// Must happen before onStart, which calls cb.onStart and showInterstitial.
		cb.onCreate(this, appId, //this points to the Activity.
				appSignature, chartBoostDelegate); //the callback delegate

		// The device id is only logged, at error level under the Chartboost tag, and not used
		// further.
		String android_id = Settings.Secure.getString(getBaseContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		Log.e(TAG, android_id);
		// Starts billing setup asynchronously during creation, so mHelper exists before any coin
		// button can be tapped.
		initMarketInAppPurchase();

		cd = new ConnectionDetector(this);
		// Swarm framework Initialization
		Swarm.init(this, 0, "YOUR_SWARM_APP_KEY");
		Swarm.enableAlternativeMarketCompatability();
		Swarm.setAllowGuests(true);

		// Must be assigned before the sound check below and before any onClick case reads the
		// preferences.
		file = context.getSharedPreferences("Userinfo", MODE_PRIVATE); // Assign
		// shared
		// preferences

		// set user interface component
		setUIComponent();
		// "sound" defaults to true when missing, the same default every other read of it uses, so
		// the icon and label match the click-sound behaviour.
		if (file.getBoolean("sound", true)) {
			soundbtn.setImageResource(R.drawable.sound_on);
			soundtext.setText(getResources().getString(R.string.sound_on));
		} else {
			soundbtn.setImageResource(R.drawable.sound_off);
			soundtext.setText(getResources().getString(R.string.sound_off));
		}
		myDataSource = new MyDataSource(getApplicationContext());
		// Asynchronous; the version check and any download finish later, so the image loop below
		// uses the imageprefixpath saved by an earlier response, not this one.
		getdatabasefromserver(); // get database from server
		// Images are fetched only when online and when an earlier response has saved a non-empty
		// prefix.
		if (cd.isConnectingToInternet()
				&& !file.getString("imageprefixpath", "").equalsIgnoreCase("")) { // check
			// network
			// and
			// saved
			// image
			// prefix
			// path
			ArrayList<HashMap<String, String>> questionslist = myDataSource
					.getquestionslist();
			for (HashMap<String, String> map : questionslist) {
				String questionimage = map.get("questionimage");
				// Names without a dot are skipped. A name is split on dots and only the first two
				// parts are used: "cat.png" saves as "cat" plus ".png" from prefix plus "cat.png",
				// while "a.b.png" saves locally as "a.b" but is fetched by its full name.
				if (questionimage.replaceAll(" ", "").contains(".")) {
					String[] imagename = questionimage.split("\\."); // Split
					// image
					// path
					// for
					// get
					// only
					// filename

					downloadimage(imagename[0], "." + imagename[1],
							file.getString("imageprefixpath", "")
							+ questionimage); // download image
					// function
				}
			}
		}
	}

	@SuppressLint("NewApi")
	public void downloadimage(String filename, String extension, String imageurl) { // function
		// for
		// image
		// download
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/Can You Guess/Images/"); // folder path for load image
		if (!file.exists()) { // folder is not exist
			file.mkdirs();
		}
		File imagefile = new File(Environment.getExternalStorageDirectory()
				+ "/Can You Guess/Images/" + filename + extension);
		if (!imagefile.exists()) { // Check file exist or not
			DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			Uri downloadUri = Uri.parse(imageurl);
			DownloadManager.Request request = new DownloadManager.Request(downloadUri);
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
					| DownloadManager.Request.NETWORK_MOBILE).setAllowedOverRoaming(false)
					.setTitle("Can You Guess")
					.setDescription("Images downloading.....")
					.setDestinationUri(Uri.fromFile(imagefile)); // Enqueue download image

			mgr.enqueue(request);
		}
	}

	/**
	 * Offline, it only shows a message. Online, it runs MainAsyncTask against
	 * MyApplication.DatabaseApi; on status 1 it copies version, dbpath, imageprefixpath and
	 * md5checksum from "data", always saves imageprefixpath, and calls downloadFile only when the
	 * stored "version" differs. A missing key throws JSONException, which is printed and ends the
	 * handler.
	 */
	private void getdatabasefromserver() { // get database from server

		if (!cd.isConnectingToInternet()) {
			MyApplication.ShowMassage(
					MainActivity.this,
					"Please connect to working Internet connection!"); // check
			// network
			// connection
		} else {
			new MainAsyncTask(MyApplication.DatabaseApi,
					new CompleteListener() {

				public void onRemoteErrorOccur(Object ErrorObject) {
					MyApplication.spinnerStop();
					// The error object is cast to ErrorObj, so the task is expected to report
					// errors in that type.
					MyApplication.popErrorMsg("error",
							((ErrorObj) ErrorObject).getMessage(),
							MainActivity.this);
				}

				public void onRemoteCallComplete(Object result) {
					// Stopped here first; downloadFile starts the spinner again if a download
					// follows, and onComplete stops it.
					MyApplication.spinnerStop();// db api in stopping
					// spinner
					if (result != null) {
						JSONObject object = (JSONObject) result;
						try {

							if (object.getInt("status") == 1) {
								JSONObject data = object
										.getJSONObject("data");
								dbversion = data.getString("version");
								String dbpath = data.getString("dbpath");
								imageprefixpath = data
										.getString("imageprefixpath");
								md5checksum = data.getString("md5checksum");
								edit = file.edit();
								edit.putString("imageprefixpath",
										imageprefixpath);
								edit.commit();
								// Compared ignoring case with a default of "0.0", so a first run
								// downloads unless the server reports "0.0"; stored "1.2" against
								// server "1.3" downloads, and equal values skip it.
								if (!file.getString("version", "0.0")
										.equalsIgnoreCase(dbversion)) { // check
									// database
									// version

									downloadFile(dbpath, "CYGdatabase"); // call
									// function
									// for
									// download
									// file
									// from
									// server

								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}).execute();
		}
	}

	// *******************FILE DOWNLOADER FROM SERVER
	@SuppressLint("NewApi")
	public void downloadFile(String uRl, String filename) {
		// Starts the spinner, which stays up until onComplete's finally block stops it. The
		// database folder is created if needed, and any earlier file at the destination is
		// deleted, so the completed download is the only file at that path.
		MyApplication.spinnerStart(context);
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/Can You Guess/database/");
		if (!file.exists()) {
			file.mkdirs();
		}
		databasefile = new File(Environment.getExternalStorageDirectory()
				+ "/Can You Guess/database/" + filename + ".sqlite");
		if (databasefile.exists()) {
			databasefile.delete();
		}
		DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		Uri downloadUri = Uri.parse(uRl);
		DownloadManager.Request request = new DownloadManager.Request(downloadUri);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
				| DownloadManager.Request.NETWORK_MOBILE).setAllowedOverRoaming(false)
				.setTitle("Can You Guess")
				.setDescription("Database downloading.....")
				.setDestinationUri(Uri.fromFile(databasefile));

		// The id is stored before the receiver is registered, so the first completion broadcast
		// can already be matched against it.
		id = mgr.enqueue(request);

		registerReceiver(onComplete, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));

	}

	/**
	 * Builds IabHelper with the key from R.string.base64EncodedPublicKey, turns on debug logging
	 * and starts setup; a failed setup is reported through complain, and a successful one needs no
	 * further step.
	 */
	private void initMarketInAppPurchase() {

		mHelper = new IabHelper(this,
				getResources().getString(R.string.base64EncodedPublicKey));
		mHelper.enableDebugLogging(true);


		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				System.out.println("Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					complain("Problem setting up in-app billing: " + result);
					return;
				}

			}
		});
	}

	/**
	 * Prints the message and shows it with an "Error: " prefix; used for billing setup and payload
	 * failures.
	 */
	void complain(String message) {
		System.out.println("**** TrivialDrive Error: " + message);
		alert("Error: " + message);
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		// A null listener means the OK button only closes the dialog.
		bld.setNeutralButton("OK", null);
		System.out.println("Showing alert dialog: " + message);
		bld.create().show();
	}

	/**
	 * Must run before onCreate touches soundbtn or soundtext; every button gets this activity as
	 * its listener, so all clicks go through onClick.
	 */
	private void setUIComponent() { // Set user interface

		setContentView(R.layout.activity_main);

		// initialize UI component
		moreappbtn = (ImageButton) findViewById(R.id.moreappbtn);
		playbtn = (ImageButton) findViewById(R.id.playbtn);
		soundbtn = (ImageButton) findViewById(R.id.soundbtn);
		buycoinbtn = (ImageButton) findViewById(R.id.buycoinbtn);
		lederboardbtn = (ImageButton) findViewById(R.id.lederboardbtn);
		// Bound to R.id.messagebtn, which onClick handles by calling onShareClick.
		sharebtn = (ImageButton) findViewById(R.id.messagebtn);
		fbloginbtn = (ImageButton) findViewById(R.id.fbloginbtn);
		fblogin = (ImageButton) findViewById(R.id.fblogin);
		soundtext = (TextView) findViewById(R.id.soundtext);
		twitterlogin = (ImageButton) findViewById(R.id.twitterlogin);

		// initialize listener
		playbtn.setOnClickListener(this);
		fblogin.setOnClickListener(this);
		lederboardbtn.setOnClickListener(this);
		fbloginbtn.setOnClickListener(this);
		buycoinbtn.setOnClickListener(this);
		soundbtn.setOnClickListener(this);
		twitterlogin.setOnClickListener(this);
		sharebtn.setOnClickListener(this);
		moreappbtn.setOnClickListener(this);

	}

	/**
	 * Sends a plain-text mail intent; among the apps that can handle it, the last one whose
	 * package ends in ".gm" or whose class name contains "gmail" is targeted directly. With no
	 * such match, the intent stays implicit and the system picks the handler.
	 */
	public void shareToGMail(String[] email, String subject, String content) {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, email);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
		final PackageManager pm = getPackageManager();
		final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent,
				0);
		ResolveInfo best = null;
		for (final ResolveInfo info : matches) {
			if (info.activityInfo.packageName.endsWith(".gm")
					|| info.activityInfo.name.toLowerCase().contains("gmail")) {
				best = info;
			}
		}
		if (best != null) {
			emailIntent.setClassName(best.activityInfo.packageName,
					best.activityInfo.name);
		}
		startActivity(emailIntent);
		MyApplication.getInstance().animation(this);
	}

	/**
	 * A new dialog is built on each call and replaces the field; every coin row and the close
	 * button use this activity as listener, so their ids arrive in onClick, which dismisses this
	 * dialog.
	 */
	private void displaydialog() { // dialog for buy coins
		dialog = new Dialog(MainActivity.this, R.style.startdialog);
		dialog.setContentView(R.layout.dailog_buycoins);
		ImageButton closebtn = (ImageButton) dialog.findViewById(R.id.closebtn);
		RelativeLayout coin100btn = (RelativeLayout) dialog
				.findViewById(R.id.coin100btn);
		coin100btn.setOnClickListener(this);
		RelativeLayout coin250btn = (RelativeLayout) dialog
				.findViewById(R.id.coin250btn);
		coin250btn.setOnClickListener(this);
		RelativeLayout coin750btn = (RelativeLayout) dialog
				.findViewById(R.id.coin750btn);
		coin750btn.setOnClickListener(this);
		RelativeLayout coin2000btn = (RelativeLayout) dialog
				.findViewById(R.id.coin2000btn);
		coin2000btn.setOnClickListener(this);
		RelativeLayout coin5000btn = (RelativeLayout) dialog
				.findViewById(R.id.coin5000btn);
		coin5000btn.setOnClickListener(this);
		closebtn.setOnClickListener(this);
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Chartboost gets the first chance to consume the press. Otherwise two presses within 2000 ms
	 * exit: presses at 0 and 1500 ms finish the activity, while presses at 0 and 2500 ms only show
	 * the toast twice.
	 */
	@Override
	public void onBackPressed() {
		// If a Chartboost view exists, close it and return
		if (cb.onBackPressed())
			return;
		else {
			if (exitstatus == false) {
				Toast.makeText(MainActivity.this, "please back again to exit",
						Toast.LENGTH_SHORT).show();
				exitstatus = true;
				Handler h = new Handler();
				h.postDelayed(new Runnable() {

					public void run() {
						exitstatus = false;

					}
				}, 2000);
			} else if (exitstatus == true) {
				finish();
				MyApplication.getInstance().animation(this); // Set Animation
			}

		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		/*
		 * Notify Chartboost of an onStart() event for them to track and manage
		 * the Session.
		 */
		cb.onStart(this);
		// Runs on every onStart, including each return from GameActivity, so an interstitial is
		// requested each time the menu becomes visible.
		cb.showInterstitial();
	}

	@Override
	protected void onStop() {
		super.onStop();

		/*
		 * Notify Chartboost of an onStop() event for them to track and manage
		 * the Session.
		 */
		cb.onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		/*
		 * Notify Chartboost of an onDestroy() event for them to track and
		 * manage the Session.
		 */
		cb.onDestroy(this);
	}

	// Show the Chartboost "more apps" page
	public void showFullscreen() {
		cb.showMoreApps();
		Log.i(TAG, "showMoreApps");
	}

	/**
	 * Every case except the sound toggle plays the click sound when "sound" is true. The coin
	 * cases dismiss the dialog, call flagEndAsync to clear IabHelper's in-progress flag so a new
	 * flow can start, then launch the purchase with an empty payload and a request code from
	 * MyApplication; onActivityResult checks the same five codes, so they must stay in step.
	 */
	@Override
	public void onClick(View v) { // Click listener

		switch (v.getId()) {

		case R.id.coin100btn: // click on coin100 button in price list
			dialog.dismiss();
			if (this.file.getBoolean("sound", true)) {
				buttonplay = MediaPlayer.create(MainActivity.this,
						R.raw.bubble_pop);
				try {
					buttonplay.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				buttonplay.start();

			}
			if (mHelper != null)
				mHelper.flagEndAsync();
			mHelper.launchPurchaseFlow(this, "coins100",
					MyApplication.REQ100, mPurchaseFinishedListener, "");

			break;
		case R.id.coin250btn: // click on coin250 button in price list
			dialog.dismiss();
			if (this.file.getBoolean("sound", true)) {
				buttonplay = MediaPlayer.create(MainActivity.this,
						R.raw.bubble_pop);
				try {
					buttonplay.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				buttonplay.start();

			}
			if (mHelper != null)
				mHelper.flagEndAsync();
			mHelper.launchPurchaseFlow(this, "coins250",
					MyApplication.REQ250, mPurchaseFinishedListener, "");

			break;
		case R.id.coin750btn: // click on coin750 button in price list
			dialog.dismiss();
			if (this.file.getBoolean("sound", true)) {
				buttonplay = MediaPlayer.create(MainActivity.this,
						R.raw.bubble_pop);
				try {
					buttonplay.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				buttonplay.start();
			}
			if (mHelper != null)
				mHelper.flagEndAsync();

			mHelper.launchPurchaseFlow(this, "coins750",
					MyApplication.REQ750, mPurchaseFinishedListener, "");

			break;
		case R.id.coin2000btn: // click on coin2000 button in price list
			dialog.dismiss();
			if (this.file.getBoolean("sound", true)) {
				buttonplay = MediaPlayer.create(MainActivity.this,
						R.raw.bubble_pop);
				try {
					buttonplay.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				buttonplay.start();

			}
			if (mHelper != null)
				mHelper.flagEndAsync();

			mHelper.launchPurchaseFlow(this, "coins2000",
					MyApplication.REQ2000, mPurchaseFinishedListener, "");

			break;
		case R.id.coin5000btn: // click on coin5000 button in price list
			dialog.dismiss();
			if (this.file.getBoolean("sound", true)) {
				buttonplay = MediaPlayer.create(MainActivity.this,
						R.raw.bubble_pop);
				try {
					buttonplay.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				buttonplay.start();

			}
			if (mHelper != null)
				mHelper.flagEndAsync();

			mHelper.launchPurchaseFlow(this, "coins5000",
					MyApplication.REQ5000, mPurchaseFinishedListener, "");

			break;
		case R.id.fblogin: // Facebook login button
			// The true flag is the only difference from the invite button's FacebookLogin; a key
			// hash is generated before the login dialog opens.
			facebooklogin = new FacebookLogin(MainActivity.this, true);

			if (this.file.getBoolean("sound", true)) {
				buttonplay = MediaPlayer.create(MainActivity.this,
						R.raw.bubble_pop);
				try {
					buttonplay.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				buttonplay.start();

			}
			facebooklogin.GenerateKeyHash();
			facebooklogin.OpenFacebookLoginDialog();

			break;
		case R.id.twitterlogin:
			if (this.file.getBoolean("sound", true)) {
				buttonplay = MediaPlayer.create(MainActivity.this,
						R.raw.bubble_pop);
				try {
					buttonplay.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				buttonplay.start();

			}
			MyApplication.getInstance().shareTwitter(this);
			break;
		case R.id.playbtn: // play button
			if (this.file.getBoolean("sound", true)) {
				buttonplay = MediaPlayer.create(MainActivity.this,
						R.raw.bubble_pop);
				try {
					buttonplay.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				buttonplay.start();

			}

			startActivity(new Intent(this, GameActivity.class));
			MyApplication.getInstance().animation(this);
			break;
		case R.id.moreappbtn: // for more app

			if (this.file.getBoolean("sound", true)) {
				buttonplay = MediaPlayer.create(MainActivity.this,
						R.raw.bubble_pop);
				try {
					buttonplay.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				buttonplay.start();

			}
			showFullscreen();

			break;
		case R.id.buycoinbtn: // Buy coins Button
			if (this.file.getBoolean("sound", true)) {
				buttonplay = MediaPlayer.create(MainActivity.this,
						R.raw.bubble_pop);
				try {
					buttonplay.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				buttonplay.start();

			}
			displaydialog();
			break;
		case R.id.fbloginbtn: // Facebook invite button
			facebooklogin = new FacebookLogin(MainActivity.this, false);
			if (this.file.getBoolean("sound", true)) {
				buttonplay = MediaPlayer.create(MainActivity.this,
						R.raw.bubble_pop);
				try {
					buttonplay.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				buttonplay.start();

			}
			// "fblogin" defaults to false, so until it is set the invite button opens the login
			// instead of inviting.
			if (this.file.getBoolean("fblogin", false)) {
				// Invite friend
				facebooklogin.invitefriends(); // call for invite friends to
				// play game
			} else {
				// Login in to facebook
				facebooklogin.GenerateKeyHash();
				facebooklogin.OpenFacebookLoginDialog();
			}
			break;
		case R.id.lederboardbtn: // Click on leaderboard button
			if (this.file.getBoolean("sound", true)) {
				buttonplay = MediaPlayer.create(MainActivity.this,
						R.raw.bubble_pop);
				try {
					buttonplay.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				buttonplay.start();

			}
			Swarm.showDashboard(); // open leaderboard dashboard

			break;
		case R.id.messagebtn: // click on message button
			if (this.file.getBoolean("sound", true)) {
				buttonplay = MediaPlayer.create(MainActivity.this,
						R.raw.bubble_pop);
				try {
					buttonplay.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				buttonplay.start();

			}
			onShareClick();

			MyApplication.getInstance().animation(this);
			break;
		// Flips "sound" and updates icon and label the same way onCreate sets them at start; the
		// click sound plays only when turning sound on, after the new value is committed.
		case R.id.soundbtn: // for game background sound on off
			if (this.file.getBoolean("sound", true)) {
				soundbtn.setImageResource(R.drawable.sound_off);
				soundtext
				.setText(getResources().getString(R.string.sound_off));
				edit = this.file.edit();
				edit.putBoolean("sound", false);
				edit.commit();

			} else {
				soundbtn.setImageResource(R.drawable.sound_on);
				soundtext.setText(getResources().getString(R.string.sound_on));
				edit = this.file.edit();
				edit.putBoolean("sound", true);
				edit.commit();
				buttonplay = MediaPlayer.create(MainActivity.this,
						R.raw.bubble_pop);
				try {
					buttonplay.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				buttonplay.start();
			}
			break;
		case R.id.closebtn: // click on close button in dialog
			dialog.dismiss();
			if (this.file.getBoolean("sound", true)) {
				buttonplay = MediaPlayer.create(MainActivity.this,
						R.raw.bubble_pop);
				try {
					buttonplay.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				buttonplay.start();

			}
			break;
		default:
			break;
		}

	}

	/**
	 * Wraps an email intent in a chooser and adds one LabeledIntent per app that handles
	 * plain-text ACTION_SEND. Mail apps whose package contains "android.email" are not listed
	 * separately; the email intent is pinned to that package instead, and the last such package
	 * wins. Twitter and MMS get share text plus the store link, Facebook gets only the link, Gmail
	 * gets a subject and a linked body, and all other apps get the text in EXTRA_SUBJECT.
	 */
	public void onShareClick() {
		Resources resources = getResources();
		Intent emailIntent = new Intent();
		emailIntent.setAction(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(resources
				.getString(R.string.share_text2)));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
				resources.getString(R.string.share_text1));
		emailIntent.setType("message/rfc822");

		PackageManager pm = getPackageManager();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");

		Intent openInChooser = Intent.createChooser(emailIntent,
				resources.getString(R.string.sharethisgamevia));

		// Holds the share text followed by the store link, with a URLSpan covering exactly the
		// link between start and end; only the Gmail branch sends it.
		SpannableStringBuilder builder = new SpannableStringBuilder();

		builder.append(getResources().getString(R.string.share_text2));
		int start = builder.length();
		builder.append("https://play.google.com/store/apps/details?id=com.torretra.syteza");
		int end = builder.length();
		builder.setSpan(
				new URLSpan(
						"https://play.google.com/store/apps/details?id=com.torretra.syteza"),
						start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
		for (int i = 0; i < resInfo.size(); i++) {
			// Extract the label, append it, and repackage it in a LabeledIntent
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			// Checked first, so a package matching "android.email" never reaches the social
			// branches, even if another substring also matches.
			if (packageName.contains("android.email")) {
				emailIntent.setPackage(packageName);
			} else if (packageName.contains("twitter")
					|| packageName.contains("facebook")
					|| packageName.contains("mms")
					|| packageName.contains("android.gm")) {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(packageName,
						ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				if (packageName.contains("twitter")) {
					intent.putExtra(Intent.EXTRA_TEXT, resources
							.getString(R.string.share_text2)
							+ Html
							.fromHtml("https://play.google.com/store/apps/details?id=com.torretra.syteza"));
				} else if (packageName.contains("facebook")) {
					// Facebook gets only the link; prefer the katana app
					intent.putExtra(
							Intent.EXTRA_TEXT,
							"https://play.google.com/store/apps/details?id=com.torretra.syteza");
					for (ResolveInfo info : getPackageManager()
							.queryIntentActivities(intent, 0)) {
						if (info.activityInfo.packageName.toLowerCase()
								.startsWith("com.facebook.katana")) {
							intent.setPackage(info.activityInfo.packageName);
							break;
						}
					}

				} else if (packageName.contains("mms")) {

					intent.putExtra(Intent.EXTRA_TEXT, resources
							.getString(R.string.share_text2)
							+ Html
							.fromHtml("https://play.google.com/store/apps/details?id=com.torretra.syteza"));
				} else if (packageName.contains("android.gm")) {
					intent.putExtra(Intent.EXTRA_SUBJECT,
							resources.getString(R.string.share_text1));
					intent.putExtra(Intent.EXTRA_TEXT, builder);
					intent.setType("message/rfc822");
				}
				// The package name and the app's own label and icon are used, so the chooser entry
				// looks like the app while it carries the tailored extras.
				intentList.add(new LabeledIntent(intent, packageName, ri
						.loadLabel(pm), ri.icon));
			} else {

				Intent intent = new Intent();
				intent.setComponent(new ComponentName(packageName,
						ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// These apps receive the share text as a subject rather than as body text.
				intent.putExtra(
						Intent.EXTRA_SUBJECT,
						resources.getString(R.string.share_text2)
						+ Html
						.fromHtml("https://play.google.com/store/apps/details?id=com.torretra.syteza"));
				intentList.add(new LabeledIntent(intent, packageName, ri
						.loadLabel(pm), ri.icon));
			}
		}

		// convert to array
		LabeledIntent[] extraIntents = intentList
				.toArray(new LabeledIntent[intentList.size()]);

		// Extra intents appear in the chooser alongside the apps that handle the wrapped email
		// intent.
		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		startActivity(openInChooser);
	}

	/**
	 * All request and display hooks return true, so interstitials and the more-apps page load and
	 * show whenever asked, including in the first session; clicks are not paused for an age gate.
	 * The other callbacks only log, except didDismissInterstitial.
	 */
	private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate() {

		@Override
		public boolean shouldRequestInterstitialsInFirstSession() {
			return true;
		}

		/*
		 * Return true if the requested interstitial should be loaded from
		 * the server, false otherwise.
		 */
		@Override
		public boolean shouldRequestInterstitial(String location) {
			Log.i(TAG, "SHOULD REQUEST INSTERSTITIAL '" + location + "'?");

			return true;
		}

		@Override
		public boolean shouldDisplayInterstitial(String location) {
			Log.i(TAG, "SHOULD DISPLAY INTERSTITIAL '" + location + "'?");
			return true;
		}

		@Override
		public void didCacheInterstitial(String location) {
			Log.i(TAG, "INTERSTITIAL '" + location + "' CACHED");
		}

		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
			Log.i(TAG, "INTERSTITIAL '" + location + "' REQUEST FAILED - "
					+ error.name());
		}

		@Override
		public void didDismissInterstitial(String location) {
			// Caches a fresh ad for the same location once the shown one is dismissed, so the next
			// showInterstitial from onStart can use it.
			cb.cacheInterstitial(location);
			Log.i(TAG, "INTERSTITIAL '" + location + "' DISMISSED");
		}

		@Override
		public void didCloseInterstitial(String location) {
			Log.i(TAG, "INSTERSTITIAL '" + location + "' CLOSED");
		}

		@Override
		public void didClickInterstitial(String location) {
			Log.i(TAG, "DID CLICK INTERSTITIAL '" + location + "'");
		}

		@Override
		public void didShowInterstitial(String location) {
			Log.i(TAG, "INTERSTITIAL '" + location + "' SHOWN");
		}

		@Override
		public boolean shouldPauseClickForConfirmation(
				Chartboost.CBAgeGateConfirmation callback) {
			return false;
		}

		@Override
		public boolean shouldRequestMoreApps() {
			return true;
		}

		@Override
		public boolean shouldDisplayMoreApps() {
			Log.i(TAG, "SHOULD DISPLAY MORE APPS?");
			return true;
		}

		@Override
		public void didFailToLoadMoreApps(CBError.CBImpressionError error) {
			Log.i(TAG, "MORE APPS REQUEST FAILED - " + error.name());
		}

		@Override
		public void didCacheMoreApps() {
			Log.i(TAG, "MORE APPS CACHED");
		}

		@Override
		public void didDismissMoreApps() {
			Log.i(TAG, "MORE APPS DISMISSED");
		}

		@Override
		public void didCloseMoreApps() {

			Log.i(TAG, "MORE APPS CLOSED");
		}

		@Override
		public void didClickMoreApps() {
			Log.i(TAG, "MORE APPS CLICKED");
		}

		@Override
		public void didShowMoreApps() {
			Log.i(TAG, "MORE APPS SHOWED");
		}

		@Override
		public void didFailToRecordClick(String uri, CBError.CBClickError error) {
			Log.i(TAG, "FAILED TO RECORD CLICK "
					+ ((uri == null) ? "null" : uri) + ", error: "
					+ error.name());
		}

		@Override
		public boolean shouldDisplayLoadingViewForMoreApps() {
			return true;
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("onActivityResult(" + requestCode + ","
				+ resultCode + "," + data);

		// The five purchase request codes go to mHelper, which passes the billing result to
		// mPurchaseFinishedListener; every other code is forwarded to the active Facebook Session,
		// which covers the login dialog's result. The single | operators evaluate all five
		// comparisons, with the same result as ||.
		if ((MyApplication.REQ100 == requestCode)
				| (MyApplication.REQ250 == requestCode)
				| (MyApplication.REQ750 == requestCode)
				| (MyApplication.REQ2000 == requestCode)
				| (MyApplication.REQ5000 == requestCode)) {
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				System.out
				.println("onActivityResult handled by IABUtil.");
			}

		} else {

			Session.getActiveSession().onActivityResult(this, requestCode,
					resultCode, data);
		}

	}

}
