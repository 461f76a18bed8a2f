/*
 * Stand-in for the Facebook SDK (a sign-in service that needs Facebook's servers and login app,
 * which can't be had here). The graph object of a user.
 */
package com.facebook.model;

public interface GraphUser extends GraphObject {
	String getId();

	String getName();

	String getFirstName();

	String getMiddleName();

	String getLastName();
}
