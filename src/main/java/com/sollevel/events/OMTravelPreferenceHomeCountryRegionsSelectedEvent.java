/*
 * Travel-preference event carrying the chosen home country and a map of regions to selected flags;
 * the map is stored and returned as the same object.
 */
package com.sollevel.events;

import java.util.Map;

public class OMTravelPreferenceHomeCountryRegionsSelectedEvent extends OMTravelPreferenceEvent{
	private String mHomeCountry;
	private Map<String, Boolean> mRegionsSelectedMap;
	public OMTravelPreferenceHomeCountryRegionsSelectedEvent(String homeCountry, Map<String, Boolean> regionsSelectedMap) {
		mHomeCountry = homeCountry;
		mRegionsSelectedMap = regionsSelectedMap;
	}
	public String getHomeCountry(){
		return mHomeCountry;
	}
	public Map<String, Boolean> getRegionsSelectedMap(){
		return mRegionsSelectedMap;
	}
}
