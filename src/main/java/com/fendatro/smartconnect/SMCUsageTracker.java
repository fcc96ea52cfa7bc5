package com.fendatro.smartconnect;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.PermissionChecker;

import com.sollevel.util.DeviceInfo;
import com.sollevel.util.Util;

@SuppressLint("NewApi")
public class SMCUsageTracker {
    /**
     * On N and above, the usage-stats grant is checked first, so with both missing the result is
     * USAGE_PERMISSION_REQUIRED. Older versions always report ENABLED.
     */
    public EnumUsageTrackingState getUsageTrackingState(Context context) {
        if (DeviceInfo.getAndroidSdkVersion() >= android.os.Build.VERSION_CODES.N) {
            return !hasNetworkStatsPermission(context) ?
                    EnumUsageTrackingState.USAGE_PERMISSION_REQUIRED :
                    !hasPhoneStatePermission(context) ?
                    EnumUsageTrackingState.PHONE_STATE_PERMISSION_REQUIRED :
                            EnumUsageTrackingState.ENABLED;
        } else {
            return EnumUsageTrackingState.ENABLED;
        }
    }

    public boolean hasNetworkStatsPermission (Context context)
    {
        boolean hasPermission = true;

        if (DeviceInfo.getAndroidSdkVersion() >= android.os.Build.VERSION_CODES.N) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow("android:get_usage_stats",
                    android.os.Process.myUid(), context.getPackageName());

            // Any mode other than MODE_ALLOWED, including MODE_DEFAULT, counts as not granted.
            if (mode != AppOpsManager.MODE_ALLOWED) {
                hasPermission = false;
            }
        }

        return hasPermission;
    }

    public boolean hasPhoneStatePermission(Context context) {
        boolean hasPermission = true;

        // Picks the check by the app's target SDK, not by the device's version.
        boolean isAndroid23Above = Util.getTargetVersion(context) >= android.os.Build.VERSION_CODES.M;

        if (isAndroid23Above) {

            int permissionCheck = context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            hasPermission = (permissionCheck == PackageManager.PERMISSION_GRANTED);

        } else {

            int permissionCheck = PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
            hasPermission = (permissionCheck == PackageManager.PERMISSION_GRANTED);

        }

        return hasPermission;
    }
}
