/*
 * Holds one set of upload, download, latency and packet-loss figures and converts it to and from
 * JSON that uses the short keys "up", "ds", "l" and "pl".
 */
package com.sollevel.themis;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class QoE
{

	private static final String TAG = "OM.QoE";

	private long uploadSpeed;
	private long downloadSpeed;
	private int latency;
	private int packetLoss;
	
	public long getUploadSpeed() {
		return uploadSpeed;
	}
	public void setUploadSpeed(long uploadSpeed) {
		this.uploadSpeed = uploadSpeed;
	}
	public long getDownloadSpeed() {
		return downloadSpeed; 
	}
	public void setDownloadSpeed(long downloadSpeed) {
		this.downloadSpeed = downloadSpeed;
	}
	public int getLatency() {
		return latency;
	}
	public void setLatency(int latency) {
		this.latency = latency;
	}
	public int getPacketLoss() {
		return packetLoss;
	}
	public void setPacketLoss(int packetLoss) {
		this.packetLoss = packetLoss;
	}
	
	public static String getResponseJsonString(QoE qoeObject) {
		String jsonString = "";

		// A JSONException turns the object into null, which this method reports as the empty
		// string.
		JSONObject jo = getResponseJsonObject(qoeObject);
		if (jo != null) {
			jsonString = jo.toString();
		}
		
		return jsonString;
	}
	
	public static JSONObject getResponseJsonObject(QoE qoeObject) {
		JSONObject jo = null;
		try {
			jo = new JSONObject();
			jo.put("up", qoeObject.getUploadSpeed());
			jo.put("ds", qoeObject.getDownloadSpeed());
			jo.put("l", qoeObject.getLatency());
			jo.put("pl", qoeObject.getPacketLoss());
		} catch (JSONException ex) {
			Log.e(TAG, "Exception occurred : ", ex);
			jo = null;
		}
		return jo;
	}
	
	public static QoE parseJson (String jsonString) {
		
		// parseJson always returns an object: if a key is missing or malformed, fields read before
		// the error keep their values and the rest stay 0. For example, {"up":5,"ds":7} yields up
		// 5, ds 7, l 0, pl 0.
		QoE qoe = new QoE();

        try {
			JSONObject jsonObject = new JSONObject(jsonString);
			qoe.setUploadSpeed(jsonObject.getLong("up"));
			qoe.setDownloadSpeed(jsonObject.getLong("ds"));
			qoe.setLatency(jsonObject.getInt("l"));
			qoe.setPacketLoss(jsonObject.getInt("pl"));
		} catch (JSONException e) {
			Log.e(TAG, "Exception occurred : ", e);
		}

		return qoe;
	}
}
