/*
 * Stand-in for the Facebook SDK (a sign-in service that needs Facebook's servers and login app,
 * which can't be had here). An error of a Facebook call.
 */
package com.facebook;

@SuppressWarnings("serial")
public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
