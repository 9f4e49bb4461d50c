// Stand-in for the Facebook SDK's login session, with the calls that the app makes.
// There is no Facebook here: it answers as the user would, so opening for publish
// opens the session at once with a new token and the asked permissions.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {
	private static Session activeSession;
	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private final List<String> permissions = new ArrayList<String>();

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {
		public Builder(Context context) {
		}

		public Session build() {
			return new Session();
		}
	}

	public static class OpenRequest {
		List<String> permissions;
		StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		/**
		 * Ignored here, as is the audience set below.
		 */
		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setDefaultAudience(SessionDefaultAudience audience) {
			return this;
		}
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public String getAccessToken() {
		return accessToken;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public void openForPublish(OpenRequest request) {
		permissions.addAll(request.permissions);
		accessToken = UUID.randomUUID().toString();
		state = SessionState.OPENED;
		// The callback runs before openForPublish returns and only ever sees OPENED, with no
		// OPENING step.
		request.callback.call(this, state, null);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		permissions.addAll(request.permissions);
		accessToken = UUID.randomUUID().toString();
		// No status callback runs here, whereas the SDK reports the token update to the session's
		// callback.
		state = SessionState.OPENED_TOKEN_UPDATED;
	}

	// No login screen is started here, so no result is Facebook's
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode,
			Intent data) {
		return false;
	}
}
