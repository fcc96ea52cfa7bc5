package com.sollevel.update;

import android.content.Context;

import java.util.List;

/**
 * What the host of provisioning is told, and asked, while the client configuration changes.
 */
public interface IProvisionMangerCallback
{
	void handleUpdate();

	void handleDeactivated();

	/** The partner files that depend on a changed file (null or empty: none). */
	List<String> getDependentPartnerFiles(String file, List<String> affectedFiles);

	String getNotificationsVersion();

	void deleteHotspotDb(Context context);
}
