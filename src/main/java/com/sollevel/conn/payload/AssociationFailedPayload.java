package com.sollevel.conn.payload;

import com.sollevel.conn.BaseNetwork;
import com.sollevel.constants.EnumAssociationFailReason;
import com.sollevel.constants.EnumConnectionMode;

/**
 * Why the link to the network could not be made.
 */
public class AssociationFailedPayload extends ConnectivityPayload
{
	private final EnumAssociationFailReason mReason;

	public AssociationFailedPayload(EnumAssociationFailReason reason, EnumConnectionMode connectionMode, BaseNetwork network)
	{
		super(connectionMode, network);
		mReason = reason;
	}

	public EnumAssociationFailReason getReason()
	{
		return mReason;
	}
}
