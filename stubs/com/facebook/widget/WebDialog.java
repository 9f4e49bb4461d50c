// Stand-in for the Facebook SDK's feed and requests dialogs. There is no Facebook
// here: show() answers as if the user had sent the dialog, with a new post_id for
// the feed and a new request id for the requests.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog {
	private final String kind;
	private final String resultKey;
	private final Bundle params;
	private final OnCompleteListener listener;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	WebDialog(String kind, String resultKey, Bundle params, OnCompleteListener listener) {
		this.kind = kind;
		this.resultKey = resultKey;
		this.params = params;
		this.listener = listener;
	}

	public void show() {
		Bundle values = new Bundle();
		values.putString(resultKey, UUID.randomUUID().toString());
		Log.i("WebDialog", kind + " dialog sent: " + params + " -> " + values);
		if (listener != null) {
			listener.onComplete(values, null);
		}
	}

	public static class FeedDialogBuilder {
		private final Bundle params;
		private OnCompleteListener listener;

		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			this.params = params;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog("feed", "post_id", params, listener);
		}
	}

	public static class RequestsDialogBuilder {
		private final Bundle params;

		public RequestsDialogBuilder(Context context, Session session, Bundle params) {
			this.params = params;
		}

		public WebDialog build() {
			// This builder has no setOnCompleteListener, unlike the SDK's builder, so the result
			// of a requests dialog is only logged.
			return new WebDialog("requests", "request", params, null);
		}
	}
}
