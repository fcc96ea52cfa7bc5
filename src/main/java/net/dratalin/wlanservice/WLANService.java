package net.dratalin.wlanservice;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.fendatro.smartconnect.SolleVel;
import com.fendatro.smartconnect.SMCException;

import net.dratalin.gigabridgehelperlibrary.GHLHelpWindowActivity;
import net.dratalin.gigabridgehelperlibrary.GHLPersistanceUnit;

/**
 * Helper class to provide global functionality.
 */
public final class WLANService {
    /**
     * Defaults to hidden. Each launch method overwrites this flag, so it always reflects the most
     * recent launch call. Only startWLANServiceWithUI sets it to false.
     */
    private static boolean hideWebsiteMenu = true;

    private static String username;
    private static String password;
    private static String branding;
    private static String languageToken;
    private static String serviceTitle;
    /**
     * Starts as a non-null value so that getSdkKey can call equals on it before setSdkKey has run.
     */
    private static String sdkKey = "";

    private static IPaymentService paymentService;
    private static IRegistrationService registrationService;

    /**
     * Permissions requested from the dialog in makeAlertMessage.
     */
    private static String[] PERMISSIONS = {android.Manifest.permission.ACCESS_FINE_LOCATION,
    android.Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
    Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Get custom branding from host app.
     *
     * @return Custom brand name
     * @see #setBranding(String)
     */
    public static String getBranding() {
        return branding;
    }

    /**
     * Set custom branding.
     * This information is used for interface customization.
     *
     * @param branding Custom brand name, to be used in the interface
     * @see #getBranding()
     */
    public static void setBranding(String branding) {
        WLANService.branding = branding;
    }

    /**
     * Get Fragment that provides the iPass WLAN-Service functionality.
     * This WLAN-Service fragment should be linked within a menu/drawer element of your own
     * project.
     * In contrast to the {@link #startWLANServiceWithUI(Context, String, String)} launch method,
     * the fragment has to be added by the user and can not be started directly.
     *
     * @param username Username for login
     * @param password Password for login
     * @return iPass service UI {@link Fragment}
     * @see #startWLANServiceWithUI(Context, String, String)
     * @see #startWLANServiceWithUIAndHiddenMenu(Context, String, String)
     */
    public static Fragment getWlanUiAsFragment(String username, String password) {
        // The fragment path always hides the website menu. Credentials go into static fields that
        // getUsername and getPassword return, so a later launch call replaces them.
        WLANService.hideWebsiteMenu = true;
        WLANService.username = username;
        WLANService.password = password;

        return new WlanMainFragment();
    }




    public static IRegistrationService getRegistrationService() {
        return registrationService;
    }

    public static void setRegistrationService(IRegistrationService registrationService) {
        WLANService.registrationService = registrationService;
    }
    /**
     * Get and start standalone iPass-WLAN-Service functionality.
     * If you do not want to add a Fragment to your own interface, you can use this method
     * to start and run the interface as a standalone activity without any dependencies from your
     * own interface elements or layout.
     *
     * @param username Username for login
     * @param password Password for login
     */
    public static void startWLANServiceWithUI(Context context, String username, String password) {
        final Intent intent = new Intent(context, WlanMainActivity.class);
        // Flag and credentials are static, so they are shared with any WLAN UI already running in
        // this process.
        WLANService.hideWebsiteMenu = false;

        WLANService.username = username;
        WLANService.password = password;

        context.startActivity(intent);

    }

    /**
     * Get and start standalone iPass-WLAN-Service functionality with hidden menu options.
     * Calling this static method opens the WLAN-Service as a standalone activity.
     *
     * @param username Username for login
     * @param password Password for login
     */
    public static void startWLANServiceWithUIAndHiddenMenu(Context context, String
            username, String password) {
        final Intent intent = new Intent(context, WlanMainActivity.class);
        WLANService.hideWebsiteMenu = true;

        WLANService.username = username;
        WLANService.password = password;

        context.startActivity(intent);
    }

    /**
     * Asks for missing permissions and starts the iPass service module.
     *
     * @param activity Initial {@link Activity} that started the execution
     */
    public static void startIPassService(Activity activity) {
        // show() on the dialog returns at once. The service is started without waiting for the
        // user's answer or for any permission grant.
        makeAlertMessage(activity);
        activity.startService(new Intent(activity, IpassService.class));

        Log.e("WLANService", "isIPassActive??? -> " +IpassService.getService_instance()
                .isIPassActivated());
    }

    /**
     * Set iPass SDK Key for iPass registration and persist it.
     *
     * @param sdkKey  unique iPass SDK Key identifiying the service at iPass side.
     * @param context A context, most likely your activity.
     */
    public static void setSdkKey(String sdkKey, Context context) {
        // The in-memory key is set before persisting. If saving throws, the key is still used for
        // the rest of the process.
        WLANService.sdkKey = sdkKey;
        try {
            GHLPersistanceUnit.saveDataToMemory(sdkKey, "SDKKEY", context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the SDK Key, loading the persisted one if none is set yet.
     */
    static String getSdkKey(Context context) {
        // Loads only while no key is cached. Once a non-empty key is held, the stored value is not
        // read again. If loading throws, the key stays empty and the next call tries again.
        if (sdkKey.equals("")) {
            try {
                sdkKey = (String) GHLPersistanceUnit.loadDataFromMemory("SDKKEY", context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sdkKey;
    }

    /**
     * Set user name for iPass login.
     *
     * @param username username / e-mail adress to set for login
     */
    public static void setUsername(String username) {
        WLANService.username = username;
    }

    /**
     * Set user password for iPass login.
     *
     * @param password user password
     */
    public static void setPassword(String password) {
        WLANService.password = password;
    }


    /**
     * Checks whether or not iPass SDK is already activated.
     * @return whether or not iPass SDK is already activated
     */
    public static boolean isIPassActivated(){
        return IpassService.getService_instance().isIPassActivated();
    }

    /**
     * Checks if the iPass SDK is connected to a HotSpot.
     * @return whether or not iPass SDK is connected to a HotSpot.
     */
    public static boolean isConnectedToIpassHotspot(){
        return IpassService.getService_instance().isConnectedToHotspot();
    }

    /**
     * If isConnectedToIpassHotSpot then we want to know to which hotspot we are connected.
     * @return a String containing the SSID of the hotspot.
     */
    public static String getNameOfCurrentlyConnectedHotspot(){
        return IpassService.getService_instance().getNameOfCurrentlyConnectedHotspot();
    }

    /**
     * Internal function called by starting of WLAN Service activities. Used to decide on boot of
     * WebsiteInteraction menu items.
     *
     * @return True, if set to hide website, otherwise false
     */
    static boolean isHideWebsiteMenu(){
        return hideWebsiteMenu;
    }

    /**
     * Returns the username for iPass login.
     * @return username username for iPass login
     */
    static String getUsername(){
        return username;
    }

    /**
     * Returns the password for iPass login.
     * @return password password for iPass login
     */
    static String getPassword(){
        return password;
    }

    /**
     * Returns the current internally used language token.
     * @return currently used language token
     */
    public static String getLanguageToken() {
        return languageToken;
    }

    /**
     * Set the default language token for the appropriated use in registration process.
     * @param languageToken default language token, would be appropriated used in further order and registration calls
     */
    public static void setLanguageToken(String languageToken) {
        WLANService.languageToken = languageToken;
    }

    public static String getServiceTitle() {
        return serviceTitle;
    }

    public static void setServiceTitle(String serviceTitle) {
        WLANService.serviceTitle = serviceTitle;
    }

    public static IPaymentService getPaymentService() {
        return paymentService;
    }

    public static void setPaymentService(IPaymentService paymentService) {
        WLANService.paymentService = paymentService;
    }

    public static String getSubscriptionEndDate(Context context)
    {
        // Returns an empty string if loading throws. This value is written under the same key by
        // iPassController.activateIpass.
        String subscriptionEndDate = "";
        try {
            subscriptionEndDate =(String) GHLPersistanceUnit.loadDataFromMemory("SubscriptionDate", context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subscriptionEndDate;
    }

    public static void extractLogs(Context context){
        try {
            SolleVel.extractLogs();
            // Reached only when extractLogs did not throw. On failure the error toast is shown
            // instead.
            Toast.makeText(context, R.string.toast_logs_extracted_message, Toast.LENGTH_SHORT).show();
        } catch (SMCException e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.toast_logs_extracted_error_message, Toast
                    .LENGTH_SHORT).show();
        }
    }

    public static void showHelpTextForWlanModule(Activity activity) {
        GHLHelpWindowActivity.createHelpWindow(activity.getString(R.string.help_window_text),
                R.drawable.wlan_help_activity_background, activity, "wlan", false);
    }


    private static void makeAlertMessage(final Activity activity){
        Log.v("WLANSERVICE", "TRUE / FALSE " + isPermissionGiven(activity));
        // The dialog appears only when at least one of the checked permissions is missing.
        if(!isPermissionGiven(activity)){
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.alert_dialog_request_permission_title)
                    .setMessage(R.string.alert_dialog_request_permission_text)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Checked again at click time, because the permissions may have been
                            // granted while the dialog was open.
                            if (!isPermissionGiven(activity))
                            {
                                // 103 is the request code passed back to the activity's
                                // onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(activity, PERMISSIONS, 103);
                            }
                        }
                    })
                    .show();
        }
    }

    private static boolean isPermissionGiven(Activity activity){
        // All four permissions must be granted. If any one is denied, this returns false.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission
                .ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat
                .checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission
                .WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }
        return false;
    }

}
