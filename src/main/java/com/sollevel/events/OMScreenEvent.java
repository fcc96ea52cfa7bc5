/*
 * Event recording whether the screen is on, which can be written to and rebuilt from an Android
 * Parcel; CREATOR uses the Parcel constructor, which reads back the single int that writeToParcel
 * writes.
 */
package com.sollevel.events;

import android.os.Parcel;
import android.os.Parcelable;

public class OMScreenEvent extends OMEvent {

    public static final Parcelable.Creator<OMScreenEvent> CREATOR =
            new Parcelable.Creator<OMScreenEvent>() {
        // create an instance of OMScreenEvent from a parcel
        public OMScreenEvent createFromParcel(Parcel in) {
            return new OMScreenEvent(in);
        }

        // create an array of OMScreenEvent
        public OMScreenEvent[] newArray(int size) {
            return new OMScreenEvent[size];
        }
    };

    private boolean mIsScreenOn;

    public OMScreenEvent(boolean onOff) {
        mIsScreenOn = onOff;
    }

    public OMScreenEvent(Parcel source) {
        // Only 1 reads as on; 0 or any other int gives off.
        mIsScreenOn = (source.readInt() == 1) ? true : false;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt((mIsScreenOn) ? 1 : 0);
    }

    public boolean isScreenOn() {
        return mIsScreenOn;
    }

}
