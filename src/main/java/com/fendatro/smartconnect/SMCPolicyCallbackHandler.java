package com.fendatro.smartconnect;

import android.content.Context;

import com.sollevel.cmpolicy.RoamingAlertPolicy;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.uicallbacks.ICMPolicyAlertCallback;

/**
 * The SDK's answer to the connection policies' alerts: the SDK shows no alert of its own, so every
 * connection the policies let through goes ahead, and the host's connection to a roaming network too.
 */
class SMCPolicyCallbackHandler implements ICMPolicyAlertCallback
{
	SMCPolicyCallbackHandler(Context context)
	{
	}

	@Override
	public boolean handlePreConnectEvent(WiFiNetwork network)
	{
		return false;
	}

	@Override
	public void showRoamingAlert(WiFiNetwork network, EnumConnectionMode mode, RoamingAlertPolicy.IProceedConnectionCallback proceed)
	{
		proceed.proceedConnect(network, mode);
	}
}
