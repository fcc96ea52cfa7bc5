// STAND-IN for the hotspot-login SDK's session reporter (see Hotspot.java): logs the session end,
// reports to no server.
package com.devicescape.hotspot.core;

import android.content.Context;

public class HotspotSessionReporter {

    private final boolean mUserEnded;

    public HotspotSessionReporter(Context context, boolean userEnded) {
        mUserEnded = userEnded;
    }

    public void sessionEnded() {
        Hotspot.hotspotLog("HotspotSessionReporter", "session ended" + (mUserEnded ? " by the user" : ""));
    }
}
