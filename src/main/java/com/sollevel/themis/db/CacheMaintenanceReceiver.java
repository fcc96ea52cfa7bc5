package com.sollevel.themis.db;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sollevel.themis.ThemisHandler;

/**
 * Runs the Themis cache maintenance (expired rows out) when the daily maintenance alarm fires.
 */
public class CacheMaintenanceReceiver extends BroadcastReceiver {

    private final ThemisHandler mThemisHandler;

    public CacheMaintenanceReceiver(ThemisHandler themisHandler) {
        mThemisHandler = themisHandler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mThemisHandler.performCacheMaintenance();
    }
}
