package com.sollevel.conn.states;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.events.PreAmIonEvent;
import com.sollevel.conn.events.TestAmIOnEvent;
import com.sollevel.conn.events.WifiTransportRequestEvent;
import com.sollevel.conn.payload.IPAcquiredPayload;
import com.sollevel.conn.wlan.OMDhcpInfo;
import com.sollevel.conn.wlan.OMWifiInfo;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.Config;
import com.sollevel.data.InflightUrlMap;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.StringUtil;

/**
 * The link has an address: a network with a service-status page is checked there first;
 * otherwise the Wi-Fi transport is requested (API 21+) or the am-I-on test starts. The time, the
 * DHCP lease ("DHCPInfo") and the link's speed and frequency go into the attempt's accumulator.
 */
public class IPAcquiredState extends ConnState
{
	public IPAcquiredState(ConnectionManagerSM owner)
	{
		super("IPAcquiredState", owner);
	}

	@Override
	public void onEnter()
	{
		OMAccumulator acc = getAccumulator();
		acc.addLeafAccumulator(new OMLeafAccumulator("dhcpAcquiredMillis", Long.toString(System.currentTimeMillis())));
		OMDhcpInfo dhcp = ((IPAcquiredPayload) getPayload()).getDhcpInfo();
		OMAccumulator dhcpInfo = new OMAccumulator("DHCPInfo");
		dhcpInfo.addLeafAccumulator(new OMLeafAccumulator("DNS1", StringUtil.ipAddressToString(dhcp.dns1)));
		dhcpInfo.addLeafAccumulator(new OMLeafAccumulator("DNS2", StringUtil.ipAddressToString(dhcp.dns2)));
		dhcpInfo.addLeafAccumulator(new OMLeafAccumulator("Gateway", StringUtil.ipAddressToString(dhcp.gateway)));
		dhcpInfo.addLeafAccumulator(new OMLeafAccumulator("NIC", StringUtil.ipAddressToString(dhcp.ipAddress)));
		acc.addAccumulator(dhcpInfo);
		OMWifiInfo link = cm().getWifiConnectionInfo();
		acc.addLeafAccumulator(new OMLeafAccumulator("linkSpeed", link.getLinkSpeed() + "Mbps"));
		acc.addLeafAccumulator(new OMLeafAccumulator("frequency", link.getFrequency() + "MHz"));
		broadcast(EnumConnectionStatus.RECEIVED_IP, 0, null);
		InflightUrlMap map = ((IPAcquiredPayload) getPayload()).getInflightUrlMap();
		if (map != null && map.getServiceStatusUrl() != null)
			post(new PreAmIonEvent(mode(), wifiNetwork(), map));
		else if (DeviceInfo.getAndroidSdkVersion() >= 21)
			post(new WifiTransportRequestEvent(getPayload()));
		else
			post(new TestAmIOnEvent(Config.getInstance(cm().getAppContext()).getAmIOnList(), mode(), wifiNetwork(), false));
	}
}
