package com.sollevel.auth.gis;

import com.sollevel.auth.AuthNotification;

/**
 * Result of a gateway (GIS) login, with the URL the gateway redirected to.
 */
public class GisAuthNotification extends AuthNotification
{
	private String mRedirectionUrl;

	public GisAuthNotification(int responseCode)
	{
		super(responseCode);
	}

	public GisAuthNotification(int responseCode, String redirectionUrl)
	{
		super(responseCode);
		mRedirectionUrl = redirectionUrl;
	}

	public String getRedirectionUrl()
	{
		return mRedirectionUrl;
	}
}
