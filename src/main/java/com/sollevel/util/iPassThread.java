package com.sollevel.util;

/**
 * Thread wrapper offering the standard Thread constructors
 */
public class iPassThread extends Thread
{
	/**
	 * Same constructors as Thread.
	 */
	public iPassThread(Runnable r)
	{
		super(r);
	}

	public iPassThread(Runnable r, String threadName)
	{
		super(r, threadName);
	}

	public iPassThread(String name)
	{
		super(name);
	}

}
