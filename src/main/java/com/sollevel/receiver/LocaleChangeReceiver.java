package com.sollevel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMLocaleEvent;

/**
 * Passes the system's language change on to the SDK as an OMLocaleEvent.
 */
public class LocaleChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction()))
            EventCenter.getInstance().broadcast(new OMLocaleEvent());
    }
}
