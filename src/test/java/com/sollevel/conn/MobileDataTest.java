package com.sollevel.conn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.fendatro.smartconnect.connection.SMCConnectionManager;
import com.fendatro.smartconnect.connection.SMCMobileNetwork;
import com.fendatro.smartconnect.connection.SMCNetwork;
import com.fendatro.smartconnect.connection.SMCStatusCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The mobile data connection is followed from the OS's connectivity changes.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileDataTest
{
	private static void mobile(Context ctx, NetworkInfo.State state)
	{
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, state);
		shadowOf(cm).setActiveNetworkInfo(state == NetworkInfo.State.CONNECTED ? info : null);
		Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
		ctx.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mobileDataLostAndBackIsReportedWithTheMobileNetwork() throws Exception
	{
		ConnectFlow flow = new ConnectFlow("http://unused.invalid/").startAsHost();
		final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
		flow.smc.setConnectionStateListener(new SMCConnectionManager.ISMCConnectionListener()
		{
			@Override
			public void onConnectionStatusChanged(int state, int code, SMCNetwork network, int mode)
			{
				reports.add(state + (network instanceof SMCMobileNetwork ? " mobile" : " " + network));
			}
		});
		mobile(flow.ctx, NetworkInfo.State.DISCONNECTED);
		for (int i = 0; i < 300 && !reports.contains(SMCStatusCode.ConnectionStatusCode.DISCONNECTED + " mobile"); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(reports.toString(), reports.contains(SMCStatusCode.ConnectionStatusCode.DISCONNECTED + " mobile"));
		for (int i = 0; i < 300 && !flow.cm.isIdle(); i++)
			Thread.sleep(10);
		assertTrue(flow.cm.isIdle());

		reports.clear();
		mobile(flow.ctx, NetworkInfo.State.CONNECTED);
		for (int i = 0; i < 300 && !reports.contains(SMCStatusCode.ConnectionStatusCode.CONNECTED + " mobile"); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(reports.toString(), reports.contains(SMCStatusCode.ConnectionStatusCode.CONNECTED + " mobile"));
		assertTrue(flow.cm.isMdsConnected());
	}
}
