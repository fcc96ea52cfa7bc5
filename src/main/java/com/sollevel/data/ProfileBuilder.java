package com.sollevel.data;

import android.content.Context;
import android.content.res.Resources;

import com.sollevel.R;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Builds service URLs by replacing placeholders in the profileconfig templates with server
 * addresses from serverconfig; both are read from raw resources at construction.
 */
class ProfileBuilder {
    // Profile strings
    private String mProfileID;
    private String mCompanyID;
    private String mSQMClientURL;
    private String mSQMConnectionQualityURL;
    private String mSQMFalsePositiveURL;
    private String mISEELVerificationURL;
    private String TAG = "OM.ProfileBuilder";

    private String PARAM_PROFILESTRING = "@PROFILE_SERVER/";
    private String PARAM_DATACOLLECTORSTRING = "@DATA_COLLECTOR_SERVER/";
    private String PARAM_ACTIVATIONSERVERSTRING = "@ACTIVATION_SERVER/";
    private String PARAM_ACTIVATIONLOGSTRING = "@ACTIVATION_LOG_SERVER/";
    private String PARAM_GCMREGSTRING = "@GCM_REG_SERVER/";
    /**
     * The two ID placeholders have no slash; they are matched against the whole argument, not
     * replaced inside it.
     */
    private String PARAM_PROFILEID = "@SERVER_CONFIG_PROFILEID";
    private String PARAM_COMPANYID = "@SERVER_CONFIG_COMPANYID";
    private String PARAM_KRONOSSERVER = "@KRONOS_SERVER/";
    private String PARAM_LOG_ANALYSIS_SERVER = "@LOG_ANALYSIS_SERVER/";

    private ProfileConfig mProfileConfig = new ProfileConfig();
    private ServerConfig mServerConfig = new ServerConfig();

    public ProfileBuilder(Context context) {
        loadProfile(context);
    }

    /**
     * A failed read is logged and swallowed, so construction always completes; the getters then
     * use whatever the config object holds.
     */
    private void readProfileConfig(Context context) {
        InputStream inputStream = null;
        try {
            Resources res = context.getResources();
            // load file from raw resources
            inputStream = res.openRawResource(R.raw.profileconfig);

            mProfileConfig.readXML(inputStream);
        } catch (Exception e) {
            Log.e(TAG, "Exception: ", e.getMessage());
        } finally {
            close(inputStream);
        }
    }

    private void readServerConfig(Context context) {
        InputStream inputStream = null;

        try {
            Resources res = context.getResources();
            // load file from raw resources
            inputStream = res.openRawResource(R.raw.serverconfig);

            mServerConfig.readXML(inputStream);
        } catch (Exception e) {
            Log.e(TAG, "Exception: ", e.getMessage());
        } finally {
            close(inputStream);
        }
    }

    /**
     * The profile config is read before the server config. profileInfo needs both, and any
     * exception it throws is caught and logged here.
     */
    private void loadProfile(Context context) {
        try {
            readProfileConfig(context);
            readServerConfig(context);
            Log.v(TAG, profileInfo());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

    // An id equal to the server config placeholder is resolved to the default
    // id from the server config; any other value is used as given.
    public void setProfileId(String sProfileId) {
        // The match is exact and case-sensitive; null is stored as null.
        if (sProfileId != null && sProfileId.equals(PARAM_PROFILEID)) {
            mProfileID = mServerConfig.getDefaultProfileID();
        } else {
            mProfileID = sProfileId;
        }
    }

    public void setCompanyId(String sCompanyId) {
        if (sCompanyId != null && sCompanyId.equals(PARAM_COMPANYID)) {
            mCompanyID = mServerConfig.getDefaultCompanyID();
        } else {
            mCompanyID = sCompanyId;
        }
    }

    // hotspot file hostname is taken from the server config
    public String getDefaultHSFHostname() {
        return mServerConfig.getDefaultHSFHostname();
    }

    // null or empty URLs fall back to the defaults built from the config files
    public void setSQMClientURL(String sSMQClientURL) {
        // An empty string falls back to the default as well as null.
        boolean bNullOrEmpty = StringUtil.isNullOrEmpty(sSMQClientURL);
        if (bNullOrEmpty) {
            mSQMClientURL = getDefaultSQMClientURL();
        } else {
            mSQMClientURL = sSMQClientURL;
        }
    }

    public void setSQMConnectionQualityURL(String sSMQCQURL) {
        boolean bNullOrEmpty = StringUtil.isNullOrEmpty(sSMQCQURL);
        if (bNullOrEmpty) {
            mSQMConnectionQualityURL = getDefaultSQMConnectionQualityURL();
        } else {
            mSQMConnectionQualityURL = sSMQCQURL;
        }
    }

    public void setSQMFalsePositiveURL(String sSQMFalsePositiveURL) {
        boolean bNullOrEmpty = StringUtil.isNullOrEmpty(sSQMFalsePositiveURL);
        if (bNullOrEmpty) {
            mSQMFalsePositiveURL = getDefaultSQMFlasePositiveURL();
        } else {
            mSQMFalsePositiveURL = sSQMFalsePositiveURL;
        }
    }

    public void setISEELVerificationURL(String sISEELVerificationURL) {
        boolean bNullOrEmpty = StringUtil.isNullOrEmpty(sISEELVerificationURL);
        if (bNullOrEmpty) {
            mISEELVerificationURL = getDefaultISEELVerificationURL();
        } else {
            mISEELVerificationURL = sISEELVerificationURL;
        }
    }

    public String getSQMConnectionQualityURL() {
        return mSQMConnectionQualityURL;
    }

    public String getSQMFalsePositiveURL() {
        return mSQMFalsePositiveURL;
    }

    // returns the default SQM client URL from serverconfig.xml and
    // profileconfig.xml by replacing the data collector server field in the
    // profileconfig.xml with the default URL fetched from the serverconfig.xml.
    private String getDefaultSQMClientURL() {
        String mProfileText = mProfileConfig.getSQMClientURL();
        // String.replace substitutes every occurrence of the placeholder, not just the first.
        return mProfileText.replace(PARAM_DATACOLLECTORSTRING, mServerConfig.getDataCollector());
    }

    private String getDefaultSQMConnectionQualityURL() {
        String mProfileText = mProfileConfig.getSQMConnectionQualityURL();
        return mProfileText.replace(PARAM_DATACOLLECTORSTRING, mServerConfig.getDataCollector());
    }

    private String getDefaultSQMFlasePositiveURL() {
        String URL = null;
        String mProfileText = mProfileConfig.getSQMFalsePositiveURL();

        // Only the false-positive and ISEEL defaults check the template for null; a missing
        // template gives a null URL instead of an exception.
        if (mProfileText != null) {
            URL = mProfileText.replace(PARAM_DATACOLLECTORSTRING, mServerConfig.getDataCollector());
        }

        return URL;
    }

    private String getDefaultISEELVerificationURL() {
        String URL = null;
        String mProfileText = mProfileConfig.getISEELVerificationURL();

        if (mProfileText != null) {
            // Unlike the other SQM defaults, this one is built on the profile server, not the data
            // collector.
            URL = mProfileText.replace(PARAM_PROFILESTRING, mServerConfig.getProfileServer());
        }

        return URL;
    }

    // Returns the URL of the profile finder inside the profile server
    public String getProfileFinderURL() {
        String mProfileText = mProfileConfig.getProfileFinderURL();
        return mProfileText.replace(PARAM_PROFILESTRING, mServerConfig.getProfileServer());
    }

    // Returns login URL by replacing the Profile server field in the
    // profileconfig.xml with the Profile server URL from the serverconfig.xml.
    public String getLoginURL() {
        String mProfileText = mProfileConfig.getLoginURL();
        return mProfileText.replace(PARAM_PROFILESTRING, mServerConfig.getProfileServer());
    }

    // Returns the latest profile URL by replacing the Profile server field in
    // the profileconfig.xml with the Profile server URL from the serverconfig.xml.
    public String getUpdateURL() {
        String mProfileText = mProfileConfig.getUpdateURL();
        return mProfileText.replace(PARAM_PROFILESTRING, mServerConfig.getProfileServer());
    }

    // Returns the activation server URL from serverconfig.xml and
    // profileconfig.xml by replacing the activation server field in the
    // profileconfig.xml with the default URL fetched from the serverconfig.xml.
    public String getActivationServerURL() {
        String mProfileText = mProfileConfig.getmActivationServerURL();
        return mProfileText.replace(PARAM_ACTIVATIONSERVERSTRING, mServerConfig.getActivationServer());
    }

    public String getCredentialsCheckURL() {
        String mProfileText = mProfileConfig.getCredentialsCheckURL();
        return mProfileText.replace(PARAM_ACTIVATIONSERVERSTRING, mServerConfig.getActivationServer());
    }

    // Returns the activation code validation URL from serverconfig.xml and
    // profileconfig.xml by replacing the activation server field in the
    // profileconfig.xml with the default URL fetched from the serverconfig.xml.
    public String getDynamicCodeActivationURL() {
        String activationCodeUrl = mProfileConfig.getDynamicCodeValidationURL();
        return activationCodeUrl.replace(PARAM_ACTIVATIONSERVERSTRING, mServerConfig.getActivationServer());
    }

    // Returns the CFC registration check URL on the activation server.
    public String getCfcRegistrationCheckURL() {
        String cfcRegCheckUrl = mProfileConfig.getCFCRegistrationChekURL();
        return cfcRegCheckUrl.replace(PARAM_ACTIVATIONSERVERSTRING, mServerConfig.getActivationServer());
    }

    // Returns the ACA migration URL on the activation server.
    public String getACAMigrationURL() {
        String acaMigrationUrl = mProfileConfig.getACAMigrationURL();
        return acaMigrationUrl.replace(PARAM_ACTIVATIONSERVERSTRING, mServerConfig.getActivationServer());
    }

    // Returns the ACA activation server credential reissue URL.
    public String getACACredReissueURL() {
        String acaCredsReissueUrl = mProfileConfig.getACACredReissueURL();
        return acaCredsReissueUrl.replace(PARAM_ACTIVATIONSERVERSTRING, mServerConfig.getActivationServer());
    }

    // Returns the activation record URL on the profile server.
    public String getActivationRecordPostURL() {
        String mProfileText = mProfileConfig.getActivationRecordURL();
        return mProfileText.replace(PARAM_PROFILESTRING, mServerConfig.getProfileServer());
    }

    public String getGcmRegistrationPostURL() {
        String mProfileText = mProfileConfig.getGcmRegistrationURL();
        // GCM URLs have their own placeholder and server, separate from the profile and activation
        // servers.
        return mProfileText.replace(PARAM_GCMREGSTRING, mServerConfig.getGcmRegistrationServer());
    }

    public String getGcmAcknowledgmentPostURL() {
        String mProfileText = mProfileConfig.getGcmAcknowledgmentURL();
        return mProfileText.replace(PARAM_GCMREGSTRING, mServerConfig.getGcmRegistrationServer());
    }

    // Returns blacklist URL by replacing the Profile server field in the
    // profileconfig.xml with the Profile server URL from the serverconfig.xml.
    public String getBlackListURL() {
        String mProfileText = mProfileConfig.getBlackListURL();
        return mProfileText.replace(PARAM_PROFILESTRING, mServerConfig.getProfileServer());
    }

    // Returns whitelist URL by replacing the Profile server field in the
    // profileconfig.xml with the Profile server URL from the serverconfig.xml.
    public String getwhiteListURL() {
        String mProfileText = mProfileConfig.getWhiteListURL();
        return mProfileText.replace(PARAM_PROFILESTRING, mServerConfig.getProfileServer());
    }

    // Returns the user authorization URL from serverconfig.xml and
    // profileconfig.xml by replacing the profile server field in the
    // profileconfig.xml with the default URL fetched from the serverconfig.xml.

    public String getAuthorizationURL() {
        String mProfileText = mProfileConfig.getUserAuthorizationURL();
        return mProfileText.replace(PARAM_PROFILESTRING, mServerConfig.getProfileServer());
    }

    // Returns the SQM client URL.
    public String getSQMClientURL() {
        return mSQMClientURL;
    }

    // Returns the operational profile ID
    public String getProfileID() {
        return mProfileID;
    }

    // Returns the operational Company ID
    public String getCompanyID() {
        return mCompanyID;
    }

    // Returns ISEEL certification verification URL.
    public String getISEELVerificationURL() {
        return mISEELVerificationURL;
    }

    public String getTokenValidationURL() {
        String formatValidationUrl = mProfileConfig.getTokenValidationURL();
        return formatValidationUrl.replace(PARAM_ACTIVATIONSERVERSTRING, mServerConfig.getActivationServer());
    }

    public String getDialerIdURL() {
        String formatValidationUrl = mProfileConfig.getDialerIdURL();
        return formatValidationUrl.replace(PARAM_ACTIVATIONSERVERSTRING, mServerConfig.getActivationServer());
    }

    public String getKronosRestAPQueryApi() {
        String mProfileText = mProfileConfig.getKronosRestAPQueryAPI();
        // Kronos URLs use the Kronos REST server; the DNS suffix below comes straight from
        // serverconfig with no template.
        return mProfileText.replace(PARAM_KRONOSSERVER, mServerConfig.getKronosRestServer());
    }

    public String getKronosKeyExchangeUrl() {
        String mProfileText = mProfileConfig.getKronosRestKeyExchangeAPI();
        return mProfileText.replace(PARAM_KRONOSSERVER, mServerConfig.getKronosRestServer());
    }

    public String getDSRegistrationURL() {
        String dsRegUrl = null;
        String formatValidationUrl = mProfileConfig.getDSRegistrationURL();

        // Null or empty templates give a null URL rather than an exception.
        if (!StringUtil.isNullOrEmpty(formatValidationUrl)) {
            dsRegUrl = formatValidationUrl.replace(PARAM_ACTIVATIONSERVERSTRING, mServerConfig.getActivationServer());
        }
        return dsRegUrl;
    }

    public String getSdkActivationServerUrl() {
        String mProfileText = mProfileConfig.getSdkActivationServerUrl();
        return mProfileText.replace(PARAM_ACTIVATIONSERVERSTRING, mServerConfig.getActivationServer());
    }

    // for logging, print out the effective profile info used in this builder
    private String profileInfo() {
        // Uses the default SQM URL and the default IDs from serverconfig, because no setter has
        // run yet during construction.
        return "ProfileFinderURL = " + getProfileFinderURL() + " LoginURL = " + getLoginURL() + " UpdateURL = "
                + getUpdateURL() + " ActivationConfirmationURL = " + getActivationRecordPostURL() + " SQMClientURL = "
                + getDefaultSQMClientURL() + " ActivationServerURL = " + getActivationServerURL() + " ProfileID = "
                + mServerConfig.getDefaultProfileID() + " CompanyID = " + mServerConfig.getDefaultCompanyID();
    }

    /**
     * Close failures are only logged, so a failed close never hides a successful read.
     */
    private void close(InputStream fis) {
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException io) {
                Log.e(TAG, "IOException: ", io.getMessage());
            }
        }
    }

    public String getKronosDnsHostNameSuffix() {
        return mServerConfig.getKronosDnsServer();
    }

    public String getLogServiceUrl() {
        String mProfileText = mProfileConfig.getLogServiceUrl();
        // The log service has its own placeholder and server.
        return mProfileText.replace(PARAM_LOG_ANALYSIS_SERVER, mServerConfig.getLogServiceServer());
    }

}
