// Stand-in for the Facebook SDK's login behaviours.
package com.facebook;

public enum SessionLoginBehavior {
	/**
	 * Only SUPPRESS_SSO here; the SDK also has SSO_WITH_FALLBACK and SSO_ONLY.
	 */
	SUPPRESS_SSO
}
