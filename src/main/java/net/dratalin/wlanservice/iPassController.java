/*
 * Starts SDK activation with a token and forwards its outcome to listeners held in a static list.
 * activateIpass posts the work to the main thread, where a new controller issues the activation
 * request and the subscription date is then stored. The inner ActivationListener turns SDK
 * callbacks into result codes. notifyActivationResult maps these to a success flag and message for
 * every registered listener, and ignores progress.
 */
package net.dratalin.wlanservice;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.fendatro.smartconnect.SMCException;
import com.fendatro.smartconnect.activation.SMCActivation;

import java.util.ArrayList;

import net.dratalin.gigabridgehelperlibrary.GHLPersistanceUnit;

/**
 * @hide
 */
public class iPassController {

    private static final String ACTION_ACTIVATION_RESULT = "Activation.result";
    public static final String ERROR = "error";
    private static final String RESULT = "result";
    private static final String ERROR_MSG = "error_msg";

    /**
     * Internal result codes passed only between ActivationListener and notifyActivationResult.
     */
    private static final int SUCCESS = 1;
    private static final int FAIL = -1;
    private static final int ONPROGRESS = 2;

    /**
     * Static, so it is shared by all controller instances, and each registered listener hears
     * every activation result in the order it was added.
     */
    private static ArrayList<IHotspotActivationListener> hotspotActivationListeners = new ArrayList<>();

    /**
     * Starts the activation of our account on iPass servers.
     * @param token Token for iPass SDK Activation.
     */
    public static void activateIpass(final String token, final Context context, final String subscriptionDate) {
        // Posting to the main looper runs the activation and the Toast on the main thread whatever
        // thread the caller uses; this method returns before activation starts.
        Handler mainHandler = new Handler(context.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                iPassController controller = null;
                try {
                    controller = new iPassController();
                    controller.activate(token, context);
                    try {
                        // Reached only if activate did not throw, and it runs right after the
                        // request is issued, not after activation succeeds; a failed save is
                        // printed and ignored.
                        GHLPersistanceUnit.saveDataToMemory(subscriptionDate, "SubscriptionDate", context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (SMCException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void registerAsHotspotActivationListener(IHotspotActivationListener listener) {
        iPassController.hotspotActivationListeners.add(listener);
    }

    private void activate(String token, Context context) throws SMCException {
        IpassService.getService_instance();
        SMCActivation smcActivation = new SMCActivation(token);
        // The request is issued with a fresh listener bound to this controller; the Toast appears
        // after the request call returns.
        smcActivation.activate(new ActivationListener());
        Toast.makeText(context, R.string.toast_downloading_list_of_hotspots, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * For example, FAIL with code 5 and message "timeout" gives listeners false and "timeout 5",
     * while SUCCESS gives true and an empty message. ONPROGRESS falls to default and returns
     * without notifying anyone.
     */
    private void notifyActivationResult(int result, int errorCode, String errorMsg) {
        boolean success;
        String msg = "";
        switch (result) {
            case SUCCESS:
                success = true;
                break;
            case FAIL:
                success = false;
                msg = errorMsg + " " + errorCode;
                break;
            default:
                return;
        }
        for (IHotspotActivationListener listener : hotspotActivationListeners) {
            listener.onActivationResult(success, msg);
        }
    }

    private class ActivationListener implements SMCActivation.ISCActivationListener {
        @Override
        public void onSuccess() {
            notifyActivationResult(SUCCESS, 0, "");
        }

        @Override
        public void onFail(int error, String errorMsg) {
            // The null check only affects this log line; the raw errorMsg goes on to the
            // listeners, where string concatenation turns a null into the text "null".
            Log.i("iPass", "Activation onFail received " + " code:" + error + " Error:" + (errorMsg != null
                    ? errorMsg : ""));
            notifyActivationResult(FAIL, error, errorMsg);
        }

        @Override
        public void onPostProgress() {
            notifyActivationResult(ONPROGRESS, 0, "");
        }

    }

}
