package com.sollevel.auth.gis;

import com.sollevel.auth.IAuthenticator;

public interface ICaptchaAuthenticator extends IAuthenticator
{
	void resetCaptchaTimeOut();
}
