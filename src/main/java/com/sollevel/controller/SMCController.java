/*
 * Starts an automatic speed test through the shared SMCSpeedTest when an EventCenter connection
 * progress event reports a completed Wi-Fi connection. One flag, mIsSpeedTestGoingOn, keeps a
 * second test from starting while one is running. It is set just before startTest and cleared by
 * the test callback on completion or failure, or by a Wi-Fi disconnect event. The listener is
 * subscribed in the private constructor, so the first getInstance call is what arms the automatic
 * test.
 */
package com.sollevel.controller;

import android.content.Context;

import com.fendatro.smartconnect.connection.speedtest.SMCSpeedTest;
import com.fendatro.smartconnect.connection.speedtest.SMCSpeedTestStats;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.constants.EnumOMNetworkType;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.util.Log;

public class SMCController {

	private static final String TAG = "SMCController";
	/**
	 * Created lazily by getInstance; later calls return it and ignore the context they pass.
	 */
	private static SMCController sSMCController = null;

	private final Context mContext;

	private final SMCSpeedTest mSMCSpeedTest;

	private boolean mIsSpeedTestGoingOn = false;

	private SMCController(Context ctx) {
		mContext = ctx;
		mSMCSpeedTest = new SMCSpeedTest(ctx, false);

		// The constructor is the only place that subscribes, so each instance registers exactly
		// one listener.
		EventCenter.getInstance().subscribe(OMConnectionProgressEvent.class, new ConnectivityProgressEventListener());
	}

	public static SMCController getInstance(Context ctx) {

		if (sSMCController == null) {
			sSMCController = new SMCController(ctx);
		}
		return sSMCController;
	}

	private void startSpeedTest() {
		if (!mIsSpeedTestGoingOn) {
			// The flag is set before startTest so that a callback reporting completion or failure
			// during that call clears it, rather than having it overwritten afterwards.
			mIsSpeedTestGoingOn = true;
			mSMCSpeedTest.startTest(new ComputeSpeedTestResult());
			Log.i(TAG, "Start auto speed test on connection");
		}
	}

	private class ConnectivityProgressEventListener extends OMEventReceiver<OMConnectionProgressEvent> {

		@Override
		public void onEvent(OMConnectionProgressEvent connectionEvent) {
			Log.d(TAG, "OMConnectionProgressEvent " + connectionEvent.getStatus().toString());
			// Only CONNECTED on WIFI starts a test; a connection of any other network type, or any
			// other status, is ignored.
			if ((connectionEvent.getStatus() == EnumConnectionStatus.CONNECTED)
					&& (connectionEvent.getNetworkType() == EnumOMNetworkType.WIFI)) {
				Log.i(TAG, "Received connected event to start Speed test");
				startSpeedTest();
			} else if ((connectionEvent.getStatus() == EnumConnectionStatus.DISCONNECTED)
					&& connectionEvent.getNetworkType() == EnumOMNetworkType.WIFI && mIsSpeedTestGoingOn) {
				// Clearing the flag lets the next Wi-Fi CONNECTED event start a fresh test.
				mIsSpeedTestGoingOn = false;
				Log.i(TAG, "Received disconnect event in between Speed test");
			}
		}
	}

	private class ComputeSpeedTestResult implements SMCSpeedTest.ISMCSpeedTestCallback {

		@Override
		public void onNotify(SMCSpeedTestStats stats) {
			String currentState = stats.getState();
			// Only these two states end the test; any other state leaves the flag set, so no new
			// automatic test starts until one of them or a Wi-Fi disconnect arrives.
			if (currentState.equals("com.iPass.OpenMobile.UPLOAD_TEST_COMPLETED")) {
				mIsSpeedTestGoingOn = false;
				Log.i(TAG, "Speed test completed");
			} else if (currentState.equals("com.iPass.OpenMobile.CONNECTION_TEST_FAILED")) {
				mIsSpeedTestGoingOn = false;
				Log.i(TAG, "Speed test failed");
			}
		}
	}
}
