/*
 * Stand-in for the Facebook SDK (a sign-in service that needs Facebook's servers and login app,
 * which can't be had here). Runs its requests off the main thread, then calls their callbacks and
 * the batch callbacks on the main thread.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class RequestBatch {

	public interface Callback {
		void onBatchCompleted(RequestBatch batch);
	}

	private final List<Request> requests = new ArrayList<Request>();
	private final List<Callback> callbacks = new ArrayList<Callback>();

	public boolean add(Request request) {
		return requests.add(request);
	}

	public void addCallback(Callback callback) {
		callbacks.add(callback);
	}

	public void executeAsync() {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final List<Response> responses = new ArrayList<Response>();
				for (Request request : requests) {
					responses.add(request.execute());
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < requests.size(); i++) {
							requests.get(i).complete(responses.get(i));
						}
						for (Callback callback : callbacks) {
							callback.onBatchCompleted(RequestBatch.this);
						}
					}
				});
			}
		}.start();
	}
}
