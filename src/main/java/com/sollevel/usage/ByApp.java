/*
 * Holds one app's transmitted and received byte counts for a date, adding the app name, package
 * name and process id to the date, tx and rx values kept by DataUsage; the copy constructor
 * rebuilds all six values from another instance.
 */
package com.sollevel.usage;

import java.io.Serializable;

public class ByApp extends DataUsage implements Serializable
{
	private String mAppName;
	private String mPackageName;
	private int mPid;

	public ByApp(String date, String appName, String packageName, int pid, long bytesTx, long bytesRx)
	{
		super(date, bytesTx, bytesRx);
		
		mAppName = appName;
		mPackageName = packageName;
		mPid = pid;
	}
	
	public ByApp(ByApp byApp)
	{
		super(byApp.getDate(), byApp.getBytesTx(), byApp.getBytesRx());
		
		mAppName = byApp.mAppName;
		mPackageName = byApp.mPackageName;
		mPid = byApp.mPid;
	}
	
	/**
	 * Joins name and pid, e.g. "mail:1234"; the package name is left out, so two entries sharing
	 * name and pid get equal keys.
	 */
	public String getKey()
	{
		return mAppName + ":" + Integer.toString(mPid);
	}
	
	public String getAppName()
	{
		return mAppName;
	}

	public String getPackageName()
	{
		return mPackageName;
	}
	
	public int getPid()
	{
		return mPid;
	}

	@Override
	public String toString()
	{
		return String.format("%s:%s:%d tx=%d rx=%d", mAppName, mPackageName, mPid, getBytesTx(), getBytesRx());
	}
}
