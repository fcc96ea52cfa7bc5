package com.sollevel.conn.states;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.auth.AuthNotification;
import com.sollevel.auth.IAuthenticator;
import com.sollevel.auth.devicescape.DSRegistrar;
import com.sollevel.auth.gis.CaptchaNotification;
import com.sollevel.conn.AuthenticatorFactory;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.events.ConnectionFailedEvent;
import com.sollevel.conn.events.LoginFailedEvent;
import com.sollevel.conn.events.LoginSuccessEvent;
import com.sollevel.conn.payload.LoginPayload;
import com.sollevel.conn.payload.LoginResultPayload;
import com.sollevel.conn.util.NetworkUtil;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMAuthenticatorEvent;

/**
 * Logs in through the authenticator of the network's access type, on its own thread. Success goes
 * on to LoginSuccess; a failure the gateway answers is a connection failure with its code; no
 * authenticator, or a captcha never solved, is a failed login. The steps the authenticator reports
 * (a captcha to solve, its outcome) are broadcast as statuses; they and the result go out as
 * OMAuthenticatorEvents. Each login is an entry of the attempt's "Authentication" accumulator,
 * with its start time, session id, access procedure and, once it ends, its result, code and end time.
 */
public class LoggingInState extends ConnState implements IAuthenticator.IAuthListener
{
	public LoggingInState(ConnectionManagerSM owner)
	{
		super("LoggingInState", owner);
	}

	@Override
	public void onEnter()
	{
		broadcast(EnumConnectionStatus.LOGGING_IN, 0, null);
		final WiFiNetwork network = wifiNetwork();
		OMAccumulator login = new OMAccumulator("Login");
		login.addLeafAccumulator(new OMLeafAccumulator("loginStartTimeMillis", Long.toString(System.currentTimeMillis())));
		login.addLeafAccumulator(new OMLeafAccumulator("sessionId", cm().updateSessionId(network.getCurrentAuthRecord())));
		if (!getAccumulator().hasChildAccumulator("Authentication"))
			getAccumulator().addAccumulator(new OMAccumulator("Authentication"));
		getAccumulator().getAccumulator("Authentication").addAccumulator(login);
		login.addLeafAccumulator(new OMLeafAccumulator("accessProcedure", NetworkUtil.getAccessProcedure(network.getAccessType())));
		final IAuthenticator authenticator = AuthenticatorFactory.getAuthenticator(network.getAccessType(), cm().getAppContext());
		if (authenticator == null)
		{
			endLogin(login, 0, network.getAccessType());
			post(new LoginFailedEvent(new LoginResultPayload(0, network.getAccessType(), mode(), network)));
			return;
		}
		final LoginPayload payload = (LoginPayload) getPayload();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				AuthNotification result = authenticator.login(payload, LoggingInState.this);
				endLogin(login, result.getResponseCode(), network.getAccessType());
				LoginResultPayload loginResult = new LoginResultPayload(result.getResponseCode(), network.getAccessType(), mode(), network);
				if (result.getResponseCode() == 17050)
					post(new LoginSuccessEvent(loginResult));
				else if (result instanceof CaptchaNotification)
					post(new LoginFailedEvent(loginResult));
				else
					post(new ConnectionFailedEvent(loginResult));
				EventCenter.getInstance().broadcast(new OMAuthenticatorEvent(result));
			}
		}, "LoggingInState").start();
	}

	/**
	 * The login's entry gets its result (1 logged in, else 0), status code and end time, and for a
	 * Devicescape login the hotspot SDK's sequence number of that login.
	 */
	private void endLogin(OMAccumulator login, int code, EnumAuthenticationMethod accessType)
	{
		if (accessType == EnumAuthenticationMethod.DS)
			login.addLeafAccumulator(new OMLeafAccumulator("dsLoginSequence",
					Long.toString(new DSRegistrar(cm().getAppContext()).getLoginSequence())));
		login.addLeafAccumulator(new OMLeafAccumulator("connectionStatus", code == 17050 ? "1" : "0"));
		login.addLeafAccumulator(new OMLeafAccumulator("connectionStatusCode", Integer.toString(code)));
		login.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTimeMillis", Long.toString(System.currentTimeMillis())));
	}

	@Override
	public void onAuthStatus(EnumConnectionStatus status, AuthNotification notification)
	{
		broadcast(status, notification.getResponseCode(), null);
		EventCenter.getInstance().broadcast(new OMAuthenticatorEvent(notification));
	}
}
