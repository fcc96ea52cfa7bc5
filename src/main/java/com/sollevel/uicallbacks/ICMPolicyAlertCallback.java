package com.sollevel.uicallbacks;

import com.sollevel.conn.wlan.WiFiNetwork;

/**
 * Lets the host app take over a connection before it starts; true = the app handles it.
 */
public interface ICMPolicyAlertCallback
{
	boolean handlePreConnectEvent(WiFiNetwork network);
}
