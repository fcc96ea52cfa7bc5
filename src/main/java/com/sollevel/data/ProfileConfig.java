package com.sollevel.data;

/**
 * The service URL templates of raw/profileconfig.xml, with server placeholders such as
 * {@code @KRONOS_SERVER/} that ProfileBuilder replaces.
 */
class ProfileConfig extends ElementValuesConfig {

	public String getSQMClientURL() { return get("SQMClientURL"); }
	public String getSQMConnectionQualityURL() { return get("SQMConnectionQualityURL"); }
	public String getSQMFalsePositiveURL() { return get("SQMFalsePositiveURL"); }
	public String getISEELVerificationURL() { return get("ISEELVerificationURL"); }
	public String getProfileFinderURL() { return get("ProfileFinderURL"); }
	public String getLoginURL() { return get("LoginURL"); }
	public String getUpdateURL() { return get("UpdateURL"); }
	public String getmActivationServerURL() { return get("mActivationServerURL"); }
	public String getCredentialsCheckURL() { return get("CredentialsCheckURL"); }
	public String getDynamicCodeValidationURL() { return get("DynamicCodeValidationURL"); }
	public String getCFCRegistrationChekURL() { return get("CFCRegistrationChekURL"); }
	public String getACAMigrationURL() { return get("ACAMigrationURL"); }
	public String getACACredReissueURL() { return get("ACACredReissueURL"); }
	public String getActivationRecordURL() { return get("ActivationRecordURL"); }
	public String getGcmRegistrationURL() { return get("GcmRegistrationURL"); }
	public String getGcmAcknowledgmentURL() { return get("GcmAcknowledgmentURL"); }
	public String getBlackListURL() { return get("BlackListURL"); }
	public String getWhiteListURL() { return get("WhiteListURL"); }
	public String getUserAuthorizationURL() { return get("UserAuthorizationURL"); }
	public String getTokenValidationURL() { return get("TokenValidationURL"); }
	public String getDialerIdURL() { return get("DialerIdURL"); }
	public String getKronosRestAPQueryAPI() { return get("KronosRestAPQueryAPI"); }
	public String getKronosRestKeyExchangeAPI() { return get("KronosRestKeyExchangeAPI"); }
	public String getDSRegistrationURL() { return get("DSRegistrationURL"); }
	public String getSdkActivationServerUrl() { return get("SdkActivationServerUrl"); }
	public String getLogServiceUrl() { return get("LogServiceUrl"); }
}
