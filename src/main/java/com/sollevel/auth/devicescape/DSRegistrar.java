package com.sollevel.auth.devicescape;

import android.content.Context;

import com.cytaren.ds.OMDSHotspot;
import com.sollevel.data.DsPref;

/**
 * Registration of the device with the Devicescape service, through the hotspot SDK wrapper
 * OMDSHotspot (its SDK is a stand-in in this build, see README). The activation server registers
 * the device from the strings of getDSRegData; the registration made by register itself is not
 * available, so it leaves the device unregistered.
 */
public class DSRegistrar
{
	private final Context mContext;
	/** One wrapper for the process: the hotspot SDK is initialised once, into the first instance. */
	private static OMDSHotspot sHotspot;

	public DSRegistrar(Context context)
	{
		mContext = context;
	}

	public void register(String clientId)
	{
		DsPref.getInstance(mContext).setDsRegistered(false);
	}

	OMDSHotspot hotspot()
	{
		synchronized (DSRegistrar.class)
		{
			if (sHotspot == null)
				sHotspot = new OMDSHotspot(mContext);
			// the init flag is shared by every wrapper, so this one may hold no SDK object yet
			if (sHotspot.mDSHotspot == null)
				sHotspot.reinitHotspot(mContext);
			return sHotspot;
		}
	}

	/** The registration strings of the hotspot SDK; null when it could not be initialised. */
	public DSRegData getDSRegData(String email, String password)
	{
		OMDSHotspot hotspot = hotspot();
		if (!hotspot.isHotSpotInitialized())
			return null;
		DSRegData data = new DSRegData();
		data.mType = hotspot.hotspotTypeStrEncoded();
		data.mEnckey = hotspot.hotspotEncKeyStrEncoded();
		data.muuid = hotspot.hotspotUuidEncoded();
		data.mSig = hotspot.hotspotSigEncoded();
		data.mCountryCode = hotspot.hotspotCountryCodeEncoded();
		return data;
	}

	/** The hotspot SDK's sequence number of its last login; 0 when it could not be initialised. */
	public long getLoginSequence()
	{
		OMDSHotspot hotspot = hotspot();
		return hotspot.isHotSpotInitialized() ? hotspot.hotspotGetSequence() : 0;
	}

	/** Stores the registration result and, when registered, tells the hotspot SDK. */
	public void setDSRegistered(boolean registered)
	{
		DsPref.getInstance(mContext).setDsRegistered(registered);
		if (registered)
		{
			OMDSHotspot hotspot = hotspot();
			if (hotspot.isHotSpotInitialized())
				hotspot.hotspotSetDSRegistered();
		}
	}
}
