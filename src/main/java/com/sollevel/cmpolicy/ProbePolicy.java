/*
 * Loads a probe-exclusion list of device manufacturers and their models from a policy XML file and
 * hands it to callers. A ProbePolicy is built with a context, then initialize creates a fresh
 * parser holder and fills it through load. getProbeExcludedManufacturers returns whatever that
 * parser collected. Manufacturer and its nested Model are plain holders that the parser fills: a
 * name, an exclude-all flag, and models with optional minimum and maximum OS versions. Read
 * failures are logged rather than thrown.
 */
package com.sollevel.cmpolicy;

import android.content.Context;

import com.sollevel.data.Config;
import com.sollevel.data.OMFilename;
import com.sollevel.data.ProbeConfigXML;
import com.sollevel.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Manage the Probe policy.
 */
public class ProbePolicy {
    private static final String TAG = "OM.ProbePolicy";
    private static final OMFilename FILENAME = new OMFilename("GlobalCMPolicy", "XML");

    private ProbeConfigXML mProbeConfigXML;
    private Context mContext;

    public ProbePolicy(Context context) {
        mContext = context;
    }

    /**
     * Returns the parser's own list; before initialize has run, mProbeConfigXML is null and a new
     * empty list is returned instead.
     */
    public List<Manufacturer> getProbeExcludedManufacturers() {
        if (mProbeConfigXML != null) {
            return mProbeConfigXML.getManufacturers();
        }
        return new ArrayList<Manufacturer>();
    }

    /**
     * Initialize the Probe policy.
     */
    public void initialize() {
        // Each call creates a new holder, so a repeated initialize reads into a new parser rather
        // than the one filled by the previous load.
        mProbeConfigXML = new ProbeConfigXML();
        load(mContext);
    }

    /**
     * Load the file.
     */
    private void load(Context context) {
        // Only the app profile location is searched for FILENAME.
        Config.EnumFileLocation[] locations = {Config.EnumFileLocation.AppProfile};
        Config config = Config.getInstance(context);
        File file = config.findConfigFile(locations, FILENAME);
        // When the file is absent, nothing is read and the new holder stays as constructed.
        if (file != null && file.exists()) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                mProbeConfigXML.readXML(inputStream);
            } catch (Exception e) {
                // Open and parse errors are only logged, so a bad or unreadable file does not make
                // initialize throw.
                Log.e(TAG, "Exception:", e.getMessage());
            } finally {
                // Closing in finally releases the stream on both success and failure; a failed
                // close is only logged.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException io) {
                        Log.e(TAG, "IOException:", io.getMessage());
                    }
                }
            }
        }
    }

    public static class Manufacturer {
        private final String mName;
        private final boolean mExcludeAll;
        /**
         * addModels appends, so two calls keep both lists, and getModels returns this live list
         * rather than a copy.
         */
        private List<Model> mModels = new ArrayList<>();

        public Manufacturer(String name, boolean excludeAll) {
            mName = name;
            mExcludeAll = excludeAll;
        }

        public String getName() {
            return mName;
        }

        public boolean isExcludeAll() {
            return mExcludeAll;
        }

        public void addModels(List<Model> model) {
            mModels.addAll(model);
        }

        public List<Model> getModels() {
            return mModels;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Name:").append(mName).append(", ");
            builder.append("ExcludeAll:").append(mExcludeAll).append(", ");
            // The Models section appears only for a non-empty list; for example, a manufacturer
            // with no models prints "Name:X, ExcludeAll:true, ".
            if (mModels != null && mModels.size() > 0) {
                builder.append("Models:{");
                for (Model model : mModels) {
                    builder.append(model.toString()).append(" ");
                }
                builder.append("}, ");
            }
            return builder.toString();
        }

        public static class Model {
            private String mName;
            private int mMinOsVersion;
            private int mMaxOsVersion;

            public void setName(String name) {
                mName = name;
            }

            public String getName() {
                return mName;
            }

            public int getMinOsVersion() {
                return mMinOsVersion;
            }

            public void setMinOsVersion(int minOsVersion) {
                mMinOsVersion = minOsVersion;
            }

            public int getMaxOsVersion() {
                return mMaxOsVersion;
            }

            public void setMaxOsVersion(int maxOsVersion) {
                mMaxOsVersion = maxOsVersion;
            }

            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                builder.append("[Name:").append(mName);
                // Zero counts as unset here: min 21 with max 0 prints "[Name:N,
                // MinSdkVersion:21]", and both zero print "[Name:N]".
                if (mMinOsVersion != 0) {
                    builder.append(", ").append("MinSdkVersion:").append(mMinOsVersion);
                }
                if (mMaxOsVersion != 0) {
                    builder.append(", ").append("MaxSdkVersion:").append(mMaxOsVersion);
                }
                builder.append("]");
                return builder.toString();
            }
        }

    }
}
