/*
 * Shutdown event with no state, made Parcelable so it can be passed through a Parcel; CREATOR
 * builds each instance through the Parcel constructor.
 */
package com.sollevel.events;

import android.os.Parcel;
import android.os.Parcelable;

public class OMShutdownEvent extends OMEvent implements Parcelable {

    public static final Parcelable.Creator<OMShutdownEvent> CREATOR =
            new Parcelable.Creator<OMShutdownEvent>() {
        public OMShutdownEvent createFromParcel(Parcel in) {
            return new OMShutdownEvent(in);
        }

        public OMShutdownEvent[] newArray(int size) {
            return new OMShutdownEvent[size];
        }
    };

    public OMShutdownEvent() {

    }

    /**
     * Reads nothing from the parcel, since the event carries no fields.
     */
    public OMShutdownEvent(Parcel in) {

    }
}
