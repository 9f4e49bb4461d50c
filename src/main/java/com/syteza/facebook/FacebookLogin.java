/*
 * Shows a Facebook share dialog from an Activity: a feed-post dialog when the status flag given to
 * the constructor is true, and a friend-request dialog when it is false. If the active session is
 * already open, the dialog appears at once. Otherwise openActiveSession starts a web login for
 * publishing. Once the session opens, a "me" request runs, and its completion saves the login flag
 * and access token to the "Userinfo" preferences before showing the dialog. PERMISSIONS is
 * assigned only in GenerateKeyHash, so that method must run before a login or a permission request
 * uses the list.
 */
package com.syteza.facebook;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import com.syteza.Application.MyApplication;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.swarmconnect.SwarmAchievement;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

public class FacebookLogin {
	Activity context;
	SharedPreferences file;
	/**
	 * Shared by both login paths and taken fresh from file before each write.
	 */
	SharedPreferences.Editor edit;
	/**
	 * True selects publishFeedDialog and false selects invitefriends, on both the open-session
	 * path and the login path.
	 */
	Boolean status;
	Handler mHandler;

	public FacebookLogin(Activity context, Boolean status) {
		this.context = context;
		this.status = status;
		file = context.getSharedPreferences("Userinfo", Activity.MODE_PRIVATE);
		mHandler = new Handler();
	}

	public void OpenFacebookLoginDialog() {
		try {
			Session session = Session.getActiveSession();

			// A null session, or one not yet opened, takes the login branch below.
			boolean enableButtons = session != null && session.isOpened();
			System.out.println("enableButtons = " + enableButtons);
			if (enableButtons) {
				if (status == true) {

					publishFeedDialog(session);
				} else {
					invitefriends();
				}
				// This path stores only the flag, because the access token is saved only after a
				// fresh login.
				edit = file.edit();
				edit.putBoolean("fblogin", true);
				edit.commit();
			} else {
				Session.StatusCallback statusCallback = new Session.StatusCallback() {

					public void call(final Session session, SessionState state, Exception exception) {
						// Only opened states start the request, so other state changes passed to
						// this callback do nothing.
						if (state.isOpened()) {

							// The user and response are not read, so the token is stored and the
							// dialog shown whenever the request completes.
							Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
										@Override
										public void onCompleted(GraphUser user, Response response) {

											String access_token = session.getAccessToken();

											edit = file.edit();
											edit.putBoolean("fblogin", true);
											edit.putString("access_token", access_token);
											edit.commit();

											if (status == true) {
												publishFeedDialog(session);
											} else {
												invitefriends();
											}
										}
									});
						}
					}
				};

				// Passes whatever GenerateKeyHash left in PERMISSIONS, which is null if that
				// method has not run.
				openActiveSession(context, true, statusCallback, PERMISSIONS);
			}

		} catch (Exception e) {
			// Failures are printed and swallowed, so the caller gets no signal.
			e.printStackTrace();
		}

	}

	public void invitefriends() {
		Bundle params = new Bundle();

		params.putString("message", "hello");

		WebDialog requestsDialog = new WebDialog.RequestsDialogBuilder(context, Session.getActiveSession(), params).build();
		requestsDialog.show();
	}

	public boolean checkPermissions() {
		Session s = Session.getActiveSession();
		if (s != null) {
			// Gives false both when there is no session and when publish_actions was not granted.
			return s.getPermissions().contains("publish_actions");
		} else
			return false;
	}

	public void requestPermissions() {
		Session s = Session.getActiveSession();
		// Does nothing when no session is active.
		if (s != null)
			s.requestNewPublishPermissions(new Session.NewPermissionsRequest(context, PERMISSIONS));
	}

	private void publishFeedDialog(Session ses) {
		Bundle params = new Bundle();
		params.putString("name", "Guess The Game App on App store");
		params.putString("caption",
				"Check out this awesome new app! Guess The Game on the App store!");
		params.putString("link", "https://www.facebook.com/pages/ExamplePage/100000000000000?ref=hl");
		params.putString("picture", "http://images.example/demo/ic_launcher-web.png");

		WebDialog feedDialog = new WebDialog.FeedDialogBuilder(context, ses, params).setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						// A post_id means the post went through and unlocks achievement 21991. A
						// missing post_id or a cancellation exception shows "Publish cancelled",
						// and any other error shows "Error in posting".
						if (error == null) {
							final String postId = values.getString("post_id");
							if (postId != null) {
								MyApplication.ShowMassage(context,	"Successfully Posted");
								SwarmAchievement.unlock(21991);
							} else {
								MyApplication.ShowMassage(context,"Publish cancelled");

							}
						} else if (error instanceof FacebookOperationCanceledException) {
							MyApplication.ShowMassage(context,"Publish cancelled");

						} else {

							MyApplication.ShowMassage(context,"Error in posting");
						}
					}

				}).build();
		feedDialog.show();
	}

	List<String> PERMISSIONS;

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, Session.StatusCallback callback, List<String> permissions) {

		// SUPPRESS_SSO keeps the login in a web view instead of handing it to another app, and
		// posts default to the friends audience.
		Session.OpenRequest openRequest = new Session.OpenRequest(activity).setPermissions(permissions).setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO)
				.setCallback(callback)
				.setDefaultAudience(SessionDefaultAudience.FRIENDS);

		// A new session is built on every call and replaces the previous active session.
		Session session = new Session.Builder(activity).build();

		// Open only with a cached token or when the login UI may be shown
		if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
			// Set as active before opening, so the Session.getActiveSession calls elsewhere in
			// this class see it.
			Session.setActiveSession(session);
			session.openForPublish(openRequest);
			return session;
		}
		return null;
	}

	public void GenerateKeyHash() {

		PERMISSIONS = Arrays.asList("email", "read_friendlists", "publish_actions", "manage_pages", "publish_stream", "user_photos",
				"read_stream", "photo_upload");
		// facebook key print

		try {
			// Prints a Base64 SHA-1 digest for each signing certificate. For example, a 20-byte
			// digest encodes to 28 characters, which Base64.DEFAULT follows with a newline.
			PackageInfo info = context.getPackageManager().getPackageInfo(MyApplication.packageName, PackageManager.GET_SIGNATURES);

			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String sign = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				System.out.println("the key is >>>>>>>>" + sign);

			}
		} catch (Exception e) {
			// PERMISSIONS was assigned before the try block, so it stays set even when this lookup
			// fails.
			System.out.println("the exception is >>>>" + e);
		}
	}
}
