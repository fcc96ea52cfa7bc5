package com.sollevel.constants;

/**
 * The network a transport request asks the system for.
 */
public enum EnumTransportNetwork {
    NONE,
    TRANSPORT_NETWORK_WIFI,
    TRANSPORT_NETWORK_CELLULAR
}
