package com.sollevel.constants;

/**
 * Network the process is bound to for its traffic.
 */
public enum EnumTransportNetwork {
    NONE, TRANSPORT_NETWORK_WIFI, TRANSPORT_NETWORK_CELLULAR
}
