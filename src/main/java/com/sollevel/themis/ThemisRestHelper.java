/*
 * Sends the pending access-point requests of a network payload to a REST query API as one JSON
 * POST, turns the reply into ThemisAPResponse objects and reports the outcome as events.
 * processNewNetworks builds the request body, sends it, and parses the reply before it returns,
 * all while holding the object lock. A parsed reply, merged with any earlier cache hits, is posted
 * as a ThemisScanListResponseEvent, and onEvent rebroadcasts it as an OMThemisFindAPResponseEvent
 * with code 200. A non-200 status or a reply that cannot be read leads to another cache lookup:
 * hits go out as successes and the requests still pending go out with code -1. The payload in use
 * is kept in mNetworksPayload, which the request builder, the parser and the cache fallback all
 * read.
 */
package com.sollevel.themis;

import android.content.Context;
import android.location.Location;

import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMThemisFindAPResponseEvent;
import com.sollevel.http.HttpCallBack;
import com.sollevel.http.OMHttpClient;
import com.sollevel.http.UserRequest;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.networksvc.OMNetwork;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;
import com.sollevel.util.iPassHandlerThread;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as its own handler thread, named by TAG, which receives the internal response event through
 * onEvent.
 */
public class ThemisRestHelper extends iPassHandlerThread
{
	public final static String				TAG = "OM.ThemisRestHelper";
	private static ThemisRestHelper			mThemisRestHelper;
	/**
	 * Static, so every instance shares it, and each new constructor call replaces it; the Config,
	 * preferences and network lookups all use it.
	 */
	private static Context					sContext;
	private ThemisHandler					mThemisHandler;
	/**
	 * Set at the start of processNewNetworks and cleared at the end of handleSuccessResponse;
	 * location, cache hits and DNS timing are read from it in between.
	 */
	private ThemisNetworksPayload			mNetworksPayload;
	private final static String				PLATFORM_ANDROID = "android";

	public ThemisRestHelper(Context context, ThemisHandler textHandler)
	{
		super(TAG);
		// The thread is started before the context and handler are stored.
		super.start();
		sContext = context;
		mThemisHandler = textHandler;
	}

	public void uninitialize()
	{
		// Stops the handler thread and drops the handler that was given at construction.
		super.shutdown();
		mThemisHandler = null;
	}

	/**
	 * Because the POST is synchronous and its reply is parsed inside the same call, the lock is
	 * held until the result events have been posted or broadcast. A null payload does nothing. The
	 * return value stays at its initial -1, and results are reported only through events.
	 */
	public synchronized int processNewNetworks(ThemisNetworksPayload networksPayload)
	{
		int retVal = -1;
		if (networksPayload != null)
		{
			Log.d(ThemisRestHelper.TAG, new Object[]{"processNewNetworks via Rest called for networks= ",
					networksPayload.getPendingAPRequestListString()});
			try
			{
				// Must be assigned before getJSONObjectforFindAP, which reads the location from
				// this field.
				mNetworksPayload = networksPayload;
				ArrayList<ThemisAPRequest> pendingNetworksList = networksPayload.getPendingAPRequestList();
				JSONObject findAccessPointsRecord = getJSONObjectforFindAP(pendingNetworksList);
				String scanListQueryData = findAccessPointsRecord.toString();
				String kronosRestAPQueryApi = Config.getInstance(sContext).getKronosRestAPQueryApi();

				// A new client wrapper is created for each request, so no HTTP state carries over
				// between batches.
				OMHttpClientHelper httpHelper = new OMHttpClientHelper("iPassKronos");
				// POST with sync true means the response is fully processed before this call
				// returns.
				httpHelper.sendHttpRequest(pendingNetworksList, kronosRestAPQueryApi, OMHttpClient.METHOD_POST,
						scanListQueryData.toString(), true, OMHttpClientHelper.HTTP_TIMEOUT);
			}
			catch (Exception e)
			{
				// Exceptions that reach this point are only logged, and nothing here posts or
				// broadcasts an event for them.
				Log.e(ThemisRestHelper.TAG, new Object[]{"processNewNetworks Exception: " +e.getMessage()});
			}
		}

		return retVal;
	}

	/**
	 * Returns the profile id string in the form ProfileID.V&lt;ProfileVersion&gt;.
	 */
	private String getProfileIDString()
	{
		// Example: profile id "P1" with version 3 gives "P1.V3".
		String profileID = Config.getInstance(sContext).getProfileID();
		String profileVersion = "." + "V" + Config.getInstance(sContext).getProfileVersion();
		return profileID + profileVersion;
	}

	/**
	 * Creates the record needed for FindAccessPoints API JSON Object
	 * [Platform, ProfileVersion, latitude, longitude, NetworksArray, KronosState]
	 * @param networkList networks to put in the request
	 */
	public JSONObject getJSONObjectforFindAP(ArrayList<ThemisAPRequest> networkList)
	{
		//Prepare the record needed for FindAccessPoints API
		JSONObject findAccessPointsRecord = new JSONObject();
		// Only JSONException is caught, so if mNetworksPayload is null the NullPointerException
		// reaches the caller's catch.
		try
		{
			findAccessPointsRecord.put("pl", PLATFORM_ANDROID); //Platform
			findAccessPointsRecord.put("pv", getProfileIDString()); //profile version
			Location location = mNetworksPayload.getLocation();
			// With no location, the lat and lng keys are left out instead of being sent as null.
			if (location != null)
			{
				findAccessPointsRecord.put("lat", location.getLatitude()); //latitude
				findAccessPointsRecord.put("lng", location.getLongitude()); //longitude
			}
			// A null list leaves out the aps key. An empty list still sends an empty array.
			if (networkList != null)
				findAccessPointsRecord.put("aps", getJSONArrayForNetworkList(networkList)); //Neworks array
			// With a null value, org.json's put removes any mapping for the name, so the request
			// carries no ks entry.
			findAccessPointsRecord.put("ks", null); //kronos state
		}
		catch (JSONException e)
		{
			// For example, put throws for a NaN or infinite coordinate. The record is still
			// returned with whatever keys were added before the failure.
			Log.e(TAG, new Object[]{"Exception:", e.getMessage()});
		}
		return findAccessPointsRecord;
	}

	/**
	 * Keeps the list order, one object per request. The list must not be null, because size() is
	 * called on it directly.
	 */
	public JSONArray getJSONArrayForNetworkList(ArrayList<ThemisAPRequest> networkList)
	{
		JSONArray networkRecordsArr = new JSONArray();

		for(int i=0;i<networkList.size();i++)
		{
			ThemisAPRequest netRec = networkList.get(i);
			networkRecordsArr.put(getJSONObjectforNetwork(netRec));
		}

		return networkRecordsArr;
	}

	/**
	 *
	 * Creates the JSONObject to hold Network information [s, b, se]
	 * @param netRec network record
	 * @return JSONObject in the form [s, b, se]
	 */
	public JSONObject getJSONObjectforNetwork(ThemisAPRequest netRec)
	{
		JSONObject networkRecord = new JSONObject();
		try
		{
			// The SSID is sent hex-encoded. handleSuccessResponse decodes the s values in the
			// reply with hexToAscii.
			String ssidHex = StringUtil.asciiToHex(netRec.mSsid);
			networkRecord.put("s", ssidHex);
			networkRecord.put("b", getJSONArrayForBSSIDList(netRec));
			// Sends 1 for an open network and 0 otherwise.
			networkRecord.put("se", netRec.mIsOpen ? 1 : 0 );
		}
		catch (JSONException e)
		{
			Log.e(ThemisRestHelper.TAG, new Object[]{"JSONException: " + e.getMessage()});
		}
		return networkRecord;
	}

	/**
	 * Creates the JSONArray to hold BSSID information
	 * @param netRec network record
	 * @return returns the JSONArray of the BSSIDs from the Network record
	 */
	public JSONArray getJSONArrayForBSSIDList(ThemisAPRequest netRec)
	{
		JSONArray bSSIDSArr = new JSONArray();
		// Copies the BSSID strings unchanged and in order. An empty list gives an empty array.
		for (int i=0; i<netRec.mBSSIDList.size(); i++)
		{
			String stripBssid = netRec.mBSSIDList.get(i);
			bSSIDSArr.put(stripBssid);
		}
		return bSSIDSArr;
	}


	/**
	 * Creates a fixed dummy network record.
	 *
	 * @param netRec network record (unused)
	 */
	public JSONObject getJSONObjectforDummyNetwork(ThemisAPRequest netRec)
	{
		// Unlike getJSONObjectforNetwork, this puts b as a single string rather than an array, and
		// sets no se key.
		JSONObject networkRecord = new JSONObject();
		try
		{
		networkRecord.put("b", "0023046F287D");
		networkRecord.put("s", "54544E45542057694669");
		}
		catch (JSONException e)
		{
			Log.e(ThemisRestHelper.TAG, new Object[]{"JSONException: " + e.getMessage()});
		}
		return networkRecord;
	}

	@Override
	protected void onEvent(AbstractEvent evt)
	{
		if (evt != null)
		{
			try
			{
				// The class must match exactly, so subclasses and every other event type are
				// ignored. Exceptions are logged and go no further.
				Class<? extends AbstractEvent> type = evt.getClass();
				if (type.equals(ThemisScanListResponseEvent.class))
				{
					onHandleThemisResponseEvent((ThemisScanListResponseEvent)evt);
				}
			}
			catch (Exception e)
			{
				Log.e(TAG, new Object[]{"ThemisRestHelper raised exception while processing " +
						"ThemisScanListResponseEvent event:" , e.getMessage()});
			}
		}
	}

	/* special handle ThemisScanListResponseEvent
	 * - broadcast OMThemisFindAPResponseEvent
	 */
	private void onHandleThemisResponseEvent(ThemisScanListResponseEvent scanListResEvent)
	{
		// The status is always reported as 200 here, including when the event holds only cache
		// hits from answerFromCacheOrFail. Failures skip this path and are broadcast directly with
		// -1.
		if (scanListResEvent != null)
		{
			ArrayList<ThemisAPResponse> networkResponseList = scanListResEvent.getAPResponseList();

			//Broadcast the response through the Event Channel
			OMThemisFindAPResponseEvent findAPResponseEvent =
				new OMThemisFindAPResponseEvent(
						scanListResEvent.getNetworkRequestList(),
						networkResponseList,
						200, //Assuming a success
						scanListResEvent.DnsQueryTime,
						scanListResEvent.HttpQueryTime,
						scanListResEvent.StartTime,
						scanListResEvent.EndTime);

			EventCenter.getInstance().broadcast(findAPResponseEvent);
		}
	}

	/**
	 * Example: ["a","b"] gives "[a,b,]" with a trailing comma, an empty list gives "[]", and null
	 * gives "".
	 */
	private String getBssidsLogString(List <String> bssidList)
	{
		String s = "";

		if (bssidList == null)
			return s;

		StringBuilder sb = new StringBuilder();
		sb.append('[');
		for (String bssid : bssidList)
		{
			sb.append(bssid);
			sb.append(',');
		}
		sb.append(']');
		s = sb.toString();

		return s;
	}

	/*
	 * ThemisScanListResponseEvent definitions: a derived AbstractEvent class.
	 *
	 * - Constructor
	 */
	class ThemisScanListResponseEvent extends AbstractEvent
	{
		/**
		 * The initial empty list is replaced by the constructor argument, which may itself be
		 * null.
		 */
		ArrayList<ThemisAPRequest> mNetworkRequestList = new ArrayList<ThemisAPRequest>();
		protected ArrayList<ThemisAPResponse> mAPResponseList;
		/**
		 * Copied from the payload's DNS query time.
		 */
		public final long DnsQueryTime;
		/**
		 * End time minus the HTTP start time, in milliseconds from currentTimeMillis.
		 */
		public final long HttpQueryTime;
		/**
		 * Either the HTTP start time or, when a DNS query time was recorded, the payload's query
		 * start time.
		 */
		public final long StartTime;
		public final long EndTime;

		public ThemisScanListResponseEvent(
			ArrayList<ThemisAPRequest> networkRequestList,
			ArrayList<ThemisAPResponse> apResponseList,
			long dnsQueryTime, long httpQueryTime, long startTime, long endTime)
		{
			super("ThemisScanListResponseEvent");
			mAPResponseList = apResponseList;
			mNetworkRequestList = networkRequestList;
			DnsQueryTime =  dnsQueryTime;
			HttpQueryTime = httpQueryTime;
			StartTime = startTime;
			EndTime = endTime;
		}

		public ArrayList<ThemisAPResponse> getAPResponseList()
		{
			return mAPResponseList;
		}

		public ArrayList<ThemisAPRequest> getNetworkRequestList()
		{
			return mNetworkRequestList;
		}
	}


	/*
	 * OMHttpClientHelper: Wraps an OMHttpClient and callback to process the Rest API Response.
	 * Once the new ScanList is received:
	 * - posts the ThemisScanListResponseEvent event.
	 */
	private class OMHttpClientHelper implements HttpCallBack{

		/**
		 * Constant timeout that is passed straight to OMHttpClient.sendHttpRequest.
		 */
		static final int HTTP_TIMEOUT = 20;
		OMHttpClient mHttpClient	= null;

		public OMHttpClientHelper(String userAgent)
		{
			// Sets a JSON content type and turns off logging of the posted and returned data,
			// because both carry SSIDs, BSSIDs and location.
			mHttpClient = new OMHttpClient(this, userAgent);
			mHttpClient.setContentType("application/json");
			mHttpClient.setLogResponseData(false);
			mHttpClient.setLogPostData(false);
		}

		/**
		 * Left empty because the reply is read right after the synchronous send returns, in
		 * processResponse.
		 */
		@Override
		public void httpInterfaceCallback(UserRequest userReq) {}

		public OMHttpClient getHttpClient()
		{
			return mHttpClient;
		}

			public void sendHttpRequest(ArrayList<ThemisAPRequest> networkRequestList, String url, int method, String postData, boolean sync, int timeout)
			{
				// Taken before the send, so the reported HTTP time includes connection setup and
				// transfer.
				long startTime = System.currentTimeMillis();
				mHttpClient.sendHttpRequest(url, method,postData, sync, HTTP_TIMEOUT);

				//Handle procesesing of the response synchronously
				processResponse(networkRequestList, startTime);
			}

			/**
			 * Only status 200 is parsed. Any other code, including one from a failed connection,
			 * goes to the cache fallback.
			 */
			public void processResponse(ArrayList<ThemisAPRequest> networkRequestList, long startTime)
			{
				if (mHttpClient.getStatusCode() == 200)
				{
					try
					{
						processHttpResponse(networkRequestList, mHttpClient.getResponseData(), startTime);
					}
					catch (SecurityException e)
					{
						String msg = String.format("SecurityException %s", e.getMessage());
						Log.e(ThemisRestHelper.TAG, new Object[]{msg});
					}
					// Logged even when processing was cut short by a caught exception.
					Log.d(ThemisRestHelper.TAG, new Object[]{"Successfully processed response from Themis server"});
				}
				else
				{
					// The end time is taken before the cache lookup, so lookup time is not counted
					// in the HTTP time.
					long endTime = System.currentTimeMillis();
					Log.i(ThemisRestHelper.TAG, new Object[]{"Failed to get response from Themis server..., rechecking cache ", mHttpClient.getExceptionMessage()});
					answerFromCacheOrFail(startTime, endTime);
				}
			}

			/**
			 * A failed call or an answer that cannot be read: the cache is read again, its hits go
			 * out as successes and the requests left pending with code -1.
			 */
			private void answerFromCacheOrFail(long startTime, long endTime)
			{
				/* retry getting response from Themis cache for failed request.
				 * in case other request in the batch wrote the cache while the REST call is executing.
				 */
				getResponsesFromCache(mNetworksPayload);

				/* post ThemisScanListResponseEvent for successful responses from Themis Cache */
				if (mNetworksPayload.hasSuccessfulResponses())
				{
					// Example: start 1000 and end 1450 give an HttpQueryTime of 450. The event
					// goes through postEvent, so onEvent rebroadcasts it with code 200.
					ThemisScanListResponseEvent responseEvent =
						new ThemisScanListResponseEvent(
								mNetworksPayload.getSucceededAPRequestList(),
								mNetworksPayload.getSucceededResponseList(),
								mNetworksPayload.getDnsQueryTime(),
								endTime - startTime,
								startTime,
								endTime);

					ThemisRestHelper.this.postEvent(responseEvent);
				}

				// A batch can produce both events. With three pending requests and one cache hit,
				// one success event carries one request and the failure broadcast carries two.
				if (!mNetworksPayload.getPendingAPRequestList().isEmpty())
				{// broadcast OMThemisFindAPResponseEvent for failed request.
					OMThemisFindAPResponseEvent findAPResponseEvent =
						new OMThemisFindAPResponseEvent(
								mNetworksPayload.getPendingAPRequestList(),
								null,
								-1, //failure
								mNetworksPayload.getDnsQueryTime(),
								(endTime - startTime),
								startTime,
								endTime);

					EventCenter.getInstance().broadcast(findAPResponseEvent);
				}
			}

			/**
			 * A second guard. handleSuccessResponse already catches every exception itself, so
			 * this catch only logs.
			 */
			private void processHttpResponse(ArrayList<ThemisAPRequest> networkRequestList,
					String responseData, long startTime)
			{
				try
				{
					handleSuccessResponse(networkRequestList, responseData, startTime);
				}
				catch (Exception e)
				{
					Log.e(ThemisRestHelper.TAG, new Object[]{e.getMessage()});
				}
			}

			private void handleSuccessResponse(ArrayList<ThemisAPRequest> networkRequestList,
					String responseJson, long startTime)
			{
				try
				{
					// Malformed JSON throws here and leads to the fallback in the catch below.
					JSONObject jsonResponseObject = new JSONObject(responseJson);
					ArrayList<ThemisAPResponse> APsResponseList = new ArrayList<ThemisAPResponse>();

					// A missing or null "ks" defaults to use. An unknown name makes valueOf throw
					// IllegalArgumentException, which the outer catch handles as a failed call: cache
					// hits go out as successes and the other requested networks as failures.
					ThemisAPResponse.EnumKronosState usage = ThemisAPResponse.EnumKronosState.use;
					if (!jsonResponseObject.isNull("ks"))
					{
						// The name must match an enum constant exactly; valueOf is case-sensitive.
						usage = ThemisAPResponse.EnumKronosState.valueOf(jsonResponseObject.getString("ks"));
					}
					else
					{
						Log.i(ThemisRestHelper.TAG, new Object[]{"handleSuccessResponse: ks value is null"});
					}

					// "aps" is required. Without it a JSONException is thrown, and the catch below
					// answers as for a failed call.
					JSONArray jsonAPArray = jsonResponseObject.getJSONArray("aps");
					for (int iAPs = 0; iAPs < jsonAPArray.length(); iAPs++)
					{
						JSONObject apObj = jsonAPArray.getJSONObject(iAPs);
						// Every response built here is marked as coming from REST, which sets it
						// apart from cache hits that may be merged in later.
						ThemisAPResponse scannedAPResponse = new ThemisAPResponse(ThemisAPResponse.Source.REST);
						scannedAPResponse.setKronosState(usage);

						// Optional keys are read only when present and not JSON null, so the
						// ThemisAPResponse default stays in place otherwise.
						if (!apObj.isNull("pr"))
						{
							scannedAPResponse.setProfileRestricted(apObj.getInt("pr"));
						}
						else
						{
							Log.i(ThemisRestHelper.TAG, new Object[]{"handleSuccessResponse: pr value is null"});
						}

						if (!apObj.isNull("s"))
						{
							String ssid = apObj.getString("s");
							scannedAPResponse.mSSID = StringUtil.hexToAscii(ssid);
							// check if SSID is invalid
							if (StringUtil.isNullOrEmpty(scannedAPResponse.mSSID))
							{
								String msg = String.format("handleSuccessResponse: Invalid ssid value in response : %s", ssid);
								Log.e(ThemisRestHelper.TAG, new Object[]{msg});
							}
						}
						else
						{
							Log.i(ThemisRestHelper.TAG, new Object[]{"handleSuccessResponse: ssid value is null"});
						}

						if (!apObj.isNull("mss")) {
							int minSigStrength = apObj.getInt("mss");
							scannedAPResponse.mMinSignalStrength = minSigStrength;
						}
						else
						{
							Log.i(ThemisRestHelper.TAG, new Object[]{"handleSuccessResponse: min Signal Strength value is null"});
						}
						if (!apObj.isNull("mob")) {
							scannedAPResponse.setIsMobile(apObj.getBoolean("mob"));
						}
						else
						{
							Log.i(ThemisRestHelper.TAG, new Object[]{"handleSuccessResponse: isMobile/Moving flag is null"});
						}

						// add BSSIDs for log
						JSONArray jsonBSSIDArray = apObj.getJSONArray("b");
						int bssidCount = jsonBSSIDArray.length();
						// Stays 0 for the summary log when the as array is absent.
						int networksCount = 0;
						for (int iBSSID = 0; iBSSID < jsonBSSIDArray.length(); iBSSID++)
						{
							String bssid = jsonBSSIDArray.getString(iBSSID);
							scannedAPResponse.mBSSIDList.add(bssid);
						}

						// the networks array is optional in the response
						if (!apObj.isNull("as"))
						{
							JSONArray jsonNetworksArray = apObj.getJSONArray("as");
							networksCount = jsonNetworksArray.length();
							for (int iNetworks = 0; iNetworks < networksCount; iNetworks++)
							{
								ThemisNetworksResponse networksResponse = new ThemisNetworksResponse();
								JSONObject networksObj = jsonNetworksArray.getJSONObject(iNetworks);
								String type = null;
								if (!networksObj.isNull("t"))
								{
									type = networksObj.getString("t");
									networksResponse.mType = type;
								}
								else
								{
									Log.i(ThemisRestHelper.TAG, new Object[]{"handleSuccessResponse: type value is null"});
								}
								// The -1 values exist only for the log line; the response object
								// is left at its own default when a key is absent.
								int predictedSuccess = -1;
								if (!networksObj.isNull("ps"))
								{
									predictedSuccess = networksObj.getInt("ps");
									networksResponse.setPredictedSuccess(predictedSuccess);
								}
								else
								{
									Log.i(ThemisRestHelper.TAG, new Object[]{"handleSuccessResponse: predictedSuccess value is null"});
								}
								int probe = -1;
								if (!networksObj.isNull("pb"))
								{
									probe = networksObj.getInt("pb");
									networksResponse.mProbe = probe;
								}
								else
								{
									Log.i(ThemisRestHelper.TAG, new Object[]{"handleSuccessResponse: probe value is null"});
								}
								scannedAPResponse.getThemisNetworksResponse().add(networksResponse);

								String msg = String.format("SSID=%s(%s), BSSID count=%s, network=%s, type=%s, predictedSuccess=%s, probe=%s",
										scannedAPResponse.mSSID, StringUtil.asciiToHex(scannedAPResponse.mSSID),
										bssidCount,		iNetworks+1, type, predictedSuccess, probe);
								Log.i(ThemisRestHelper.TAG, new Object[]{msg});
							}
						}

						// Errors inside setQoE are caught there, so a bad qoe block never fails
						// the whole reply.
						setQoE(apObj, scannedAPResponse);

						String bssids = getBssidsLogString(scannedAPResponse.mBSSIDList);
						String msg = String.format("SSID=%s(%s), BSSID Count=%s, Bssids = %s, networks count=%s, mss=%s, canUse=%s, pr=%s, isMobile=%s",
								scannedAPResponse.mSSID,StringUtil.asciiToHex(scannedAPResponse.mSSID), bssidCount, bssids, networksCount, scannedAPResponse.mMinSignalStrength, scannedAPResponse.canUse(),
								scannedAPResponse.getProfileRestricted(), scannedAPResponse.isMobile());
						Log.i(ThemisRestHelper.TAG, new Object[]{msg});

						msg = String.format("qoe uploadSpeed=%s, downloadSpeed=%s, latency=%s, packetLoss=%s",
								scannedAPResponse.qoe.getUploadSpeed(), scannedAPResponse.qoe.getDownloadSpeed(),
								scannedAPResponse.qoe.getLatency(), scannedAPResponse.qoe.getPacketLoss());
						Log.i(ThemisRestHelper.TAG, new Object[]{msg});

						APsResponseList.add(scannedAPResponse);
					}

					if (!jsonResponseObject.isNull("dncs"))
					{
						// The do-not-call seconds are stored in preferences under a fixed key. A
						// missing dncs leaves the stored value unchanged.
						int doNotCallSecs = jsonResponseObject.getInt("dncs");
						ApplicationPrefs.getInstance(sContext).setThemisDncs("ThemisRestAPQueryDncs", doNotCallSecs);
					}
					else
					{
						Log.i(ThemisRestHelper.TAG, new Object[]{"handleSuccessResponse: doNotCallSecs value is null"});
					}

					// add networks & responses already found in Themis cache
					if (mNetworksPayload.hasSuccessfulResponses())
					{
						// Cache hits found before the call are appended after the REST results, so
						// one event reports both.
						networkRequestList.addAll(mNetworksPayload.getSucceededAPRequestList());
						APsResponseList.addAll(mNetworksPayload.getSucceededResponseList());
					}

					/* post the processed response as the ThemisScanListResponseEvent */
					long KronosStartTime = startTime;
					// Example: DNS time 30, query start 900, HTTP start 1000 and end 1400 give
					// StartTime 900 and HttpQueryTime 400.
					if (mNetworksPayload.getDnsQueryTime() > 0)
						KronosStartTime = mNetworksPayload.getQueryStartTime();
					long endTime = System.currentTimeMillis();

					ThemisScanListResponseEvent responseEvent = new ThemisScanListResponseEvent(
							networkRequestList, APsResponseList, mNetworksPayload.getDnsQueryTime(),
							endTime - startTime, KronosStartTime, endTime);

					ThemisRestHelper.this.postEvent(responseEvent);
				}
				catch (Exception e)
				{
					// Any failure during parsing, including a bad ks name or a missing aps or b,
					// ends in the same cache-or-fail handling as a non-200 status, with the end
					// time taken now.
					Log.e(ThemisRestHelper.TAG, new Object[]{e.getMessage()});
					answerFromCacheOrFail(startTime, System.currentTimeMillis());
				}

				// Cleared after both the success path and the fallback in this method.
				mNetworksPayload = null;
			}

			private void setQoE(JSONObject apObj, ThemisAPResponse scannedAPResponse)
			{
				if (!apObj.isNull("qoe"))
				{

					// One JSONException, such as a non-numeric value, skips the remaining qoe
					// fields but keeps the ones already set.
					try
					{
						JSONObject qoeJson = apObj.getJSONObject("qoe");
						if (qoeJson != null) {
							if (!qoeJson.isNull("up")) {
								long uploadSpeed = qoeJson.getLong("up");
								scannedAPResponse.qoe.setUploadSpeed(uploadSpeed);
							} else {
								Log.i(ThemisRestHelper.TAG,
									new Object[]{"handleSuccessResponse: upload speed value is null"});
							}
							if (!qoeJson.isNull("ds")) {
								long downloadSpeed = qoeJson.getLong("ds");
								scannedAPResponse.qoe.setDownloadSpeed(downloadSpeed);
							} else {
								Log.i(ThemisRestHelper.TAG,
									new Object[]{"handleSuccessResponse: probe download speed is null"});
							}

							if (!qoeJson.isNull("l")) {
								int latency = qoeJson.getInt("l");
								scannedAPResponse.qoe.setLatency(latency);
							} else {
								Log.i(ThemisRestHelper.TAG,
									new Object[]{"handleSuccessResponse: latency value is null"});
							}

							if (!qoeJson.isNull("pl")) {
								int packetLoss = qoeJson.getInt("pl");
								scannedAPResponse.qoe.setPacketLoss(packetLoss);
							} else {
								Log.i(ThemisRestHelper.TAG,
									new Object[]{"handleSuccessResponse: packet loss value is null"});
							}
						}
					} catch (JSONException e)
					{
						Log.e(ThemisRestHelper.TAG, new Object[]{e.getMessage()});
					}
				}
				else
				{
					Log.i(ThemisRestHelper.TAG, new Object[]{"handleSuccessResponse: qoe value is null"});
				}
			}
	}
	//End of OMHttpClientHelper class

	private void getResponsesFromCache(ThemisNetworksPayload networksPayload)
	{
		// Changes the payload in place: each cache hit moves from the pending list to the two
		// succeeded lists, which stay index-paired.
		final ArrayList<ThemisAPRequest> pendingAPRequestList		= networksPayload.getPendingAPRequestList();
		final ArrayList<ThemisAPRequest> succededRequestList		= networksPayload.getSucceededAPRequestList();
		final ArrayList<ThemisAPResponse> succeededResponse			= networksPayload.getSucceededResponseList();

		/* iterate backwards so that removing an entry from the pending list
		 * does not skip any remaining entry.
		 */
		int pendingRequestListSize = pendingAPRequestList.size();

		// Example: with pending [A,B,C] and a hit on B, C is checked first, then B is removed to
		// leave [A,C], and A at index 0 is still checked.
		for (int i = pendingRequestListSize - 1; i >= 0; i--)
		{
			final ThemisAPRequest req = pendingAPRequestList.get(i);
			String ssid = req.mSsid;
			// A network is looked up by SSID. If no network is found, the request stays pending.
			OMNetwork omNetwork = NetworkService.getInstance(sContext).getOMNetwork(ssid);
			if (omNetwork != null)
			{
				// A null result leaves the request pending, and it is then reported as a failure
				// by answerFromCacheOrFail.
				final ThemisAPResponse cachedResponse = mThemisHandler.getCachedResponse(omNetwork, true);
				if (cachedResponse != null)
				{
					succededRequestList.add(req);
					succeededResponse.add(cachedResponse);
					pendingAPRequestList.remove(i);
				}
			}
		}
	}
}
