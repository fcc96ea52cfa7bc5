package com.sollevel.events;

import com.sollevel.auth.AuthNotification;

/** A result reported by an authenticator. */
public class OMAuthenticatorEvent extends OMEvent {

    private final AuthNotification mAuthNotification;

    public OMAuthenticatorEvent(AuthNotification notification) {
        mAuthNotification = notification;
    }

    public AuthNotification getAuthNotification() {
        return mAuthNotification;
    }
}
