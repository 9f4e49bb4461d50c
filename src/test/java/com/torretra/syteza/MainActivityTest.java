/*
 * Tests MainActivity's buttons and back handling under Robolectric, each on a fresh launch.
 * Results are read from Robolectric shadows: the next started intent, the latest toast, and log
 * lines written under the tags Chartboost, Swarm and WebDialog. Stored state is checked through
 * Device.userinfo() preferences. installSender registers a fake sharing app in the shadow package
 * manager, so the tests can switch between the app-installed and web paths.
 */
package com.torretra.syteza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.facebook.Session;
import com.syteza.facebook.FacebookLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		activity = Device.launch();
	}

	@After
	public void tearDown() {
		Device.server.stop();
	}

	private boolean logged(String tag, String text) {
		// Matches a substring of any message logged under tag. String.valueOf turns a null message
		// into the text null instead of throwing.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> String.valueOf(l.msg).contains(text));
	}

	private Intent click(int id) {
		activity.findViewById(id).performClick();
		// Returns the next intent the activity started, or null if none. Each call consumes that
		// intent, so it is never seen twice.
		return shadowOf(activity).getNextStartedActivity();
	}

	// An app that takes ACTION_SEND of text
	private void installSender(String packageName, String name) {
		// Makes this package and activity an answer to a text/plain ACTION_SEND query, so code
		// that searches the senders by package name finds it.
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = packageName;
		app.activityInfo.name = name;
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
	}

	@Test
	public void soundButtonTurnsSoundOffAndOnAndKeepsIt() throws Exception {
		TextView soundtext = activity.findViewById(R.id.soundtext);
		assertEquals("Sound On", soundtext.getText().toString());
		click(R.id.soundbtn);
		assertEquals("Sound Off", soundtext.getText().toString());
		// The default true means this passes only if false was actually written; the default false
		// in the last check works the other way.
		assertFalse(Device.userinfo().getBoolean("sound", true));
		activity = Device.launch(); // a new start shows the kept state
		soundtext = activity.findViewById(R.id.soundtext);
		assertEquals("Sound Off", soundtext.getText().toString());
		click(R.id.soundbtn);
		assertEquals("Sound On", soundtext.getText().toString());
		assertTrue(Device.userinfo().getBoolean("sound", false));
	}

	@Test
	public void shareButtonStartsAChooserWithTheShareText() {
		Intent chooser = click(R.id.messagebtn);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real share intent in EXTRA_INTENT. trim is applied only to the
		// resource text, so a space at its edges cannot break startsWith.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
				.startsWith(activity.getString(R.string.share_text2).trim()));
	}

	@Test
	public void backClosesTheAdThenAsksOnceThenEnds() {
		activity.onBackPressed(); // the interstitial shown at start
		// No toast yet, because this back only closes the ad.
		assertNull(ShadowToast.getTextOfLatestToast());
		activity.onBackPressed();
		// The second back only warns and the third finishes the activity.
		assertEquals("please back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void moreAppsShowsChartboostsPageAndBackClosesIt() {
		click(R.id.moreappbtn);
		// The expected text differs from the stub's own more apps shown line, so it must come from
		// another logger using the Chartboost tag.
		assertTrue(logged("Chartboost", "MORE APPS SHOWED"));
		activity.onBackPressed();
		assertTrue(logged("Chartboost", "MORE APPS CLOSED"));
		// The stub closes more apps before the interstitial from the start, so this back is taken
		// by the ad view and no exit toast appears.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twitterButtonUsesTheTwitterAppWhenInstalled() {
		installSender("com.twitter.android", "com.twitter.composer.ComposerActivity");
		Intent tweet = click(R.id.twitterlogin);
		assertEquals(Intent.ACTION_SEND, tweet.getAction());
		assertEquals("com.twitter.android", tweet.getComponent().getPackageName());
		// The shared text is share_text2 followed at once by the store link, with no separator.
		assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).startsWith(
				activity.getString(R.string.share_text2) + "https://play.google.com/"));
	}

	@Test
	public void shareToGMailAimsTheMailAtGmail() {
		installSender("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
		activity.shareToGMail(new String[] { "friend@example.com" }, "Guess", "Play with me");
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("com.google.android.gm", mail.getComponent().getPackageName());
		assertEquals("friend@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Guess", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Play with me", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void twitterButtonOpensTheWebPageWithoutTheApp() {
		// No Twitter sender is installed in this test, so the button falls back to the web tweet
		// page.
		Intent tweet = click(R.id.twitterlogin);
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		assertTrue(tweet.getDataString().startsWith("https://twitter.com/intent/tweet?text="));
	}

	@Test
	public void facebookLoginStoresTheTokenAndPosts() throws Exception {
		click(R.id.fblogin);
		// Runs before the checks because the stub Me request answers by posting to the main
		// looper.
		Device.settle();
		assertTrue(Device.userinfo().getBoolean("fblogin", false));
		// The stub makes a random token on every open, so this equality ties the stored token to
		// this very login.
		assertEquals(Session.getActiveSession().getAccessToken(),
				Device.userinfo().getString("access_token", null));
		assertEquals("Successfully Posted", ShadowToast.getTextOfLatestToast());
		assertTrue(logged("Swarm", "achievement unlocked: 21991"));
		// A new FacebookLogin must also find the permissions granted by this login.
		assertTrue(new FacebookLogin(activity, true).checkPermissions());
	}

	@Test
	public void inviteButtonInvitesWithoutANewLoginOnceLoggedIn() {
		// There is no session, only the stored fblogin flag, so the invite must go ahead on the
		// flag alone; the last check proves that no session was opened for it.
		Session.setActiveSession(null);
		Device.userinfo().edit().putBoolean("fblogin", true).commit();
		click(R.id.fbloginbtn);
		// The WebDialog stub writes this line when a requests dialog is shown.
		assertTrue(logged("WebDialog", "requests dialog sent"));
		assertNull(Session.getActiveSession());
	}

	@Test
	public void leaderboardButtonOpensTheSwarmDashboard() {
		click(R.id.lederboardbtn);
		assertTrue(logged("Swarm", "dashboard opens"));
	}
}
