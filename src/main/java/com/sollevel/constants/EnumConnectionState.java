package com.sollevel.constants;

/**
 * State of a network connection as the OS reports it.
 */
public enum EnumConnectionState {
    DISCONNECTED, CONNECTING, CONNECTED, ONLINE
}
