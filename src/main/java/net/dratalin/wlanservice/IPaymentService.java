package net.dratalin.wlanservice;

/**
 * Interface for Paymentservice
 * Must be implemented by the application
 */
public interface IPaymentService
{
	/**
	 * Call the Paymentactivity
	 */
	void startPaymentServiceActivity();

	/**
	 * Allows the WlanService to display the current user balance.
	 * @return - userBalance - the user balance as display text
	 */
	String getUserBalance();

	/**
	 * Returns the timeStamp when the App last retrieved the user balance.
	 * @return - timestamp as display text
	 */
	String getUserBalanceCheckTimeStamp();
}
