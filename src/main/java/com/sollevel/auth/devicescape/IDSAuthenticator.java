package com.sollevel.auth.devicescape;

import com.sollevel.auth.IAuthenticator;
import com.sollevel.conn.wlan.WiFiNetwork;

public interface IDSAuthenticator extends IAuthenticator
{
	void setNetworkTCAcceptance();

	String getNetworkTC(WiFiNetwork network);
}
