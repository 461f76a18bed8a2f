/*
 * Stand-in for the Facebook SDK (a sign-in service that needs Facebook's servers and login app,
 * which can't be had here). A graph request, answered from the account in the data file
 * (stubs/com/facebook/account.json, or the file the system property facebook.account names),
 * read at request time.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Callback callback;
	private Bundle parameters = new Bundle();

	private Request(Session session, String graphPath, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
		return new Request(session, graphPath, callback);
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "/me", new Callback() {
			@Override
			public void onCompleted(Response response) {
				callback.onCompleted((GraphUser) response.getGraphObject(), response);
			}
		});
	}

	/**
	 * The parameters are stored but execute never reads them, so fields sent with a request change
	 * nothing here. The SDK sends them with the graph call.
	 */
	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	static JSONObject readAccount() throws IOException, JSONException {
		File file = new File(System.getProperty("facebook.account", "stubs/com/facebook/account.json"));
		return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	Response execute() {
		if (session == null || !session.isOpened()) {
			return new Response(null, new FacebookRequestError("session is not open"));
		}
		try {
			JSONObject node = readAccount();
			for (String part : graphPath.split("/")) {
				if (!part.isEmpty() && !part.equals("me")) {
					node = node.getJSONObject(part);
				}
			}
			return new Response(node, null);
		} catch (Exception e) {
			return new Response(null, new FacebookRequestError(graphPath + ": " + e.getMessage()));
		}
	}

	void complete(Response response) {
		if (callback != null) {
			callback.onCompleted(response);
		}
	}
}
