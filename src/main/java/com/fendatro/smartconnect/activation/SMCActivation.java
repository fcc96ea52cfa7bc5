package com.fendatro.smartconnect.activation;

import android.os.Handler;
import android.os.Message;

import com.fendatro.smartconnect.SMCException;
import com.fendatro.smartconnect.credential.SMCCredential;
import com.sollevel.util.Log;

/**
 * This class exposes SDK APIs to perform SDK activation, using either a token or a credential.
 */
public final class SMCActivation
{
    /**
     * Activation status codes below are the msg.what values that ActivationHandler translates into
     * listener callbacks.
     */
    private static final String TAG = "SMCActivation";

    /**
     * Set once by whichever constructor is used: token activation or credential activation.
     */
    private final ISMCActivation mSCActivation;
    /**
     * Replaced on every activate() call. The handler reads this field when each message arrives,
     * so after a second activate() call, messages from an earlier run also reach the newest
     * listener.
     */
    private ISCActivationListener mSCActivationListener;
    
    /**
     * This error code indicates that something went wrong during activation.
     */
    public static final int ACTIVATION_ERROR = -1;
    /**
     * This error code indicates that authentication failed during activation.
     */
    public static final int AUTHENTICATION_FAILED = -2;
    /**
     * This enum value indicates that activation is not yet started.
     */
    public static final int NOT_ACTIVATED = 0;
    /**
     * This enum value indicates that SDK activation started successfully.<br>
     * It does not necessarily mean that SDK has been activated.<br>
     */
    public static final int ACTIVATION_STARTED = 1;
    /**
     * This enum value indicates that the SDK resources are being downloaded.<br>
     * This also indicates that SDK activation is progressing towards successful completion. 
     */
    public static final int RESOURCE_DOWNLOADING = 2;
    /**
     * This enum value indicates that SDK resource download is finished.<br>
     * This also indicates SDK is on the last stage of activation process leading to successful activation.
     */
    public static final int RESOURCE_DOWNLOADED = 3;    
    /**
     * This enum value indicates that SDK activation has been completed successfully.
     */
    public static final int ACTIVATION_COMPLETED = 4;    
    /**
     * This enum value indicates that activation has been suspended.
     */    
    public static final int ACTIVATION_SUSPENDED = 5;
    
    /**
     * Constructor.
     * 
     * @param token user authentication token, that the application receives through user authentication.
     * @throws SMCException if the token activation cannot be created
     */    
    public SMCActivation(String token) throws SMCException
    {
        mSCActivation = new SMCTokenActivation( new SMCTokenActivation.SMCTokenData(token) ); 
    }
    
    /**
     * Constructor.
     * 
     * @param smcCredential credential used to activate the SDK
     * @throws SMCException if the credential activation cannot be created
     */    
    public SMCActivation(SMCCredential smcCredential) throws SMCException
    {
        mSCActivation = new SMCCredentialActivation( smcCredential );
    }
    
    /**
     * Activate the SDK. Activation need not complete before this function returns. <br>
     * Status callbacks will be called to communicate the outcome of this call <br>
     * 
     * @param listener {@link ISCActivationListener} that will be called to update the activation status
     * @throws SMCException if the passed in listener is null
     */
    public void activate(ISCActivationListener listener) throws SMCException
    {
        // Logged before the null check, so this line also appears when the call is rejected.
        Log.i(TAG, "starting activation");
       
        // The check runs before anything is started, so a rejected call leaves no activation in
        // progress.
        if (listener == null)
        {
            throw new SMCException("Invaild Sctivation listener");
        }
        // Stored before activation starts, so any message handled afterwards finds a listener.
        mSCActivationListener = listener;
        
        // Handler() without a Looper binds to the calling thread's Looper. activate() must be
        // called on a thread that has one, or this constructor throws. All listener callbacks then
        // run on that thread.
        ActivationHandler handler = new ActivationHandler();
        mSCActivation.activate(handler);
    }

    /**
     * Client Application should implement ISCActivationListener to get different update notifications.
     *
     */
    public interface ISCActivationListener
    {
        /**
         * Called while SDK activation is progressing: when it has started,<br>
         * while resources are downloading and when they have been downloaded.<br>
         */
        void onPostProgress();
        
        /**
         * This is the terminal state, where SDK is activated successfully. <br>
         */        
        void onSuccess();
        
        /**
         * This is the terminal state, where SDK activation fails. <br>
         * However, the calling application can re-attempt activation.
         * 
         * @param errorCode receives a numeric error identifier.
         *        <br>
         *        Possible Error Codes are: 
         *        <br>
         *        Error code -1 (ACTIVATION_ERROR)
         *        <br>
         *        Error code -2 (AUTHENTICATION_FAILED)
         *        <br>        
         * @param errorString human readable string indicating the reason behind error
         */        
        void onFail(int errorCode, String errorString);
    }
 
    /**
     * Translates the status code in msg.what into one of the three listener callbacks.
     */
    private class ActivationHandler extends Handler
    {        
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                // All three progress stages collapse into onPostProgress(), so the listener cannot
                // tell them apart.
                case ACTIVATION_STARTED:
                case RESOURCE_DOWNLOADING:
                case RESOURCE_DOWNLOADED:
                    mSCActivationListener.onPostProgress();
                    break;
    
                case ACTIVATION_COMPLETED:
                    mSCActivationListener.onSuccess();
                    break;
                // msg.obj is passed on as the error string. It must be a String or null, or the
                // cast throws ClassCastException.
                case ACTIVATION_ERROR:
                case AUTHENTICATION_FAILED:
                    mSCActivationListener.onFail(msg.what, (String) msg.obj);
                    break;
                    
                // NOT_ACTIVATED, ACTIVATION_SUSPENDED and any unknown code end here and produce no
                // callback.
                default:
                    break;
            }
        }

    }

}
