package com.sollevel.util;

import android.content.Context;

import com.sollevel.data.Config;
import com.sollevel.update.IProvisionMangerCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * After an app upgrade, brings the bundled configuration (omconfig.zip, then partnerconfig.zip,
 * whose files win) into the profile folder, and tells the host when files changed.
 */
public class OMConfigMigrator
{
	private static final String TAG = "OM.OMConfigMigrator";

	public static List<String> migrateFiles(Context context, Config config, iPassFile omConfigTempDir,
			iPassFile partnerConfigTempDir, IProvisionMangerCallback callback)
	{
		File profile = new File(Config.getProfilePath());
		profile.mkdirs();
		List<String> changed = new ArrayList<String>();
		try
		{
			changed.addAll(ZipUtil.unzip(new File(omConfigTempDir.getPath(), "omconfig.zip"), profile));
			List<String> partner = ZipUtil.unzip(new File(partnerConfigTempDir.getPath(), "partnerconfig.zip"), profile);
			for (String file : partner)
			{
				List<String> dependent = callback.getDependentPartnerFiles(file, changed);
				if (dependent != null)
					changed.addAll(dependent);
			}
			changed.addAll(partner);
		}
		catch (IOException e)
		{
			Log.e(TAG, "migration failed:", e.getMessage());
		}
		if (!changed.isEmpty())
			callback.handleUpdate();
		return changed;
	}
}
