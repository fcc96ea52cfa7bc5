/*
 * Travel-preference event naming a single region that was downloaded, set in the constructor and
 * read by getRegion.
 */
package com.sollevel.events;

public class OMTravelPreferenceRegionDownloadedEvent extends OMTravelPreferenceEvent{
	private String mRegionDownloaded;
	
	public OMTravelPreferenceRegionDownloadedEvent(String region) {
		mRegionDownloaded = region;
	}
	public String getRegion(){
		return mRegionDownloaded;
	}
}
