package com.sollevel.update;

/**
 * Provisioning of the client profile; its stages and results are reported through OMProvisionEvent.
 */
public class ProvisionManager
{
	public enum ProvisionOperationState
	{
		PROVISION_STARTED, PROVISION_COMPLETED
	}

	public enum ProvisionResult
	{
		SUCCESS, FAILURE
	}
}
