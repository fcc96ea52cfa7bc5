package com.fendatro.smartconnect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.sollevel.conn.ConnectFlow;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.data.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

/** An app upgrade extracts the bundled client configuration again and keeps the activated profile. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest extends ActivationServerTest
{
	@Test
	public void upgradeKeepsTheActivatedProfileSettings() throws Exception
	{
		ConnectFlow flow = new ConnectFlow("");
		SolleVel.initialize("test-sdk-key", flow.ctx);
		assertEquals(1, ApplicationPrefs.getInstance(flow.ctx).getStoredAppVersionCode());
		activate("TKN-4711-DEMO");

		// the upgraded app (version 2) starts in a new process
		PackageInfo info = flow.ctx.getPackageManager().getPackageInfo(flow.ctx.getPackageName(), 0);
		info.versionCode = 2;
		shadowOf(flow.ctx.getPackageManager()).installPackage(info);
		Field initialized = SolleVel.class.getDeclaredField("mIsInitialized");
		initialized.setAccessible(true);
		initialized.set(null, false);
		SolleVel.initialize("test-sdk-key", flow.ctx);

		assertEquals(2, ApplicationPrefs.getInstance(flow.ctx).getStoredAppVersionCode());
		Config config = Config.getInstance(flow.ctx);
		assertEquals(List.of("GlobalCMPolicy.XML"), config.getPolicyFilesList());
		assertEquals("1", config.getProfileVersion());
	}
}
