/*
 * Keeps track of runtime permission requests and sends each result back to the callback that asked
 * for it. The dialog is not shown here. askPermission stores the callback under each permission
 * name and passes a RuntimePermissionData to the ISMCPermissionRequestCallback set by the host,
 * with this object as the response target. The host then passes the outcome back to
 * onRequestPermissionsResult. For REQUEST_CODE, that method sends each permission's result through
 * onPermissionResponse to the callback stored for that name. setPermissionRequestCallback has to
 * be called first, since requests made before it reach no one. checkPermissions maps LOG, NETWORK
 * and ACTIVATION to a grant check, plus a request that uses the caller's request code when the
 * permission is missing.
 */
package com.sollevel.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.sollevel.osplugin.location.LocationHelper;
import com.sollevel.util.Log;

import java.util.HashMap;

public class RuntimePermissionHelper implements ISMCPermissionResponseCallback
{

    /**
     * LOG, NETWORK and ACTIVATION select a case in checkPermissions; they are not request codes.
     */
    public static final int LOG = 3;
    public static final int NETWORK = 2;
    public static final int ACTIVATION = 1;
    /**
     * Request code used by every public ask method, and the only code onRequestPermissionsResult
     * passes on to callbacks.
     */
    public static final int REQUEST_CODE = 100;
    public static final int REQUEST_CODE_NETWORK = 200;
    public static final int REQUEST_CODE_ACTIVATION = 150;
    public static final int REQUEST_CODE_LOG = 250;
    private static RuntimePermissionHelper permissions;
    /**
     * Keyed by permission name, so a later request for the same permission replaces the earlier
     * callback, and only the latest one hears the result.
     */
    private HashMap<String, PermissionRequestCallback> mPermissionsCallbackMap = new HashMap<>();
    private Context context;
    /**
     * True until the first setPermissionRequestCallback call; that first call alone may start the
     * combined request.
     */
    private boolean mIsFirstRequestDone = true;

    /**
     * Host hook that shows the actual dialog; while it is null, askPermission records callbacks
     * but asks nothing.
     */
    private ISMCPermissionRequestCallback mRequestCallback;

    /**
     * Constructor
     *
     * @param context
     */
    private RuntimePermissionHelper(Context context)
    {
        this.context = context;
    }

    /**
     * Return Instance of RuntimePermissionHelper
     *
     * @param context
     * @return instance of RuntimePermissionHelper
     */
    public static RuntimePermissionHelper getInstance(Context context)
    {
        if (permissions == null)
        {
            permissions = new RuntimePermissionHelper(context);
        }
        return permissions;
    }

    /**
     * set request callback
     *
     * @param callback
     */
    public void setPermissionRequestCallback(ISMCPermissionRequestCallback callback)
    {

        this.mRequestCallback = callback;

        if (mIsFirstRequestDone)
        {
            mIsFirstRequestDone = false;

            if (!hasLocationPermission() && !hasTelephonyPermission() && !hasStoragePermission())
            {
                askAllPermissions(new PermissionRequestCallback()
                {
                    @Override
                    public void onPermissionResponse(String permission, PermissionResponseType response)
                    {


                        switch (response)
                        {
                            case GRANTED:

                                // A location grant leads at once to a single non-forced location
                                // update, which LocationHelper only performs now that the
                                // permission is held.
                                if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)
                                        || permission.equals(Manifest.permission.ACCESS_FINE_LOCATION))
                                {
                                    LocationHelper.getInstance(context).register(true, false);
                                }
                                else
                                {
                                    if (permission.equals(Manifest.permission.READ_PHONE_STATE))
                                    {
                                        Log.i("RuntimePermission", new Object[]{permission, "Granted"});
                                    }
                                    else
                                    {
                                        Log.i("RuntimePermission", new Object[]{permission, "Granted"});
                                    }
                                }
                                break;

                            // Denials are only logged, whichever permission was denied.
                            case DENIED:
                                if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION))
                                {
                                    Log.i("RuntimePermission", new Object[]{permission, "Denied"});
                                }
                                else if (permission.equals(Manifest.permission.READ_PHONE_STATE))
                                {
                                    Log.i("RuntimePermission", new Object[]{permission, "Denied"});
                                }
                                else
                                {
                                    Log.i("RuntimePermission", new Object[]{permission, "Denied"});
                                }
                                break;

                            default:
                                break;
                        }
                    }
                });
            }
        }
        else
        {
            LocationHelper.getInstance(context).register(true, false);
        }
    }

    /**
     * Ask Permission to SDK Client
     *
     * @param callback
     */
    synchronized public void askSMSPermission(PermissionRequestCallback callback)
    {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED)
        {
            askPermission(new String[]{Manifest.permission.SEND_SMS}, callback, REQUEST_CODE);
        }
    }

    synchronized public void askStoragePermission(PermissionRequestCallback callback)
    {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            askPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, callback, REQUEST_CODE);
        }
    }


    synchronized public void askTelephonyPermission(PermissionRequestCallback callback)
    {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
        {
            askPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, callback, REQUEST_CODE);
        }
    }

    /**
     * Ask User permission to get Location updates.
     *
     * @param callback
     */

    synchronized public void askLocationPermission(PermissionRequestCallback callback)
    {

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            askPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, callback, REQUEST_CODE);
        }
    }

    /**
     * Asks for all three without checking first, under REQUEST_CODE, so each one's result is sent
     * to the same callback.
     */
    synchronized public void askAllPermissions(PermissionRequestCallback callback)
    {
        askPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, callback, REQUEST_CODE);
    }

    /**
     * The private ask methods take a request code argument that hides the class constant. Results
     * come back through onRequestPermissionsResult, which passes them on only when that code
     * equals REQUEST_CODE.
     */
    synchronized private void askActivationPermissions(PermissionRequestCallback callback, int REQUEST_CODE)
    {
        askPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, callback, REQUEST_CODE);
    }

    synchronized private void askNetworkPermissions(PermissionRequestCallback callback, int REQUEST_CODE)
    {
        askPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, callback, REQUEST_CODE);
    }

    synchronized private void askLogPermissions(PermissionRequestCallback callback, int REQUEST_CODE)
    {
        askPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, callback, REQUEST_CODE);
    }


    /**
     * The callbacks are stored before the host is told, so a result that arrives at once still
     * finds its callback. The array is passed to the host as it is, and the same callback is given
     * both in the map and in the data.
     */
    synchronized private void askPermission(String[] permissions, PermissionRequestCallback callback, int requestCode)
    {
        for (int i = 0; i < permissions.length; i++)
        {
            mPermissionsCallbackMap.put(permissions[i], callback);
        }

        RuntimePermissionData data = new RuntimePermissionData();

        data.setRequestCode(requestCode);
        data.setPermissions(permissions);
        data.setRequestCallback(callback);

        if (mRequestCallback != null)
        {
            mRequestCallback.onPermissionRequest(data, this);
        }
    }

    /**
     * Same check as hasNetworkPermissions; both test ACCESS_COARSE_LOCATION alone.
     */
    public boolean hasLocationPermission()
    {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasStoragePermission()
    {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasSMSPermission()
    {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same check as hasActivationPermissions, and hasStoragePermission matches hasLogPermissions.
     */
    public boolean hasTelephonyPermission()
    {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasNetworkPermissions()
    {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasActivationPermissions()
    {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasLogPermissions()
    {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * permissions[i] is paired with grantResults[i] by index. An empty grantResults array sends
     * nothing, and any request code other than REQUEST_CODE is dropped without a word.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case REQUEST_CODE:
                for (int i = 0; i < grantResults.length; i++)
                {

                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    {
                        onPermissionResponse(permissions[i], PermissionRequestCallback.PermissionResponseType.GRANTED);
                    }
                    else
                    {
                        onPermissionResponse(permissions[i], PermissionRequestCallback.PermissionResponseType.DENIED);
                    }
                }
                break;

            default:
                break;

        }
    }

    @Override
    public void onPermissionResponse(String permission, PermissionRequestCallback.PermissionResponseType response)
    {
        // Looks up the callback that was stored last for this permission name.
        PermissionRequestCallback callbacks = mPermissionsCallbackMap.get(permission);
        callbacks.onPermissionResponse(permission, response);
    }

    /**
     * Returns the grant state as it stands now, before any request resolves. When it returns true,
     * no request is made. An unknown PERMISSION value returns false and asks for nothing.
     */
    public boolean checkPermissions(int PERMISSION, int REQUEST_CODE)
    {
        boolean flag = false;

        switch (PERMISSION)
        {
            case LOG:
                flag = hasLogPermissions();

                if (!flag)
                {
                    askLogPermissions(new PermissionRequestCallback()
                    {

                        @Override
                        public void onPermissionResponse(String permission, PermissionResponseType response)
                        {
                            switch (response)
                            {
                                case GRANTED:
                                    Log.i("RuntimePermission", new Object[]{permission, "Granted"});
                                    break;

                                case DENIED:
                                    Log.i("RuntimePermission", new Object[]{permission, "Denied"});
                                    break;

                                default:
                                    break;
                            }
                        }

                    }, REQUEST_CODE);
                }

                break;
            // Check Network Permissions Available Or Not
            case NETWORK:

                flag = hasNetworkPermissions();

                if (!flag)
                {
                    askNetworkPermissions(new PermissionRequestCallback()
                    {
                        @Override
                        public void onPermissionResponse(String permission, PermissionResponseType response)
                        {


                            switch (response)
                            {
                                case GRANTED:

                                    if (permission.equals(Manifest.permission.READ_PHONE_STATE))
                                    {
                                        Log.i("RuntimePermission", new Object[]{permission, "Granted"});
                                    }

                                    if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION))
                                    {
                                        Log.i("RuntimePermission", new Object[]{permission, "Granted"});
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                    }, REQUEST_CODE);
                }

                break;

            // The ACTIVATION callback also logs grants only; denials are ignored.
            case ACTIVATION:
                flag = hasActivationPermissions();
                if (!flag)
                {
                    askActivationPermissions(new PermissionRequestCallback()
                    {
                        @Override
                        public void onPermissionResponse(String permission, PermissionResponseType response)
                        {


                            switch (response)
                            {
                                case GRANTED:
                                    Log.i("RuntimePermission", new Object[]{permission, "Granted"});
                                    break;

                                default:
                                    break;
                            }
                        }

                    }, REQUEST_CODE);
                }
        }


        // false here can mean a request has just been handed to the host, and its result arrives
        // later through the callback, not through this return value.
        return flag;
    }
}
