package net.dratalin.wlanservice;

/**
 * Interface for the Registration Service
 * Must be implemented by the application
 */
public interface IRegistrationService
{
	/**
	 * Starts the registration/signin process of the host application
	 */
	void startRegistrationProcess();
}
