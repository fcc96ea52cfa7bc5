package com.fendatro.smartconnect;

import android.content.Context;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.uicallbacks.ICMPolicyAlertCallback;

/**
 * The SDK's answer to the connection policies' alerts: the SDK shows no alert of its own, so every
 * connection the policies let through goes ahead.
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
}
