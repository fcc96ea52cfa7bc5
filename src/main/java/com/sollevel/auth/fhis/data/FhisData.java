package com.sollevel.auth.fhis.data;

/**
 * The FHIS login data of a directory record (raw JSON text).
 */
public class FhisData
{
	private final String mJson;

	public FhisData(String json)
	{
		mJson = json;
	}

	@Override
	public String toString()
	{
		return mJson;
	}
}
