package com.fendatro.smartconnect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SMCUsageTrackerTest {

    @Test
    public void stateFollowsTheUsageStatsGrantAndPhoneStatePermission() {
        Application app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        SMCUsageTracker tracker = new SMCUsageTracker();

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_DEFAULT);
        assertEquals(EnumUsageTrackingState.USAGE_PERMISSION_REQUIRED, tracker.getUsageTrackingState(app));

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(EnumUsageTrackingState.PHONE_STATE_PERMISSION_REQUIRED, tracker.getUsageTrackingState(app));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(EnumUsageTrackingState.ENABLED, tracker.getUsageTrackingState(app));
    }
}
