package com.sollevel.events;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of every event that EventCenter broadcasts. Events are delivered to the receivers subscribed
 * for their class.
 */
public class OMEvent implements Parcelable {

    public OMEvent() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }
}
