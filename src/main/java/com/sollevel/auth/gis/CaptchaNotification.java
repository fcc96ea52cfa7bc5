package com.sollevel.auth.gis;

/**
 * A captcha the gateway asks the user to solve during login.
 */
public class CaptchaNotification extends GisAuthNotification
{
	public CaptchaNotification(int responseCode)
	{
		super(responseCode);
	}
}
