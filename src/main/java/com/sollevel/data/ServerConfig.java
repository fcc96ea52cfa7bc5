package com.sollevel.data;

/**
 * The server addresses and default ids of raw/serverconfig.xml.
 */
class ServerConfig extends ElementValuesConfig {

	public String getDefaultProfileID() { return get("DefaultProfileID"); }
	public String getDefaultCompanyID() { return get("DefaultCompanyID"); }
	public String getDefaultHSFHostname() { return get("DefaultHSFHostname"); }
	public String getDataCollector() { return get("DataCollector"); }
	public String getProfileServer() { return get("ProfileServer"); }
	public String getActivationServer() { return get("ActivationServer"); }
	public String getGcmRegistrationServer() { return get("GcmRegistrationServer"); }
	public String getKronosRestServer() { return get("KronosRestServer"); }
	public String getKronosDnsServer() { return get("KronosDnsServer"); }
	public String getLogServiceServer() { return get("LogServiceServer"); }
}
