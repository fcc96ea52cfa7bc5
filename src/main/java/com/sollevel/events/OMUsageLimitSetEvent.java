/*
 * Usage-limit event carrying the newly set MDS limit as a float.
 */
package com.sollevel.events;

public class OMUsageLimitSetEvent extends OMUsageLimitEvent
{
    float mMDSLimit;

    public OMUsageLimitSetEvent (float aMDSLimit)
    {
        mMDSLimit = aMDSLimit;
    }

    public float getMDSLimit ()
    {
        return mMDSLimit;
    }
}
