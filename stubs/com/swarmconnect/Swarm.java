// Stand-in for the Swarm game service SDK (leaderboard and achievements). There is
// no game service here: it logs what it is asked.
package com.swarmconnect;

import android.app.Activity;
import android.util.Log;

public class Swarm {
	static final String TAG = "Swarm";

	public static void init(Activity activity, int appId, String appKey) {
		// appKey is unused here and only the app id is logged, unlike the SDK, which uses the key
		// to connect.
		Log.i(TAG, "init app " + appId);
	}

	public static void enableAlternativeMarketCompatability() {
		Log.i(TAG, "alternative market compatibility enabled");
	}

	public static void setAllowGuests(boolean allowGuests) {
		Log.i(TAG, "guests allowed: " + allowGuests);
	}

	public static void showDashboard() {
		Log.i(TAG, "dashboard opens, achievements unlocked: " + SwarmAchievement.unlocked);
	}
}
