package com.sollevel.auth.devicescape;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.cytaren.ds.OMDSHotspot;
import com.devicescape.hotspot.core.SSID;
import com.sollevel.auth.AuthNotification;
import com.sollevel.conn.amion.TestAmIOn;
import com.sollevel.conn.payload.LoginPayload;
import com.sollevel.conn.wlan.WiFiNetwork;

import java.nio.charset.StandardCharsets;

/**
 * Login to a Devicescape (DS) network through the hotspot SDK wrapper OMDSHotspot: the SDK logs in
 * at the network the OS has joined (17000 plus its code: 50, or 255 when it has none to log in to).
 * The SDK does not report how its login went, so a login counts once the am-I-on test gets through,
 * else it failed (17100). Logout, the network's T&C and their acceptance go to the SDK.
 */
public class DSAuthenticator implements IDSAuthenticator
{
	private final Context mContext;

	public DSAuthenticator(Context context)
	{
		mContext = context;
	}

	private WifiManager wifiManager()
	{
		return (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	}

	@Override
	public AuthNotification login(LoginPayload payload, IAuthListener listener)
	{
		OMDSHotspot hotspot = new DSRegistrar(mContext).hotspot();
		if (!hotspot.isHotSpotInitialized())
			return new AuthNotification(17000 + OMDSHotspot.DS_CONNECT_ERROR);
		int code = 17000 + hotspot.hotspotLogin(wifiManager());
		if (code == 17000 + OMDSHotspot.DS_CONNECT_OK
				&& TestAmIOn.test(payload.getAmIOnList(), null) != TestAmIOn.INTERNET_STATUS.CONNECTED)
			code = 17000 + OMDSHotspot.DS_CONNECT_LOGIN_FAILED;
		return new AuthNotification(code);
	}

	@Override
	public void logout()
	{
		OMDSHotspot hotspot = new DSRegistrar(mContext).hotspot();
		if (hotspot.isHotSpotInitialized())
			hotspot.hotspotDisconnect();
	}

	@Override
	public void setNetworkTCAcceptance()
	{
		OMDSHotspot hotspot = new DSRegistrar(mContext).hotspot();
		WifiInfo info = wifiManager().getConnectionInfo();
		if (hotspot.isHotSpotInitialized() && info != null)
			hotspot._acceptTC(new SSID(info));
	}

	@Override
	public String getNetworkTC(WiFiNetwork network)
	{
		OMDSHotspot hotspot = new DSRegistrar(mContext).hotspot();
		return hotspot.isHotSpotInitialized() ? hotspot.hotspotGetTC(network.mSsid.getBytes(StandardCharsets.UTF_8), network.getBSSID()) : null;
	}
}
