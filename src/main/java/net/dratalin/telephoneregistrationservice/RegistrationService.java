package net.dratalin.telephoneregistrationservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the registration inputs in static fields, so they last for the whole process and all
 * callers share one set of values.
 */
public class RegistrationService {
    private static String branding;
    private static String cloudMessagingToken;
    private static Activity activityToContinue;

    /**
     * Starts activity to register the user.
     * @param packageContext from which Context the RegistrationMainActivity should be started
     * @param cloudMessagingToken should be Googles Firebase Cloud Messaging Token
     * @param callBackListener where to send a event when this account was activated
     * @param branding the branding to use for this software
     */

    public static void startRegistration(Context packageContext, String cloudMessagingToken, AccountActivationListener callBackListener, String branding){

        Intent intent = new Intent(packageContext, RegistrationMainActivity.class);

        // Token and branding are not put into the intent as extras; they can only be read through
        // the static getters below.
        RegistrationService.cloudMessagingToken = cloudMessagingToken;
        RegistrationService.branding = branding;

        packageContext.startActivity(intent);

        Registration.listenForActivationsEvents(callBackListener);


    }

    public static void setActivityToContinueAfterRegistration(Activity activityToContinue) {
        RegistrationService.activityToContinue = activityToContinue;
    }

    /**
     * Package-private, so only classes in this package can read the token.
     */
    static String getCloudMessagingToken() {
        return cloudMessagingToken;
    }


    public static Activity getActivityToContinueAfterRegistration() {
        return activityToContinue;
    }

    public static String getBranding() {
        return branding;
    }
}
