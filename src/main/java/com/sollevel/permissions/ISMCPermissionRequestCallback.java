package com.sollevel.permissions;

/**
 * Set by the host app: asks the user for the permissions the SDK needs (for example with
 * ActivityCompat.requestPermissions and data's request code) and hands the results back, either
 * through the response callback or through SolleVel.onRequestPermissionsResult.
 */
public interface ISMCPermissionRequestCallback
{
    void onPermissionRequest(RuntimePermissionData data, ISMCPermissionResponseCallback responseCallback);
}
