/*
 * Stand-in for the Facebook SDK (a sign-in service that needs Facebook's servers and login app,
 * which can't be had here). The states of a Session.
 */
package com.facebook;

public enum SessionState {
	CREATED, CREATED_TOKEN_LOADED, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED;

	public boolean isOpened() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}
}
