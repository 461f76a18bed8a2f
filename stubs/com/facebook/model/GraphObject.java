/*
 * Stand-in for the Facebook SDK (a sign-in service that needs Facebook's servers and login app,
 * which can't be had here). A JSON object of the graph.
 */
package com.facebook.model;

public interface GraphObject {
	Object getProperty(String propertyName);
}
