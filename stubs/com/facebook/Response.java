/*
 * Stand-in for the Facebook SDK (a sign-in service that needs Facebook's servers and login app,
 * which can't be had here). The answer to a graph request: a graph object or an error.
 */
package com.facebook;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONObject;

public class Response {

	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(JSONObject json, FacebookRequestError error) {
		this.graphObject = json == null ? null : new JsonGraphUser(json);
		this.error = error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public FacebookRequestError getError() {
		return error;
	}

	static class JsonGraphUser implements GraphUser {
		private final JSONObject json;

		JsonGraphUser(JSONObject json) {
			this.json = json;
		}

		public Object getProperty(String propertyName) {
			return json.opt(propertyName);
		}

		public String getId() {
			return json.optString("id", null);
		}

		public String getName() {
			return json.optString("name", null);
		}

		public String getFirstName() {
			return json.optString("first_name", null);
		}

		public String getMiddleName() {
			return json.optString("middle_name", null);
		}

		public String getLastName() {
			return json.optString("last_name", null);
		}
	}
}
