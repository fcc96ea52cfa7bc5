package com.fendatro.smartconnect.connection;

/**
 * Where the host app keeps Wi-Fi network configurations, handed down to the Wi-Fi layer.
 */
public interface ISMCNetworkConfigStore
{
}
