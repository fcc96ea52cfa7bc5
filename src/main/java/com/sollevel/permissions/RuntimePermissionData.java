package com.sollevel.permissions;

/**
 * One permission request handed to the host: the request code to answer with, the permissions and
 * the SDK's callback for them.
 */
public class RuntimePermissionData
{
    private int mRequestCode;
    private String[] mPermissions;
    private PermissionRequestCallback mRequestCallback;

    public int getRequestCode()
    {
        return mRequestCode;
    }

    public void setRequestCode(int requestCode)
    {
        mRequestCode = requestCode;
    }

    public String[] getPermissions()
    {
        return mPermissions;
    }

    public void setPermissions(String[] permissions)
    {
        mPermissions = permissions;
    }

    public void setRequestCallback(PermissionRequestCallback requestCallback)
    {
        mRequestCallback = requestCallback;
    }
}
