// Stand-in for the Facebook SDK's session states.
package com.facebook;

public enum SessionState {
	/**
	 * This stub lacks the SDK's OPENING, CLOSED_LOGIN_FAILED and CLOSED states.
	 */
	CREATED, CREATED_TOKEN_LOADED, OPENED, OPENED_TOKEN_UPDATED;

	public boolean isOpened() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}
}
