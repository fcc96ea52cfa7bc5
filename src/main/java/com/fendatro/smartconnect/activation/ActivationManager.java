/*
 * Activates the app against a provisioning server: it posts device, product, SDK, credential and
 * DS registration data as JSON, downloads the resources the server lists, and stores the result. A
 * caller gets the shared instance and calls one of the activate overloads with a handler, which
 * creates a fresh ActivationStateMachine and posts a start event carrying either a token or a
 * credential. The request state sends the POST and parses the reply into ActivationResponse; on
 * SUCCESS it posts a download event. The download state fetches each listed resource, hands the
 * result to ProvisionManager and posts a done event. The done state saves the returned principal,
 * DS registration flag and client id, and the caller learns of progress and failure only through
 * integer codes posted to its handler.
 */
package com.fendatro.smartconnect.activation;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.Key;
import com.fendatro.smartconnect.credential.SMCCredential;
import com.sollevel.R;
import com.sollevel.auth.devicescape.DSRegData;
import com.sollevel.auth.devicescape.DSRegistrar;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.ResourceDownloader;
import com.sollevel.data.UserPref;
import com.sollevel.statemachine.AbstractState;
import com.sollevel.statemachine.OMPayload;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.update.ProvisionManager;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;
import com.sollevel.util.iPassFile;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.IllegalFormatException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the handler and state machine of the current activation; both are replaced on every
 * activate call, so only the most recent caller's handler receives status codes.
 */
class ActivationManager {
	
	/**
	 * Picks which payload field carries the user's input: TOKEN fills the token and CREDENTIAL
	 * fills the credential, leaving the other null.
	 */
	enum ActivationRequestType {TOKEN, CREDENTIAL};
	/**
	 * Header name and value that both buildPostRequest overloads attach to every activation POST.
	 */
	private static final String X_OM_ACA_KEY = "X-OM-ACA-Key";
	private static final String X_OM_ACA_KEY_VAL = "YOUR_ACA_KEY";
	/**
	 * Assigned by activate before any event is posted; postMessage sends to it, so it must be set
	 * before any state is entered.
	 */
	private Handler mStatusHandler;
	private final Context mAppContext;
	/**
	 * Lazily created shared instance, returned by every getInstance call after the first.
	 */
	private static ActivationManager mInstance = null;
	private ActivationStateMachine mStateMachine;
	private ProvisionManager mProvisionManager;
	private UserPref mUserPref;
	private ApplicationPrefs mApplicationPref;
	private static String TAG = "OM.ActivationManager";
	/**
	 * Shared by all requests; each buildPostRequest call builds a new request factory on top of
	 * it.
	 */
	private static final HttpTransport HTTP_TRANSPORT = new NetHttpTransport();
	private static final JsonFactory JSON_FACTORY = new JacksonFactory();

	/**
	 * Keeps the context given to the first getInstance call for the life of the instance and looks
	 * up the three preference and provisioning singletons once.
	 */
	private ActivationManager(Context context) {
		mAppContext = context;
		mProvisionManager = ProvisionManager.getInstance(mAppContext);
		mUserPref = UserPref.getInstance(mAppContext);
		mApplicationPref =  ApplicationPrefs.getInstance(mAppContext);
	}

	/**
	 * Only the first call uses its context; later calls return the existing instance and ignore
	 * the argument.
	 */
	public static ActivationManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ActivationManager(context);
		}
		return mInstance;
	}
	
	/**
	 * Wraps the code and optional object in a new Message and queues it on the handler from
	 * activate; the states post 1, 2 and 4 as they advance, and -1 or -2 on their failure paths,
	 * with -2 carrying an exception message or server status string.
	 */
	private void postMessage(int msgCode, Object msgObj) {
		Message msg = new Message();
		msg.what = msgCode;
		msg.obj = msgObj;
		mStatusHandler.sendMessage(msg);
	}

	/**
	 * Builds the deviceInfo section; a JSONException is only logged, so the caller may receive a
	 * partly filled object instead of an error.
	 */
	private JSONObject getDeviceInfo(String id, String manufacturer, String model, String serialNumber){
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("guid", id);
			jsonData.put("manufacturer", manufacturer);
			jsonData.put("model", model);
			jsonData.put("serialNumber", serialNumber);

		} catch (JSONException e) {
			Log.e(TAG, "Error in getDeviceInfo:" + e.getMessage());
		}
		return jsonData;
	}

	/**
	 * Builds the credentialsInfo section. With a domain, userName becomes user@domain, so user
	 * "u1" with domain "d1" gives "u1@d1"; without one it is the bare name. prefix is added only
	 * when non-empty. A null credential (the token flow) yields empty userName, password and
	 * prefix, and token is always written last.
	 */
	private JSONObject getCredentialsInfo(SMCCredential smcCredential, String token) {
		JSONObject jsonData = new JSONObject();
		try {
			if(smcCredential != null){
				if(!StringUtil.isNullOrEmpty(smcCredential.getDomain())){
					jsonData.put("userName", smcCredential.getUserName() + "@" + smcCredential.getDomain());
				}
				else{
					jsonData.put("userName", smcCredential.getUserName());
				}
				jsonData.put("password", smcCredential.getPassword());
				if(!StringUtil.isNullOrEmpty(smcCredential.getPrefix())){
					jsonData.put("prefix", smcCredential.getPrefix());
				}
			}else{
				jsonData.put("userName","");
				jsonData.put("password","");
				jsonData.put("prefix","");
			}
			jsonData.put("token", token);
		}catch (JSONException e) {
			Log.e(TAG, "Error in getCredentialsInfo:" + e.getMessage());
		}
		return jsonData;
	}

	/**
	 * Builds the productInfo section; productClass is the same fixed value for both activation
	 * types.
	 */
	private JSONObject getProductInfo(String locale, String platform, String name, String version){
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("locale", locale);
			jsonData.put("platform", platform);
			jsonData.put("name", name);
			jsonData.put("version", version);
			jsonData.put("productClass", "OPEN_MOBILE");

		} catch (JSONException e) {
			Log.e(TAG, "Error in getProductInfo:" + e.getMessage());
		}
		return jsonData;
	}

	/**
	 * Builds the dsRequest section from the decoded DS registration fields, any of which may be
	 * null when registration data was unavailable or failed to decode.
	 */
	private JSONObject getDSRequest(String type,String encKey,String uuid, String sig, String ccode){
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("type", type);
			jsonData.put("encKey", encKey);
			jsonData.put("uuid", uuid);
			jsonData.put("sig", sig);
			jsonData.put("countryCode", ccode);

		} catch (JSONException e) {
			Log.e(TAG, "Error in getDSRequest"+e.getMessage());
		}
		return jsonData;
	}

	/**
	 * Builds the sdkInfo section; activationType is "email" for credential requests and "token"
	 * for token requests.
	 */
	private JSONObject getSDKInfo(String key, String appId, String activationType){
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("key", key);
			jsonData.put("appId", appId);
			jsonData.put("activationType", activationType);

		} catch (JSONException e) {
			Log.e(TAG, "Error in getSDKInfo:" + e.getMessage());
		}
		return jsonData;
	}

	/**
	 * Each send helper wraps its arguments in the matching event and posts it to the machine
	 * created by the latest activate call; the event's class selects the transition.
	 */
	private void sendActivationRequestStartEvent(ActivationRequestType requestType, String url, String token) {
		ActivationRequestStartEvent requestEvent =  new ActivationRequestStartEvent(requestType, url, token);
		mStateMachine.postEvent(requestEvent);
	}

	private void sendActivationRequestStartEvent(ActivationRequestType requestType, String url, SMCCredential smcCredential) {
		ActivationRequestStartEvent requestEvent =  new ActivationRequestStartEvent(requestType, url, smcCredential);
		mStateMachine.postEvent(requestEvent);
	}
	
	/**
	 * Posted by ResponseDownloadState once ProvisionManager reports SUCCESS, moving the machine
	 * into RequestDoneState.
	 */
	private void sendActivationDoneEvent(ActivationResponse actResponse) {
		ActivationRequestDoneEvent activationRequestDoneEvent = new ActivationRequestDoneEvent(actResponse);
		mStateMachine.postEvent(activationRequestDoneEvent);
	}
	
	/**
	 * Posted by ActivationRequestProgressState only when the server status is SUCCESS.
	 */
	private void sendActivationResponseDownloadEvent(ResponseDownloadType downloadType, ActivationResponse actResponse ) {
		ResponseDownloadEvent aRDownloadEvent = new ResponseDownloadEvent(downloadType, actResponse);
		mStateMachine.postEvent(aRDownloadEvent);
	}


	/**
	 * Starts a token activation; mStatusHandler must be assigned before the event is posted
	 * because the first state entered posts to it.
	 */
	public void activate(String url, String token, Handler handler) {
		Log.i(TAG, "starting token activate");
		mStatusHandler = handler;
		mStateMachine = new ActivationStateMachine(mAppContext, TAG);
		sendActivationRequestStartEvent(ActivationRequestType.TOKEN, url, token);
	}

	/**
	 * Starts a credential activation in the same way, with a fresh state machine replacing any
	 * earlier one.
	 */
	public void activate(String url, SMCCredential smcCredential, Handler handler) {
		Log.i(TAG, "starting credential activate");
		mStatusHandler = handler;
		mStateMachine = new ActivationStateMachine(mAppContext, TAG);
		sendActivationRequestStartEvent(ActivationRequestType.CREDENTIAL, url, smcCredential);
	}

	/**
	 * Relies on the JsonObjectParser installed by buildPostRequest's initializer; a body that
	 * cannot be mapped to ActivationResponse raises IOException, which the request state turns
	 * into a -2 message.
	 */
	public ActivationResponse parseResponse(HttpResponse response) throws IOException {
		Log.i(TAG, "Response " + response.toString());
		ActivationResponse activationResponse = response.parseAs(ActivationResponse.class);
		return activationResponse;
	}

	/**
	 * State machine driving the activation request, the resource download and the completion.
	 */
	public class ActivationStateMachine extends StateMachine {
		private IdleState mIdleState;
		private ActivationRequestProgressState mRequestProgressState;
		private RequestDoneState mRequestDoneState;
		private ExitState mExitState;
		private ResponseDownloadState mResponseDownlodState;
		
		/**
		 * start is called at construction, so the machine is started before activate posts its
		 * start event.
		 */
		public ActivationStateMachine(Context context, String tag) {
			super(context, "ActivationStateMachine", tag);
			super.start();
		}
		
		/**
		 * Each entry maps an event class to a from-state and a to-state; an event arriving in any
		 * other state has no transition listed here.
		 */
		@Override
		protected void initializeTransitionTable() {
			addTransition(ActivationRequestStartEvent.class, mIdleState, mRequestProgressState);
			addTransition(ResponseDownloadEvent.class, mRequestProgressState, mResponseDownlodState);
			addTransition(ActivationRequestDoneEvent.class, mResponseDownlodState, mRequestDoneState);
		}

		@Override
		protected void createStates() {
			mIdleState = new IdleState(this);
			mRequestProgressState = new ActivationRequestProgressState(this);
			mResponseDownlodState =  new ResponseDownloadState(this);
			mRequestDoneState = new RequestDoneState(this);
			mExitState = new ExitState(this);
		}

		@Override
		public AbstractState getInitialState() {
			return mIdleState;
		}

		@Override
		public AbstractState getFinalState() {
			return mExitState;
		}

		/**
		 * Dispatches by exact class equality, so a subclass of these events is not matched;
		 * unknown event classes return false.
		 */
		@Override
		protected boolean onEvent(StateMachineEvent evt) {
			boolean handled = false;
			Class<? extends StateMachineEvent> evtClass = evt.getClass();
			if (evtClass.equals(ActivationRequestStartEvent.class)) {
				handled = onActivationRequestStart();
			} else if (evtClass.equals(ResponseDownloadEvent.class)) {
				handled = onResponseDownloadEvent();
			} else if (evtClass.equals(ActivationRequestDoneEvent.class)) {
				handled = onRequestDone();
			}

			return handled;
		}
	
		/**
		 * These handlers do no work of their own and only acknowledge the event; the real work
		 * happens in each state's onEnter.
		 */
		private boolean onActivationRequestStart() {
			return true;
		}
		
		private boolean onResponseDownloadEvent() {
			return true;
		}
		
		private boolean onRequestDone() {
			return true;
		}
	}


	/**
	 * The two constructors mirror the two activate overloads and place the matching payload in
	 * mPayload for the entered state to read.
	 */
	class ActivationRequestStartEvent extends StateMachineEvent {
		public ActivationRequestStartEvent(ActivationRequestType requestType, String url, String token) {
			super("ActivationRequestStartEvent");
			mPayload = new ActivationRequestEventPayload(requestType, url, token);
		}

		public ActivationRequestStartEvent(ActivationRequestType requestType, String url, SMCCredential smcCredential) {
			super("ActivationRequestStartEvent");
			mPayload = new ActivationRequestEventPayload(requestType, url, smcCredential);
		}
	}
	
	/**
	 * Carries the request type, the target URL and exactly one of token or credential; states
	 * check its type with instanceof before casting.
	 */
	class ActivationRequestEventPayload extends OMPayload {
		// type of the activation request
		private ActivationRequestType mRequestType;
		// authentication token to send to the server
		private String mToken;
		// provision Url to which request is sent
		private String mUrl;
		private SMCCredential mCredential;
		
		public ActivationRequestEventPayload(ActivationRequestType requestType,
				String url, String token) {
			this.mRequestType = requestType;
			this.mToken = token;
			this.mUrl = url;
		}

		public ActivationRequestEventPayload(ActivationRequestType requestType,
											 String url, SMCCredential smcCredential) {
			this.mRequestType = requestType;
			this.mCredential = smcCredential;
			this.mUrl = url;
		}
		
		public ActivationRequestType getActivationType() {
			return this.mRequestType;
		}
		
		public String getToken() {
			return this.mToken;
		}
		
		public SMCCredential getCredential() {
			return this.mCredential;
		}
		
		public String getUrl() {
			return this.mUrl;
		}
	}

	/**
	 * Only ACTIVATION is processed by ResponseDownloadState; UPDATE falls into its default branch
	 * and does nothing.
	 */
	enum ResponseDownloadType {
		ACTIVATION,
		UPDATE
	}
	
	class ResponseDownloadEvent extends StateMachineEvent {
		public ResponseDownloadEvent(ResponseDownloadType downloadType, ActivationResponse actResponse) {
			super("ResponseDownloadEvent");
			mPayload = new ResponseDownloadEventPayload(downloadType, actResponse);
		}
	}
	
	/**
	 * The event name string differs from the class name, but onEvent and the transition table
	 * dispatch by class, not by this name.
	 */
	class ActivationRequestDoneEvent extends StateMachineEvent {
		public ActivationRequestDoneEvent(ActivationResponse actResponse) {
			super("RequestDoneEvent");
			mPayload = new ActivationRequestDoneEventPayload(actResponse);
		}
	}
	
	
	/**
	 * Carries the download type and the parsed response from the request state to the download
	 * state.
	 */
	class ResponseDownloadEventPayload extends OMPayload {
		private ResponseDownloadType mDownloadType;
		private ActivationResponse mActivationResponse;

		public ResponseDownloadEventPayload(ResponseDownloadType downloadType, ActivationResponse actResponse) {
			this.mDownloadType = downloadType;
			this.mActivationResponse = actResponse;
		}
		
		public ResponseDownloadType getResponseDownloadType() {
			return this.mDownloadType;
		}
		
		public ActivationResponse getActivationResponse() {
			return this.mActivationResponse;
		}
	}
	
	/**
	 * Carries the final response from the download state to RequestDoneState.
	 */
	class ActivationRequestDoneEventPayload extends OMPayload {
		private ActivationResponse mActivationResponse;
		
		public ActivationRequestDoneEventPayload(ActivationResponse actResponse) {
			this.mActivationResponse = actResponse;
		}
		
		public ActivationResponse getActivationResponse() {
			return this.mActivationResponse;
		}
		
	}
	
	/**
	 * Common base for all five states; it adds no behaviour beyond passing the name and owning
	 * machine to AbstractState.
	 */
	class BaseActivationState extends AbstractState {
		public BaseActivationState(String name, StateMachine owner) {
			super(name, owner);
		}
	}
	
	
	/**
	 * Initial state; it has no entry work and is left only on an ActivationRequestStartEvent.
	 */
	class IdleState extends BaseActivationState {
		public IdleState(StateMachine owner) {
			super("IdleState", owner);
		}
	}
	
	/**
	 * Performs the network request on entry: builds the POST body for the payload's type, sends
	 * it, parses the reply and either advances to download or posts -2.
	 */
	class ActivationRequestProgressState extends BaseActivationState {
		public ActivationRequestProgressState(StateMachine owner) {
			super("ActivationRequestProgressState", owner);
		}
		
		@Override
		public void onEnter() {
			super.onEnter();
			Log.i(TAG, "ActivationRequestProgressState.onEnter");
			// Posted before any network work, so the handler sees code 1 even when the request
			// then fails.
			postMessage(1, null);
			OMPayload payload = super.getPayload();
			
			// A missing or differently typed payload makes onEnter do nothing further, leaving the
			// machine in this state.
			if (payload != null && payload instanceof ActivationRequestEventPayload) {
				ActivationRequestEventPayload requestEventPayload = (ActivationRequestEventPayload) payload;
				ActivationRequestType requestType = requestEventPayload.getActivationType();
				ActivationResponse activationResponse = null;
				switch(requestType) {
					case TOKEN:
						String requestUrl = requestEventPayload.getUrl();
						String token = requestEventPayload.getToken();
						JSONObject jsonObject = getTokenPostParams(token);
						try {
							// google-http-client throws an IOException subclass for non-success
							// HTTP statuses by default, so a rejected request ends up in this
							// catch as well as connection errors.
							HttpResponse response = buildPostRequest(requestUrl, jsonObject.toString());
							if (response != null) {
								activationResponse = parseResponse(response);
							}
						} catch (IOException ex) {
							Log.e(TAG, "IOException in token activation:", ex.getMessage());
							postMessage(-2, ex.getMessage());
							return;
						} catch (IllegalFormatException ex) {
							Log.e(TAG, "IllegalFormatException in token activation:", ex.getMessage());
							postMessage(-2, ex.getMessage());
							return;
						}
						break;
					case CREDENTIAL:
						String credentialUrl = requestEventPayload.getUrl();
						SMCCredential smcCredential = requestEventPayload.getCredential();
						JSONObject postParams = getCredentialPostParams(smcCredential);
						try {
							HttpResponse response = buildPostRequest(credentialUrl, postParams.toString());
							if (response != null) {
								activationResponse = parseResponse(response);
							}
						} catch (IOException ex) {
							Log.e(TAG, "IOException in Credential activation:", ex.getMessage());
							postMessage(-2, ex.getMessage());
							return;
						} catch (IllegalFormatException ex) {
							Log.e(TAG, "IllegalFormatException in token activation:", ex.getMessage());
							postMessage(-2, ex.getMessage());
							return;
						}
						break;
				}
				// The comparison is exact and case-sensitive, so a status of "success" is treated
				// as a failure and posted as -2 with that text.
				if (activationResponse != null && activationResponse.getStatus().equals("SUCCESS")) {
					sendActivationResponseDownloadEvent(ResponseDownloadType.ACTIVATION, activationResponse);
				} else {
					String status;
					if (activationResponse != null) {
						status = activationResponse.getStatus();
					} else {
						// Used when no response was parsed, so the handler always receives a
						// non-null status string with -2.
						status = "UNKNOWN_ERROR";
					}
					Log.e(TAG, "Activation failed because of " + status);
					postMessage(-2, status);
				}	
			} 
		}
		
		@Override
		public void onExit() {
			super.onExit();
		}
		
		/**
		 * Assembles the five sections credentialsInfo, deviceInfo, productInfo, sdkInfo and
		 * dsRequest into one JSON body; a JSONException is logged and the sections added so far
		 * are returned.
		 */
		private JSONObject getPostData(String deviceId, String Key, String appId,
		 							   String locale,String platform,String productName,
									   String productversion,String manufacturer, String model,
		 							   String serialNumber, String activationType, SMCCredential smcCredential, String token,
									   String dsType, String dsEncKey, String dsUuid, String dsSig, String dsCcode) {
			JSONObject jsonData = new JSONObject();

			try{
				jsonData.put("credentialsInfo", getCredentialsInfo(smcCredential, token));
				jsonData.put("deviceInfo", getDeviceInfo(deviceId, manufacturer, model, serialNumber));
				jsonData.put("productInfo", getProductInfo(locale, platform, productName, productversion));
				jsonData.put("sdkInfo", getSDKInfo(Key, appId, activationType));
				jsonData.put("dsRequest", getDSRequest(dsType, dsEncKey, dsUuid, dsSig, dsCcode));
			}
			 catch (JSONException e){
				Log.e(TAG, "Error in getPostData: ", e.getMessage());
			}
			return jsonData;
		}

		/**
		 * Gathers SDK key, package name, default locale, product strings and device identifiers,
		 * then builds the credential body with an empty token.
		 */
		private JSONObject getCredentialPostParams(SMCCredential smcCredential) {
			JSONObject jsonData;
			String Key = mApplicationPref.getSDKKey();
			String appId = mAppContext.getPackageName();
			String locale = java.util.Locale.getDefault().toString();
			String platform = "Android";
			String productName = mAppContext.getString(R.string.entity_name);
			String productversion = mAppContext.getString(R.string.ipass_internal_version_number);
			String deviceId = DeviceInfo.getSecuredDeviceId(mAppContext);
			String manufacturer = StringUtil.XmlEscape(android.os.Build.MANUFACTURER);
			String model = StringUtil.XmlEscape(android.os.Build.MODEL);
			String serialNumber = android.os.Build.SERIAL;
			// Left null unless DS registration data is available and decodes cleanly.
			String dsType = null, dsEncKey = null ,dsUuid = null, dsSig = null, dsCcode = null;

			DSRegData  regData = getDsRegData();
			if(regData != null){
				try{
					// Fields are decoded one after another, so an exception part way leaves the
					// later ones null; if the signature fails to decode, type, encKey and uuid are
					// set while sig and countryCode stay null.
					dsType = URLDecoder.decode(regData.mType,"UTF-8");
					dsEncKey = URLDecoder.decode(regData.mEnckey,"UTF-8");
					dsUuid = URLDecoder.decode(regData.muuid,"UTF-8");
					dsSig = URLDecoder.decode(regData.mSig,"UTF-8");
					dsCcode = URLDecoder.decode(regData.mCountryCode,"UTF-8");

				}catch (Exception e){
					Log.e(TAG, e.getMessage());
				}
			}
			// Selects the sdkInfo activationType; the credential is sent while token is passed as
			// an empty string.
			String activationType = "email";
			jsonData = getPostData(deviceId, Key, appId, locale, platform, productName,
									 productversion, manufacturer, model, serialNumber, activationType, smcCredential,
									 "",  dsType,  dsEncKey,  dsUuid,  dsSig,  dsCcode);
			return jsonData;
		}

		/**
		 * Same gathering as getCredentialPostParams, but with a null credential (so credential
		 * fields are sent empty) and the caller's token.
		 */
		private JSONObject getTokenPostParams(String token) {
			JSONObject jsonData;
			String Key = mApplicationPref.getSDKKey();
			String appId = mAppContext.getPackageName();
			String locale = java.util.Locale.getDefault().toString();
			String platform = "Android";
			String productName = mAppContext.getString(R.string.entity_name);
			String productversion = mAppContext.getString(R.string.ipass_internal_version_number);
			String deviceId = DeviceInfo.getSecuredDeviceId(mAppContext);
			String manufacturer = StringUtil.XmlEscape(android.os.Build.MANUFACTURER);
			String model = StringUtil.XmlEscape(android.os.Build.MODEL);
			String serialNumber = android.os.Build.SERIAL;

			String dsType = null, dsEncKey = null ,dsUuid = null, dsSig = null, dsCcode = null;

			DSRegData  regData = getDsRegData();
			if(regData != null){
				try{
					dsType = URLDecoder.decode(regData.mType,"UTF-8");
					dsEncKey = URLDecoder.decode(regData.mEnckey,"UTF-8");
					dsUuid = URLDecoder.decode(regData.muuid,"UTF-8");
					dsSig = URLDecoder.decode(regData.mSig,"UTF-8");
					dsCcode = URLDecoder.decode(regData.mCountryCode,"UTF-8");

				}catch (Exception e){
					Log.e(TAG, e.getMessage());
				}
			}
			// Selects the sdkInfo activationType for token activation.
			String activationType = "token";
			jsonData = getPostData(deviceId, Key, appId, locale, platform, productName,
					productversion, manufacturer, model, serialNumber, activationType, null,
					token,  dsType,  dsEncKey,  dsUuid,  dsSig,  dsCcode);
			return jsonData;
		}


		/**
		 * Returns null when DSRegistrar throws for any reason, so both body builders must handle a
		 * null result by sending null DS fields.
		 */
		private DSRegData getDsRegData(){
			DSRegData ret = null;
			try{
				DSRegistrar dsReg = new DSRegistrar(mAppContext);
				Log.d(TAG,"Getting DSReg data start...");
				ret = dsReg.getDSRegData("","" );
				Log.d(TAG,"DSReg data End...");

			}catch (Exception e){
				Log.e(TAG,e.getMessage());
				ret = null;
			}
			return ret;
		}

		/**
		 * Sends postData as an application/json body; the installed JsonObjectParser is what lets
		 * parseResponse map the reply.
		 */
		private HttpResponse buildPostRequest(String requestUrl, String postData) throws IOException {
			HttpRequestFactory requestFactory =
					HTTP_TRANSPORT.createRequestFactory(new HttpRequestInitializer() {
						@Override
						public void initialize(HttpRequest request) throws IOException {
							request.setParser(new JsonObjectParser(JSON_FACTORY));
						}
					});
			HttpResponse response = null;
			HttpRequest request = requestFactory.buildPostRequest(new GenericUrl(requestUrl), 
					ByteArrayContent.fromString("application/json", postData));
			HttpHeaders headers = new HttpHeaders();
			// setHeaders replaces the request's header object, so the content type here comes from
			// the ByteArrayContent rather than from these headers.
			headers.set(X_OM_ACA_KEY, X_OM_ACA_KEY_VAL);
			request.setHeaders(headers);
			if (request != null)
				response = request.execute();
			return response;
		
		}

		/**
		 * Variant that serialises a JSONObject through JsonHttpContent and sets the content type
		 * explicitly, because the headers replace the request's defaults.
		 */
		private HttpResponse buildPostRequest(String requestUrl, JSONObject postData) throws IOException {
			HttpRequestFactory requestFactory =
					HTTP_TRANSPORT.createRequestFactory(new HttpRequestInitializer() {
						@Override
						public void initialize(HttpRequest request) throws IOException {
							request.setParser(new JsonObjectParser(JSON_FACTORY));
						}
					});
			HttpResponse response = null;
			HttpContent content = new JsonHttpContent(new JacksonFactory(), postData);
			HttpRequest request = requestFactory.buildPostRequest(new GenericUrl(requestUrl),
					content);
			HttpHeaders headers = new HttpHeaders();
			headers.set(X_OM_ACA_KEY, X_OM_ACA_KEY_VAL);
			headers.setContentType("application/json");
			request.setHeaders(headers);
			if (request != null)
				response = request.execute();
			return response;
		}

	}
	
	
	/**
	 * Downloads the resources listed in the activation response into the Profile_update directory,
	 * then asks ProvisionManager to process them.
	 */
	class ResponseDownloadState extends BaseActivationState {
		public ResponseDownloadState(StateMachine owner) {
			super("ResponseDownloadState", owner);
		}
		
		@Override
		public void onEnter() {
			super.onEnter();
			Log.i(TAG, "ActivationResponseDownloadState.onEnter");
			// Posted on entry, before any download or cleanup is attempted.
			postMessage(2, null);
			OMPayload payload = super.getPayload();
			if (payload != null && payload instanceof ResponseDownloadEventPayload) {
				ResponseDownloadEventPayload downloadEventPayload =  (ResponseDownloadEventPayload)payload;
				// getDir creates the app-private Profile_update directory if it does not exist;
				// ResourceDownloader is given the same directory name.
				iPassFile file = new iPassFile(mAppContext.getDir("Profile_update", 0).toString());
				ResponseDownloadType downloadType = downloadEventPayload.getResponseDownloadType();
				switch(downloadType) {
				case ACTIVATION:
					boolean bDirectory = false;
					boolean bPolicy = false;
					boolean bProfile = false;
					//  get the Job Data for activation
					ActivationResponse activationResponse = downloadEventPayload.getActivationResponse();
					Profile profile = activationResponse.getProfile();
					JobData jobData = profile.getJobData();
					List<Resource> resourceList = jobData.getResources();
					ResourceDownloader resourceDownloader = new ResourceDownloader(mAppContext, "Profile_update");
					// A null or empty resource list skips cleanup and download, yet still calls
					// processDownloadedData with all three flags false.
					if (resourceList != null && resourceList.size() >= 1) {
						try{
							// clean up the Profile_update directory
							Log.i(TAG, "Cleaning Profile_update directory");
							// The directory is deleted and recreated, so files from an earlier
							// activation cannot mix with the new downloads.
							file.delete();
							file.mkdirs();
						} catch (Exception e) {
							Log.e(TAG, e.getMessage());
							postMessage(-1, null);
							// This break leaves the switch, so neither processing nor the done
							// event happens after a cleanup failure.
							break;
						}
						boolean downloadFailed = false;
						for (Resource resource : resourceList) {
							// Flags are set by exact name match before downloading; a resource
							// with any other name is still downloaded but sets no flag.
							if (resource.getName().equals("Directory")) {
								bDirectory = true;
							} else if (resource.getName().equals("Policy")) {
								bPolicy = true;
							} else if (resource.getName().equals("Profile")) {
								bProfile = true;
							}
							// Spaces in the URL are replaced before downloading, so "a b.zip" is
							// requested as "a%20b.zip".
							if (!resourceDownloader.downloadToInternalMemory(resource.getUrl().replace(" ", "%20"))) {
								Log.e(TAG, String.format("download failed %s", resource.getUrl()));
								postMessage(-1, null);
								downloadFailed = true;
								break;
							} else {
								// Only the exact string "true" triggers extraction, which runs
								// right after that resource's download and before the next one.
								if (resource.getCompressed().equals("true")) {
									if (!resourceDownloader.deCompressResource()) {
										Log.e(TAG, "Error while extracting the zip file");
										postMessage(-1, null);
										downloadFailed = true;
										break;
									}
								}
							}
						}
						// a failed download or extraction ends the activation here
						if (downloadFailed) {
							break;
						}
					}
					// store the downloaded data in database
					if (mProvisionManager.processDownloadedData(bDirectory, bPolicy, bProfile,
							false) == ProvisionManager.ProvisionResult.SUCCESS) {
						sendActivationDoneEvent(activationResponse);
					} else {
						Log.e(TAG, "Error while processing the downloaded data in database");
						postMessage(-1, null);
					}
				break;
				default:
					break;
				}
			}
		}
		
		@Override
		public void onExit() {
			super.onExit();
		}
	}

	/**
	 * Persists what the server returned once all resources were stored, then marks the app
	 * activated.
	 */
	class RequestDoneState extends BaseActivationState {
		public RequestDoneState(StateMachine owner) {
			super("RequestDoneState", owner);
		}
		
		@Override
		public void onEnter() {
			super.onEnter();
			Log.i(TAG, "RequestDoneState.onEnter");
			OMPayload payload = super.getPayload();
			if (payload != null && payload instanceof ActivationRequestDoneEventPayload) {
				ActivationRequestDoneEventPayload downloadEventPayload =  (ActivationRequestDoneEventPayload)payload;
				ActivationResponse activationResponse = downloadEventPayload.getActivationResponse();
				Principal principal = activationResponse.getPrincipal();
				ClientInfo clientInfo = activationResponse.clientInfo;
				// Credentials are saved before the password and dynamic data; the dynamic values
				// may be null when the server omits them.
				mUserPref.setCredentials(principal.getPrefix(), principal.getUserName(), principal.getDomain(), true);
				mUserPref.setPassword(principal.getPassword());
				if(principal.getCredType()!=null) {
					Log.i(TAG,"principal.CredType :"+principal.getCredType());
				}
				mUserPref.setDynamicCredData(principal.getCredType(),principal.getActivationEmail(),principal.getSecret(),principal.getAuthToken());
				DSRegisterResponse dsRegistrationResponse = activationResponse.getDSRegisterResponse();
				if (dsRegistrationResponse != null) {
					Log.i(TAG,"DSStatus : ",dsRegistrationResponse.getStatus(),"DSErrorcode : ",dsRegistrationResponse.getErrCode());
				}
				DSRegistrar dsReg = new DSRegistrar(mAppContext);
				// Registration is recorded as done only when a DS response exists and its status
				// equals "OK" ignoring case, so "ok" counts while a missing response records
				// false.
				if(dsRegistrationResponse != null && dsRegistrationResponse.getStatus().compareToIgnoreCase("OK") == 0 ) {
					dsReg.setDSRegistered(true);
				}else {
					dsReg.setDSRegistered(false);
				}

				Log.i(TAG, "Client DialerId " +clientInfo.getDialerId());
				ApplicationPrefs.setClientID(mAppContext, clientInfo.getDialerId());
				// Stored after the credentials and client id, followed by the final code 4 to the
				// handler.
				mApplicationPref.setActivatedState(2);
				postMessage(4, null);
			}
		}
		
		@Override
		public void onExit() {
			super.onExit();
		}
	}

	/**
	 * Top-level reply parsed by google-http-client; as a GenericJson it also keeps any keys not
	 * declared here in its map.
	 */
	public static class ActivationResponse extends GenericJson {
		
		@Key("status")
		private String status;
		@Key("profile")
		private Profile profile;
		@Key("principal")
		private Principal principal;
		@Key("clientInfo")
		private ClientInfo clientInfo;
		@Key("dsRegisterResponse")
		private DSRegisterResponse dsRegisterResponse;


		public Profile getProfile() {
			return profile;
		}
		public ClientInfo getClientInfo() {
			return clientInfo;
		}
		public DSRegisterResponse getDSRegisterResponse() {
			return dsRegisterResponse;
		}

		public String getStatus() {
			return status;
		}
		public Principal getPrincipal() {
			return principal;
		}
	}

	/**
	 * Note the lowercase "jobdata" key in the JSON, mapped onto the jobData field.
	 */
	public static class Profile {
		@Key("profileId")
		private String profileId;
		@Key("customerId")
		private String customerId;
		@Key("pin")
		private String pin;
		@Key("profileVersion")
		private String profileVersion;
		@Key("jobdata")
		private JobData jobData;
		
		public String getProfileId() {
			return profileId;
		}
		public String getCustomerId() {
			return customerId;
		}
		public String getPin() {
			return pin;
		}
		public String getProfileVersion() {
			return profileVersion;
		}
		public JobData getJobData() {
			return jobData;
		}
	}
	
	/**
	 * Holds the resource list that ResponseDownloadState iterates; the other fields are parsed but
	 * not read by the download code.
	 */
	public static class JobData {
		@Key("date")
		private String date;
		@Key("initiatedBy")
		private String initiatedBy;
		@Key("id")
		private String id;
		@Key("service")
		private String service;
		@Key("statusRequired")
		private String statusRequired;
		@Key("resources")
		private List<Resource> resources;
		
		public String getDate() {
			return date;
		}
		public String getInitiatedBy() {
			return initiatedBy;
		}
		
		public String getID() {
			return id;
		}

		public String getService() {
			return service;
		}
		public String getStatusRequired() {
			return statusRequired;
		}
		public List<Resource> getResources() {
			return resources;
		}
	}
	
	/**
	 * Every field is kept as a string, which is why compressed is compared against the text
	 * "true".
	 */
	public static class Resource {
		@Key("url")
		private String url;
		@Key("name")
		private String name;
		@Key("direction")
		private String direction;
		@Key("encrypted")
		private String encrypted;
		@Key("signed")
		private String signed;
		@Key("compressed")
		private String compressed;

		public String getCompressed() {
			return compressed;
		}
		public String getDirection() {
			return direction;
		}
		public String getEncrypted() {
			return encrypted;
		}
		public String getName() {
			return name;
		}
		public String getSigned() {
			return signed;
		}
		public String getUrl() {
			return url;
		}

	}

	/**
	 * errCode is a primitive int, so it stays 0 when the server omits it.
	 */
	public static class DSRegisterResponse {

		@Key("status")
		private String status;
		@Key("errCode")
		private int errCode;
		@Key("errMsg")
		private String errMsg;

		public String getStatus() {
			return status;
		}

		public int getErrCode() {
			return errCode;
		}

		public String getErrMsg() {
			return errMsg;
		}

	}

	/**
	 * dialerId is stored as the client id by RequestDoneState.
	 */
	public static class ClientInfo {

		@Key("dialerId")
		private String dialerId;

		public String getDialerId(){
			return dialerId;
		}
	}
	
	/**
	 * Credential and dynamic data that RequestDoneState writes into UserPref; any field absent
	 * from the JSON stays null.
	 */
	public static class Principal {
		@Key("userName")
		private String userName;
		@Key("password")
		private String password;
		@Key("secret")
		private String secret;
		@Key("authToken")
		private String authToken;
		@Key("domain")
		private String domain;
		@Key("prefix")
		private String prefix;
		@Key("credType")
		private String credType;
		@Key("activationEmail")
		private String activationEmail;

		public String getUserName() {
	    	return userName;
	    }
		public String getPassword() {
			return password;
		}
		public String getSecret() {
			return secret;
		}
		public String getAuthToken() {
			return authToken;
		}
		public String getDomain() {return domain;}
		public String getPrefix() {
			return prefix;
		}
		public String getCredType() {return credType; }
		public String getActivationEmail() {return activationEmail;}
	}

} // End of the ActivationManager class
