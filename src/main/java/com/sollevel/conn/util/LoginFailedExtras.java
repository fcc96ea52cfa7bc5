/*
 * Immutable carrier for a login failure: whether GIS login auth was rejected, plus the failover
 * error codes, whose list is kept as passed without copying.
 */
package com.sollevel.conn.util;

import java.util.List;

public class LoginFailedExtras
{
    private final boolean mIsGISLoginAuthRejected;
    private final List<Integer> mFailoverErrorList;

    public LoginFailedExtras(boolean isGISLoginAuthRejected, List<Integer> failoverErrorList)
    {
        mIsGISLoginAuthRejected = isGISLoginAuthRejected;
        mFailoverErrorList = failoverErrorList;
    }

    public boolean isGISLoginAuthFailed()
    {
        return mIsGISLoginAuthRejected;
    }

    public List<Integer> getFailoverErrorList()
    {
        return mFailoverErrorList;
    }
}
