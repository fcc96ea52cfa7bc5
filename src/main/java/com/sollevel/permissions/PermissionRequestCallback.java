package com.sollevel.permissions;

/**
 * Receives the outcome of a runtime permission request, one permission at a time.
 */
public interface PermissionRequestCallback
{
    enum PermissionResponseType
    {
        GRANTED, DENIED
    }

    void onPermissionResponse(String permission, PermissionResponseType response);
}
