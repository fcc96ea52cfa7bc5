package com.sollevel.demeter;

import android.content.Context;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMAvailableNetworksEvent;
import com.sollevel.events.OMDemeterPerceptronEvent;
import com.sollevel.networksvc.NetworkCollection;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.util.ActivityDetectionUtil;
import com.sollevel.util.BatteryStatus;
import com.sollevel.util.BatteryUtil;
import com.sollevel.util.Log;
import com.sollevel.util.iPassHandlerThread;

import java.util.ArrayList;
import java.util.List;

/**
 * DemeterPerceptronController
 * 
 * Demeter Perceptron Controller class.
 * For every scan complete event ,controller will capture environmental factors
 * (battery percentage,charging or not & stationary condition of the device)
 * and send to perceptron for prediction to know if scan result should be collected for the environment and appropriate broadcast event is linked
 * 
 */
public class DemeterPerceptronController extends iPassHandlerThread {
	private static String TAG = "DemeterPerceptronController";
	private Context mContext;
	private DemeterNetworkListInfo mRecentNetworkList;// reecent network list for overlap percentage calculation
	private  EnumDemeterEventType mPrevDemeterEventType;

	public enum EnumDemeterEventType {
        START, STOP, MERGE, RESTART
    }
	/**
	 * Starts the handler thread and then subscribes to available-network events. With a null
	 * context nothing is subscribed, so no scan is ever handled.
	 */
	public DemeterPerceptronController(Context context) {
		super("DemeterPerceptronController");
		// Starts empty, so the first scan is compared against a list with no networks.
		mRecentNetworkList = new DemeterNetworkListInfo(new ArrayList<WiFiNetwork>());
		super.start();
		if (context != null) {
			mContext = context;
			registerEvents();
		}
	}
	
	private void registerEvents() {
		EventCenter eventCenter = EventCenter.getInstance();
        eventCenter.subscribe(OMAvailableNetworksEvent.class, new AvailableNetworksEventReceiver());
    }
	
	/**
	 * Charging overrides the battery level and always gets the shortest interval, 600 seconds.
	 */
	private OutputResponse powerfunction(boolean charging, float batteryPercent){
		OutputResponse response=new OutputResponse();
		if(charging){
			response.shouldCollect=true;
			response.frequency=600.0;
		}else if (batteryPercent>=70.0f){
			// if battery percentage is 70 or more, perceptron should collect all scan results with 10 min interval
			response.shouldCollect=true;
			response.frequency=600.0;
		}else if (batteryPercent >= 50.0f && batteryPercent < 70.0f) {
			// if battery percentage is at least 50 and less than 70, perceptron
			// should collect all scan results with 15 min interval
			response.shouldCollect = true;
			response.frequency = 900.0;
		}else if (batteryPercent >= 30.0f && batteryPercent < 50.0f) {
			// if battery percentage is at least 30 and less than 50, perceptron
			// should collect all scan results with 20 min interval
			response.shouldCollect = true;
			response.frequency = 1200.0;
		}else{
			// if battery percentage is less than 30%, perceptron should not collect and no of scan images should be 0
			response.shouldCollect=false;
			response.frequency=0;
		}
		return response;
	}
	
	/**
	 * Broadcasts using the overlap against the previous scan, then keeps this scan as the next
	 * baseline. Overlap stays 1 when there is no previous list.
	 */
	private void captureEnvironment(DemeterNetworkListInfo newNetworkList) {
		Log.v(TAG, "captureEnvironment");
		double d[];
		double overlapPercentage = 1;
		InputParams inputParams = new InputParams();
		OutputResponse outputResponse = new OutputResponse();
		if (mRecentNetworkList != null){
			// Calculate percentage difference between recent network list instance and new network list instance
			overlapPercentage = mRecentNetworkList.overlap(newNetworkList);
			inputParams.networkListOverlapPercent = overlapPercentage;
		}
		BatteryStatus batteryStatus = BatteryUtil.getCurrentBatteryStatus();
		inputParams.batterypercentage= batteryStatus.getBatteryPercent();
		inputParams.charging = batteryStatus.isCharging() ? 1 : 0;
		// Capture current active session id 
		String sessionId = ConnectionManagerSM.getInstance(mContext).getCurrentSessionId();
		inputParams.stationary = !ActivityDetectionUtil.isMoving();
		d = defaultPrediction(inputParams);
		// d[0] is 1.0 for collect and d[1] holds the interval. defaultPrediction returns null only
		// for null input, which cannot happen here.
		outputResponse.shouldCollect = d[0] == 1.0 ? true : false;
		outputResponse.frequency = d[1];
		//Broadcast demeter perceptron event with new network collection and other environment factors
		broadcastDemeterPerceptronEvent(overlapPercentage, outputResponse.shouldCollect, outputResponse.frequency, newNetworkList.getWifiNetworksList(), sessionId);
		//store new network list instance as recent network list for next iteration and overlap percentage calculation
		mRecentNetworkList = newNetworkList;
		
	}
	/**
	 * Broadcasts demeter perceptron event for each environmental change,with appropriate event type to detect
	 * @param overlapPercentage
	 * @param shouldCollect
	 * @param frquency
	 * @param networkList
	 * @param sessionId
	 */
	private void broadcastDemeterPerceptronEvent(double overlapPercentage, boolean shouldCollect, double frquency, List<WiFiNetwork> networkList, String sessionId) {
		// Event state: START when nothing was sent yet or after STOP. After that, MERGE while
		// overlap stays above 0.5, and RESTART at exactly 0.5 or below. STOP is sent once, and
		// further non-collecting scans send nothing.
		EnumDemeterEventType eventType = null;
		if (shouldCollect) {
			//Previous event type as null or stop, signifies its starting event
			if (mPrevDemeterEventType == null || mPrevDemeterEventType == EnumDemeterEventType.STOP) {
				eventType = EnumDemeterEventType.START;
			} else if (overlapPercentage > 0.5) {
				// Previous event is of other type than stop and more than 0.5, signifies its still in progress event type
				eventType = EnumDemeterEventType.MERGE;
			} else {
				//Previous event is other type than stop and less than 0.5, signifies its restart event type
				eventType = EnumDemeterEventType.RESTART;
			}
		} else {
			//previous event is other type than stop and shouldcollect is false, signifies its stop event.
			if (mPrevDemeterEventType != null && mPrevDemeterEventType != EnumDemeterEventType.STOP) {
				eventType = EnumDemeterEventType.STOP;
			}
		}
		if (eventType != null) {
			Log.d(TAG, "broadcast event:", eventType, "overlap:", overlapPercentage);
			// The interval is truncated to int, so 43350.05 becomes 43350.
			EventCenter.getInstance().broadcast(new OMDemeterPerceptronEvent(eventType, (int) frquency, networkList, sessionId));
			// Only a broadcast updates the previous type, so scans that send nothing leave the
			// state unchanged.
			mPrevDemeterEventType = eventType;
		}

	}
	
	/**
	 * This method is default implementation of perceptron which calculates output shouldcollect and frequency based on input parameters 
	 * @param inputParams
	 * @return - output parameters
	 */
	private double[] defaultPrediction(InputParams inputParams){
		if(inputParams == null){
			Log.e(TAG, "inputParams  cannot be null");
			return null;
		}
		OutputResponse response;
		// Battery is read again here rather than taken from inputParams.
		BatteryStatus batteryStatus = BatteryUtil.getCurrentBatteryStatus();
		float batteryPercent = batteryStatus.getBatteryPercent();
		boolean isCharging = batteryStatus.isCharging();
		response = powerfunction(isCharging, batteryPercent);
		if(inputParams.stationary){
			response.shouldCollect = true;	// if user is stationary, perceptron should collect scan results
		}else{
			response.shouldCollect = false; // if there is any movement, perceptron should not collect scan results
		}
		// Overrides the tiered frequency from powerfunction with the computed one.
		response.frequency = calculateFrequency(inputParams);
		double[] d = new double[2];
		d[0] = response.shouldCollect? 1.0: 0.0;
		d[1] = response.frequency;
		Log.d(TAG, response.toString());
		return d;
	}
	
	/**
	 * This method calculates frequency of the scan results collection from battery percentage,
	 *  overlap between two network lists and the stationary state
	 * @param inputParams
	 * @return - frequency
	 */
	private double calculateFrequency(InputParams inputParams) {
		if (inputParams == null) {
			Log.e(TAG, "inputParams cannot be null");
			return 0.0;
		}
		//Normalize battery percentage 
		double battery = normalizeBattery(inputParams.batterypercentage);
		//Normalize  overlap % between recent nework list and new network list
		double scanListOverlap = normalizeScanListOverlapPercentage(inputParams.networkListOverlapPercent);
		// The sum is battery/1200 plus the overlap mapped onto 300..86400, and it becomes 0 when
		// the device is moving. For a stationary device at 60% battery with overlap 0.5: 0.05 +
		// 43350 = 43350.05.
		double SUM = battery + scanListOverlap;
		SUM = SUM * (inputParams.stationary ? 1.0 : 0);
		Log.v(TAG, "calculateFrequency, SUM:", SUM, "inputParams:", inputParams.toString());
		return SUM;

	}

	/**
	 * Linear map of 0..1 onto 300..86400 seconds (5 minutes to 24 hours). An input of 0 gives 300
	 * and 1 gives 86400.
	 */
	private double normalizeScanListOverlapPercentage(double x){
		double min = 300;
		double max = 24 * 60 * 60;
		double range = span(max, min);
		x = (x * range ) + min;
		return x;
	}
	
	/**
	 * Divides by 1200, so 60% battery adds only 0.05 to the sum.
	 */
	private double normalizeBattery(double x) {
		//for battery, maximum frequency is 20 mins, minimum frequency 0 mins
		double min = 0;
		double max = 20 * 60;
		double range = span(max, min);
		x = (x - min) / range;
		return x;
	}
	
	private double span(double max, double min) {
		return max - min;
	}

	
	/**
	 * charging holds 1 or 0. toString leaves out the overlap.
	 */
	class InputParams {
		public double batterypercentage = 0.0;
		public double charging = 0.0;
		public boolean stationary = false;
		public double networkListOverlapPercent = 0.0;

		public String toString() {
			return "battery: " + batterypercentage + " charging: " + charging + " stationary:"
					+ ((stationary) ? "true" : "false");
		}
	}

	class OutputResponse {
		public boolean shouldCollect = false;
		public double frequency = 5;
		public String toString() {
			return "collect: " + shouldCollect + " freq: " + frequency;
		}
	}
	
	/**
	 * Carries the scan data from the event-center callback onto this handler thread.
	 */
	private class AvailableNetworksEvent extends AbstractEvent {
		private OMAvailableNetworksEvent.EnumUpdateType mUpdateType;
		private NetworkCollection mNetworkCollection;

		public AvailableNetworksEvent(NetworkCollection networks,
				OMAvailableNetworksEvent.EnumUpdateType updateType) {
			super("AvailableNetworksEvent");
			mNetworkCollection = networks;

			mUpdateType = updateType;
		}

	}
	
	private class AvailableNetworksEventReceiver extends OMEventReceiver<OMAvailableNetworksEvent> {
		/**
		 * Only reposts the event so that all processing runs on the controller's thread. Null
		 * events are dropped.
		 */
		public void onEvent(OMAvailableNetworksEvent event) {
			if (event != null) {
				OMAvailableNetworksEvent.EnumUpdateType updateType = event.getUpdateType();
				NetworkCollection networkColl = event.getNetworkList();
				DemeterPerceptronController.this.postEvent(new AvailableNetworksEvent(networkColl, updateType));
			}
		}
	}
	private void onAvailableNetworksEvent (AvailableNetworksEvent event) {
		// The lock serializes updates to the previous list and the previous event type.
		synchronized (this) {
			Log.v(TAG, "onAvailableNetworksEvent");
			OMAvailableNetworksEvent.EnumUpdateType updateType = event.mUpdateType;
			// Only completed scans feed the perceptron. Other update types and null collections
			// are ignored.
			if (updateType == OMAvailableNetworksEvent.EnumUpdateType.ScanCompleted) {
				NetworkCollection networkColl = event.mNetworkCollection;
				if (networkColl != null) {
					ArrayList<WiFiNetwork> wifiNetworks = networkColl.getAllNetworks();
					//Create new instance of network list info with WiFi networks
					DemeterNetworkListInfo newNetworkList = new DemeterNetworkListInfo(wifiNetworks);
					captureEnvironment(newNetworkList);
				}
			}
		}

	}
	
	@Override
	protected void onEvent(AbstractEvent evt) {
		Log.d(TAG, "received available networks event");
		// Any other event type posted to this thread is ignored.
		if (evt != null && evt instanceof AvailableNetworksEvent)
			onAvailableNetworksEvent((AvailableNetworksEvent) evt);
	}
}
