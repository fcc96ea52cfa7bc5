package com.sollevel.uicallbacks;

import com.sollevel.cmpolicy.RoamingAlertPolicy;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;

/**
 * Lets the host app take over a connection before it starts; true = the app handles it. A connection to a
 * roaming network first gets the roaming alert; the answer goes on through proceed.
 */
public interface ICMPolicyAlertCallback
{
	boolean handlePreConnectEvent(WiFiNetwork network);

	void showRoamingAlert(WiFiNetwork network, EnumConnectionMode mode, RoamingAlertPolicy.IProceedConnectionCallback proceed);
}
