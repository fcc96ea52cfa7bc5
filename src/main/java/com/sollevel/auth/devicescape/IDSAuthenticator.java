package com.sollevel.auth.devicescape;

import com.sollevel.auth.IAuthenticator;

public interface IDSAuthenticator extends IAuthenticator
{
	void setNetworkTCAcceptance();
}
