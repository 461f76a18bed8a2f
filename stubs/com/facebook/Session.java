/*
 * Stand-in for the Facebook SDK (a sign-in service that needs Facebook's servers and login app,
 * which can't be had here). A session signs in without a login screen as the account in
 * the data file (see Request) and is granted the permissions that the account grants.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static final String SAVED_STATE = "com.facebook.Session.state";
	private static final String SAVED_TOKEN = "com.facebook.Session.token";
	private static final String SAVED_PERMISSIONS = "com.facebook.Session.permissions";

	private static Session activeSession = null;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private String accessToken = null;
	private ArrayList<String> permissions = new ArrayList<String>();

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * allowLoginUI and the permissions list are ignored: the session opens at once with the
	 * account file's permissions. The SDK instead asks for the listed permissions and may show a
	 * login screen.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			List<String> permissions, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public void openForRead(OpenRequest openRequest) {
		if (openRequest.callback != null) {
			addCallback(openRequest.callback);
		}
		accessToken = UUID.randomUUID().toString();
		grant(SessionState.OPENED);
	}

	public void requestNewReadPermissions(NewPermissionsRequest newPermissionsRequest) {
		// The request carries no permissions here. The grant is just re-read from the account
		// file, so asking cannot add a permission the file lacks, unlike the SDK, which prompts
		// for the new ones.
		grant(SessionState.OPENED_TOKEN_UPDATED);
	}

	private void grant(SessionState newState) {
		Exception exception = null;
		try {
			JSONArray granted = Request.readAccount().getJSONArray("permissions");
			permissions = new ArrayList<String>();
			for (int i = 0; i < granted.length(); i++) {
				permissions.add(granted.getString(i));
			}
			state = newState;
		} catch (Exception e) {
			exception = e;
			state = SessionState.CLOSED_LOGIN_FAILED;
		}
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, state, exception);
		}
	}

	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode,
			Intent data) {
		// No login screen is ever started, so no result belongs to the session.
		return false;
	}

	public void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session != null) {
			bundle.putString(SAVED_STATE, session.state.name());
			bundle.putString(SAVED_TOKEN, session.accessToken);
			bundle.putStringArrayList(SAVED_PERMISSIONS, session.permissions);
		}
	}

	public static Session restoreSession(Context context, Object tokenCachingStrategy,
			StatusCallback callback, Bundle bundle) {
		if (bundle == null || !bundle.containsKey(SAVED_STATE)) {
			return null;
		}
		Session session = new Session(context);
		session.state = SessionState.valueOf(bundle.getString(SAVED_STATE));
		session.accessToken = bundle.getString(SAVED_TOKEN);
		session.permissions = bundle.getStringArrayList(SAVED_PERMISSIONS);
		if (callback != null) {
			session.addCallback(callback);
		}
		return session;
	}

	public static class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback statusCallback) {
			this.callback = statusCallback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		public NewPermissionsRequest(Activity activity, List<String> permissions) {
		}
	}
}
