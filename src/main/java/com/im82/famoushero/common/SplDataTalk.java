package com.im82.famoushero.common;

import android.content.Context;

import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the launch steps to the TalkingData analytics agent. Steps traced before
 * initDataTalking are kept and sent once the agent is started.
 */
public class SplDataTalk {

	private static Context _context = null;
	private static final List<String[]> _pendingSteps = new ArrayList<String[]>();

	public static void initDataTalking(Context context, String appId, String channel) {
		TCAgent.init(context, appId, channel);
		_context = context;
		for (String[] step : _pendingSteps) {
			TCAgent.onEvent(context, step[0], step[1]);
		}
		_pendingSteps.clear();
	}

	public static void traceStep(String channel, int step) {
		String eventId = "launch_step_" + step;
		if (_context == null) {
			_pendingSteps.add(new String[] { eventId, channel });
		} else {
			TCAgent.onEvent(_context, eventId, channel);
		}
	}
}
