package com.sollevel.conn.states;

import com.sollevel.cmpolicy.CMPolicyManager;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.events.DisconnectDoneEvent;
import com.sollevel.conn.events.WalledGardenEvent;
import com.sollevel.conn.payload.AssociationFailedPayload;
import com.sollevel.conn.payload.LoginResultPayload;
import com.sollevel.conn.payload.PreAuthActionPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.jsonlog.connection.Log;

/**
 * An attempt failed: the failure is reported, the network's configuration removed where allowed
 * (else the link is dropped) and the machine goes back to idle. A login error for which the
 * network's policy asks for an am-I-on test goes to the walled garden instead.
 */
public class ConnectionFailedState extends ConnState
{
	public ConnectionFailedState(ConnectionManagerSM owner)
	{
		super("ConnectionFailedState", owner);
	}

	@Override
	public void onEnter()
	{
		EnumConnectionStatus status = EnumConnectionStatus.LOGIN_FAILED;
		int code = 0;
		if (getPayload() instanceof AssociationFailedPayload)
		{
			switch (((AssociationFailedPayload) getPayload()).getReason())
			{
			case FAILED_TO_OBTAIN_IP:
				status = EnumConnectionStatus.IP_CONFIG_FAILED;
				break;
			case WIFI_KEY_INVALID:
				status = EnumConnectionStatus.WIFI_KEY_INVALID;
				break;
			case ASSOCIATION_FAILED:
				status = EnumConnectionStatus.ASSOCIATION_FAILED;
				break;
			default:
				break;
			}
		}
		else if (getPayload() instanceof LoginResultPayload)
		{
			code = ((LoginResultPayload) getPayload()).getLoginResult();
		}
		else if (getPayload() instanceof PreAuthActionPayload)
		{
			code = ((PreAuthActionPayload) getPayload()).getStatusCode();
		}
		WiFiNetwork network = wifiNetwork();
		broadcast(status, code, null);
		if (network == null)
		{
			post(new DisconnectDoneEvent(mode(), network()));
			return;
		}
		if (getAccumulator() != null)
			Log.collectLog(network.getSSID(), network.getBSSID(), getAccumulator(), status, network.isIpassIdentifiedNetwork(), code);
		if (getPayload() instanceof LoginResultPayload && CMPolicyManager.getInstance().isAmIonRequired(network.mSsid, code))
		{
			post(new WalledGardenEvent(false, mode(), network));
			return;
		}
		if (cm().removeNetworkConfigAllowed(network))
			cm().getWifiSM().removeNetwork(network);
		else
			cm().getWifiSM().disconnect();
		post(new DisconnectDoneEvent(mode(), network));
	}
}
