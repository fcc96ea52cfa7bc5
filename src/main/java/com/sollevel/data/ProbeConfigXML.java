/*
 * Builds a list of ProbePolicy.Manufacturer exclusions from the CMPolicy/ProbeConfig/ExcludeModels
 * section of an XML document as XmlConfig passes in one pull event at a time. A start tag on the
 * Manufacturer path opens a pending manufacturer, a Models start opens a new model list, and each
 * Model start adds one model to that list. The matching end tags hand the list to the pending
 * manufacturer and the manufacturer to mManufacturers. Tags on other paths are ignored, and
 * processXml returns true for every event it handles.
 */
package com.sollevel.data;

import com.sollevel.cmpolicy.ProbePolicy;
import com.sollevel.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProbeConfigXML extends XmlConfig {
	private static final String CMPOLICY = "CMPolicy";
	private static final String PROBE_CONFIG = "ProbeConfig";
	private static final String EXCLUDE_MODELS = "ExcludeModels";
	private static final String EXCLUDE_ALL = "excludeAll";
	private static final String MANUFACTURERS = "Manufacturers";
	private static final String MANUFACTURER = "Manufacturer";
	private static final String MODELS = "Models";
	private static final String MODEL = "Model";
	private static final String NAME = "name";
	private static final String MIN_OS_VERSION = "minOSVersion";
	private static final String MAX_OS_VERSION = "maxOSVersion";

	/**
	 * Each path extends the previous one by one element, naming three nesting depths under the
	 * same Manufacturers element.
	 */
	private static final String[] MANUFACTURER_PATH = {CMPOLICY, PROBE_CONFIG, EXCLUDE_MODELS, MANUFACTURERS,
			MANUFACTURER};

	private static final String[] MODELS_PATH = {CMPOLICY, PROBE_CONFIG, EXCLUDE_MODELS, MANUFACTURERS, MANUFACTURER,
			MODELS};

	private static final String[] MODEL_PATH = {CMPOLICY, PROBE_CONFIG, EXCLUDE_MODELS, MANUFACTURERS, MANUFACTURER,
			MODELS, MODEL};

	/**
	 * Grows by one entry for each Manufacturer end tag; getManufacturers returns this same list,
	 * not a copy.
	 */
	private List<ProbePolicy.Manufacturer> mManufacturers = new ArrayList<ProbePolicy.Manufacturer>();
	/**
	 * Pending manufacturer, set between its start and end tags and null outside them.
	 */
	private ProbePolicy.Manufacturer mManufacturer;
	private List<ProbePolicy.Manufacturer.Model> mModels;

	@Override
	public String toString() {
		return mManufacturers.toString();
	}

	public List<ProbePolicy.Manufacturer> getManufacturers() {
		return mManufacturers;
	}

	@Override
	protected boolean processXml(XmlPullParser xrp) throws IOException, XmlPullParserException {

		switch (xrp.getEventType()) {
		case XmlPullParser.START_TAG:

			if (isCurrentPath(MANUFACTURER_PATH)) {

				String name = getAttributeValue(xrp, NAME);

				boolean excludeAll = false;
				String stringExcludeAll = getAttributeValue(xrp, EXCLUDE_ALL);
				if (!StringUtil.isNullOrEmpty(stringExcludeAll)) {
					// Only "true", in any letter case, counts; an absent or empty value, or
					// another value such as "yes", leaves it false.
					excludeAll = stringExcludeAll.equalsIgnoreCase("true") ? true : false;
				}

				mManufacturer = new ProbePolicy.Manufacturer(name, excludeAll);

			} else if (isCurrentPath(MODELS_PATH)) {
				// A new list for each Models element, so models from one manufacturer never carry
				// over to the next.
				mModels = new ArrayList<ProbePolicy.Manufacturer.Model>();

			} else if (isCurrentPath(MODEL_PATH)) {
				ProbePolicy.Manufacturer.Model model = new ProbePolicy.Manufacturer.Model();
				model.setName(getAttributeValue(xrp, NAME));

				String minOsVersion = getAttributeValue(xrp, MIN_OS_VERSION);
				if (!StringUtil.isNullOrEmpty(minOsVersion)) {
					// A value that is not an integer, such as "4.4", makes Integer.valueOf throw
					// NumberFormatException out of processXml. An absent or empty value leaves the
					// version unset.
					model.setMinOsVersion(Integer.valueOf(minOsVersion));
				}

				String maxOsVersion = getAttributeValue(xrp, MAX_OS_VERSION);
				if (!StringUtil.isNullOrEmpty(maxOsVersion)) {
					model.setMaxOsVersion(Integer.valueOf(maxOsVersion));
				}
				// The Model path passes through Models, so the Models start tag has already
				// created this list.
				mModels.add(model);
			}
			break;

		case XmlPullParser.END_TAG:
			if (isCurrentPath(MANUFACTURER_PATH)) {
				if (mManufacturer != null) {
					mManufacturers.add(mManufacturer);
					// Cleared so the next Manufacturer starts fresh and a stray end tag cannot add
					// the same object twice.
					mManufacturer = null;
				}
			} else if (isCurrentPath(MODELS_PATH)) {
				if (mManufacturer != null) {
					// The list is attached only while a manufacturer is pending, and mModels is
					// then cleared.
					mManufacturer.addModels(mModels);
					mModels = null;
				}
			}
			break;

		default:
			break;
		}
		return true;
	}

	private String getAttributeValue(XmlPullParser xrp, String attribute) {
		// Looks up the attribute with no namespace; XmlPullParser returns null when it is missing,
		// which the callers check with isNullOrEmpty.
		return xrp.getAttributeValue(null, attribute);
	}

}
