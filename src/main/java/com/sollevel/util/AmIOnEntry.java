package com.sollevel.util;

/**
 * One am-I-on URL and the text its page holds when the internet is really reached (empty: the
 * page answers 204 No Content).
 */
public class AmIOnEntry
{
	private final String mUrl;
	private final String mResponse;

	public AmIOnEntry(String url, String response)
	{
		mUrl = url;
		mResponse = response;
	}

	public String getUrl()
	{
		return mUrl;
	}

	public String getResponse()
	{
		return mResponse;
	}

	@Override
	public String toString()
	{
		return mUrl;
	}
}
