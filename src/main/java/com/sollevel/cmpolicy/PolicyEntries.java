package com.sollevel.cmpolicy;

import android.content.Context;
import android.util.Xml;

import com.sollevel.data.Config;
import com.sollevel.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The rules of one kind in the policy files, e.g. every {@code <Timeout type="AM_I_ON" ssid="*"
 * seconds="15"/>}, each as its attributes. A rule names its network by {@code ssid}; "*" (or no
 * ssid) is the rule for every network, used where a network has no rule of its own of that type.
 */
class PolicyEntries {
    private static final String TAG = "OM.PolicyEntries";
    private static final String ANY_SSID = "*";

    private final List<Map<String, String>> mEntries = new ArrayList<>();

    PolicyEntries(Context context, String element) {
        for (String name : Config.getInstance(context).getPolicyFilesList()) {
            File file = new File(Config.getProfilePath(), name);
            if (!file.exists())
                continue;
            try (InputStream in = new FileInputStream(file)) {
                XmlPullParser xrp = Xml.newPullParser();
                xrp.setInput(in, null);
                for (int type = xrp.getEventType(); type != XmlPullParser.END_DOCUMENT; type = xrp.next()) {
                    if (type == XmlPullParser.START_TAG && element.equals(xrp.getName())) {
                        Map<String, String> entry = new HashMap<>();
                        for (int i = 0; i < xrp.getAttributeCount(); i++)
                            entry.put(xrp.getAttributeName(i), xrp.getAttributeValue(i));
                        mEntries.add(entry);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, name, e.getMessage());
            }
        }
    }

    List<Map<String, String>> all() {
        return mEntries;
    }

    /** The network's own rules, then those for every network of a type it has no own rule of. */
    List<Map<String, String>> forSsid(String ssid) {
        List<Map<String, String>> rules = new ArrayList<>();
        Set<String> ownTypes = new HashSet<>();
        for (Map<String, String> entry : mEntries) {
            if (entry.get("ssid") != null && entry.get("ssid").equals(ssid)) {
                rules.add(entry);
                ownTypes.add(entry.get("type"));
            }
        }
        for (Map<String, String> entry : mEntries) {
            String entrySsid = entry.get("ssid");
            if ((entrySsid == null || ANY_SSID.equals(entrySsid)) && !ownTypes.contains(entry.get("type")))
                rules.add(entry);
        }
        return rules;
    }
}
