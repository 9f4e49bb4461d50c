// Stand-in for the Facebook SDK's Graph requests: the Me request answers on the
// main thread with the session's user.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	/**
	 * This stub returns nothing, while the SDK's method returns a RequestAsyncTask.
	 */
	public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onCompleted(new GraphUser() {
				}, new Response());
			}
		});
	}
}
