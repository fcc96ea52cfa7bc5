package com.sollevel.permissions;

/**
 * Takes the host's answer for one permission that the SDK asked for.
 */
public interface ISMCPermissionResponseCallback
{
    void onPermissionResponse(String permission, PermissionRequestCallback.PermissionResponseType response);
}
