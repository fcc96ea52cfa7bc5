package com.sollevel.data;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * A list of hotspots kept as a text file of the profile folder, one hotspot a line:
 * {@code ssid} for every access point of that network, or {@code ssid,bssid} for one.
 */
class NetworkListStore {
	private final File mFile;

	NetworkListStore(Context context, String fileName) {
		Config.getInstance(context);
		mFile = new File(Config.getProfilePath(), fileName);
	}

	boolean contains(String ssid, String bssid) {
		if (ssid == null || !mFile.exists())
			return false;
		try (BufferedReader reader = new BufferedReader(new FileReader(mFile))) {
			for (String line; (line = reader.readLine()) != null; ) {
				String[] entry = line.trim().split("\\s*,\\s*", 2);
				if (entry[0].equals(ssid) && (entry.length == 1 || entry[1].equalsIgnoreCase(bssid)))
					return true;
			}
		} catch (IOException e) {
			android.util.Log.e("OM.NetworkListStore", mFile + ": " + e.getMessage());
		}
		return false;
	}
}
