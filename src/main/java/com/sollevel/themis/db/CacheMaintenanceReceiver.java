package com.sollevel.themis.db;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sollevel.themis.ThemisHandler;

/**
 * Runs the Themis cache maintenance (expired rows out) when the daily maintenance alarm fires.
 * The alarm names this class, so the manifest's instance receives it and runs the maintenance of
 * the ThemisHandler whose cache was made last.
 */
public class CacheMaintenanceReceiver extends BroadcastReceiver {

    private static ThemisHandler sThemisHandler;

    public CacheMaintenanceReceiver() {
    }

    public CacheMaintenanceReceiver(ThemisHandler themisHandler) {
        sThemisHandler = themisHandler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (sThemisHandler != null) {
            sThemisHandler.performCacheMaintenance();
        }
    }
}
