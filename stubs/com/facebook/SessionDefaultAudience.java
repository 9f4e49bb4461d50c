// Stand-in for the Facebook SDK's audiences.
package com.facebook;

public enum SessionDefaultAudience {
	/**
	 * Only FRIENDS here; the SDK also has NONE, ONLY_ME and EVERYONE.
	 */
	FRIENDS
}
