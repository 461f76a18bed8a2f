/*
 * Stand-in for the Facebook SDK (a sign-in service that needs Facebook's servers and login app,
 * which can't be had here). The request dialog: once shown, it sends the request and
 * completes with the request id and its "to" ids, or with a cancel when the player cancels it.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

/**
 * Shows the message and recipients as plain text and, once started, completes without waiting for
 * the player, with a time-based request id and one "to[i]" entry per comma-separated id; the
 * Facebook SDK's dialog instead loads a web page and waits for Send.
 */
public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private final Session session;
	private final Bundle parameters;
	private final OnCompleteListener listener;
	private boolean completed = false;

	private WebDialog(Context context, Session session, String action, Bundle parameters,
			OnCompleteListener listener) {
		super(context);
		this.session = session;
		this.parameters = parameters;
		this.listener = listener;
		setTitle(action);
		TextView message = new TextView(context);
		message.setText(parameters.getString("message") + "\n" + parameters.getString("to"));
		setContentView(message);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				complete(null, new FacebookOperationCanceledException("User canceled the request"));
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				send();
			}
		});
	}

	private void send() {
		if (session == null || !session.isOpened()) {
			complete(null, new FacebookException("session is not open"));
		} else {
			Bundle values = new Bundle();
			values.putString("request", Long.toString(System.currentTimeMillis()));
			String[] to = parameters.getString("to", "").split(",");
			for (int i = 0; i < to.length; i++) {
				values.putString("to[" + i + "]", to[i]);
			}
			complete(values, null);
		}
		dismiss();
	}

	private void complete(Bundle values, FacebookException error) {
		if (!completed) {
			completed = true;
			if (listener != null) {
				listener.onComplete(values, error);
			}
		}
	}

	public static class Builder {
		private final Context context;
		private final Session session;
		private final String action;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public Builder(Context context, Session session, String action, Bundle parameters) {
			this.context = context;
			this.session = session;
			this.action = action;
			this.parameters = parameters;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, session, action, parameters, listener);
		}
	}
}
