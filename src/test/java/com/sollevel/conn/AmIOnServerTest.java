package com.sollevel.conn;

import org.junit.After;

import amion.AmIOnServer;

/** Base of the tests that run the am-I-on stand-in: stops it after each test. */
abstract class AmIOnServerTest
{
	AmIOnServer mServer;

	@After
	public void stopServer()
	{
		if (mServer != null)
			mServer.stop();
	}
}
