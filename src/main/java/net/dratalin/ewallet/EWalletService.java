package net.dratalin.ewallet;

import android.content.Context;
import android.content.Intent;

public final class EWalletService {

    private static boolean hideWebsiteMenu = false;
    private static String username;
    private static String password;
    private static String languageToken;
    private static String branding;
    private static String serviceTitle;

    public static String getBranding() {
        return branding;
    }

    public static void setBranding(String sBranding) {
        branding = sBranding;
    }

    /*
    Opens the e-wallet screen with the website menu shown
     */
    public static void startEWalletWithUi(Context context, String username, String password) {
        Intent intent = new Intent(context, EWalletMainActivity.class);
        EWalletService.hideWebsiteMenu = false;
        EWalletService.username = username;
        EWalletService.password = password;
        context.startActivity(intent);
    }

    /*
    Opens the e-wallet screen with the website menu hidden
     */
    public static void startEWalletWithUiAndHiddenMenu(Context context, String username, String password) {
        Intent intent = new Intent(context, EWalletMainActivity.class);
        EWalletService.hideWebsiteMenu = true;
        EWalletService.username = username;
        EWalletService.password = password;
        context.startActivity(intent);
    }

    /*
    Opens the payment log screen
     */
    public static void startPaymentLogActivity(Context context, String username, String password) {
        Intent intent = new Intent(context, EWalletPaymentsActivity.class);
        EWalletService.username = username;
        EWalletService.password = password;
        context.startActivity(intent);
    }

    static boolean isHideWebsiteMenu() {
        return hideWebsiteMenu;
    }

    static String getUsername() {
        return username;
    }

    static String getPassword() {
        return password;
    }

    public static void setUsername(String username) {
        EWalletService.username = username;
    }

    public static void setPassword(String password) {
        EWalletService.password = password;
    }

    /**
     * Get the token of the desired language of the customer
     *
     * @return A specific token, that represents a language (i. e. en, de...)
     */
    public static String getLanguageToken() {
        return languageToken;
    }

    /**
     * Set the language with a specific token, that represents a particular language.
     * The language depends on the current system language by default
     *
     * @param languageToken A specific token, that represents a language (i. e. en, de...)
     */
    public static void setLanguageToken(String languageToken) {
        EWalletService.languageToken = languageToken;
    }

    /**
     * Get the title of the service that is displayed in the service's action bar
     *
     * @return String with the title of the service. 'null' if none title has been set
     */
    public static String getServiceTitle() {
        return serviceTitle;
    }

    /**
     * Set the title of the service. It will be displayed in the service's action bar
     *
     * @param serviceTitle String with the title of the service
     */
    public static void setServiceTitle(String serviceTitle) {
        EWalletService.serviceTitle = serviceTitle;
    }

    /*
    This method returns the current balance of a user as formatted String i.e: 23.00 € ...
     */
    public static String getUserBalance(Context context) {
        Balance balance = NetworkCommunication.requestBalanceFromServer(username, password, context);
        String result = "";
        if (balance != null) {
            result = balance.getBalance();
        } else {
            try {
                result = DataStorageController.loadDataFromMemory(context).getBalance();
            } catch (Exception ignored) {
            }
        }

        return result;
    }

    /*
    This method returns the current time stamp from the last server call
     */
    public static String getUserBalanceTimestamp(Context context) {
        Balance balance = NetworkCommunication.requestBalanceFromServer(username, password, context);
        String result = "";
        if (balance != null) {
            result = balance.getLastCheckedDate();
        } else {
            try {
                result = DataStorageController.loadDataFromMemory(context).getLastCheckedDate();
            } catch (Exception ignored) {
            }
        }

        return result;
    }
}
