/*
 * Receives whether a hotspot activation succeeded, together with a message.
 */
package net.dratalin.wlanservice;

public interface IHotspotActivationListener
{
	void onActivationResult(boolean success, String msg);
}
