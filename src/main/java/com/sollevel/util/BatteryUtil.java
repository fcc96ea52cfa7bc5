package com.sollevel.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * The device's battery state, read from the kernel's power-supply files (no Context needed).
 * Where they cannot be read the state is 0 % and not charging.
 */
public class BatteryUtil {
	private static final String TAG = "OM.BatteryUtil";
	private static final File BATTERY_DIR = new File("/sys/class/power_supply/battery");

	public static void init() {
		Log.i(TAG, "battery state readable:", BATTERY_DIR.canRead());
	}

	public static BatteryStatus getCurrentBatteryStatus() {
		String capacity = readLine(new File(BATTERY_DIR, "capacity"));
		String status = readLine(new File(BATTERY_DIR, "status"));
		boolean charging = "Charging".equalsIgnoreCase(status) || "Full".equalsIgnoreCase(status);
		return new BatteryStatus(NumberUtil.getInteger(capacity), charging);
	}

	private static String readLine(File file) {
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			String line = in.readLine();
			return line != null ? line.trim() : null;
		} catch (IOException e) {
			return null;
		}
	}
}
