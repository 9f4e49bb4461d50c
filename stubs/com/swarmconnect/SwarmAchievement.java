// Stand-in for the Swarm SDK's achievements: it keeps the unlocked ones.
package com.swarmconnect;

import android.util.Log;

import java.util.Set;
import java.util.TreeSet;

public class SwarmAchievement {
	static final Set<Integer> unlocked = new TreeSet<Integer>();

	public static void unlock(int achievementId) {
		unlocked.add(achievementId);
		Log.i(Swarm.TAG, "achievement unlocked: " + achievementId);
	}
}
