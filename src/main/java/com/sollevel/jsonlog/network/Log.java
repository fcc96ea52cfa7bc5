package com.sollevel.jsonlog.network;

import android.content.Context;

import com.sollevel.data.ApplicationPrefs;
import com.sollevel.jsonlog.JsonLogCollector;
import com.sollevel.jsonlog.JsonLogConstants;

/** Log for the network characterization flow. It logs through com.sollevel.util.Log with a
 * transaction ID and hands the logs of the flow to JsonLogCollector.
 *
 */
public class Log {

    private static Context mContext;
    /**
     * Holds no ID string. The ID is rebuilt from this value on each log and on collect. It is 0
     * until incrementCounter loads the persisted value.
     */
    private static int counter;

    /**
     * The persisted counter is loaded, bumped, written back, and kept in the static field, under
     * the class lock. For example, a stored 2 leaves counter at 3.
     */
    public synchronized static void incrementCounter(){
        counter = ApplicationPrefs.getInstance(mContext).getNetworkLogCounter();
        counter++;
        ApplicationPrefs.getInstance(mContext).addNetworkLogCounter(counter);
    }

    private static void logger(int logLevel, String tag, Object... messages){
        // Built the same way as in collectLog, so the messages and the collect share one ID while
        // counter is unchanged.
        String transactionId= JsonLogConstants.TransactionFlow.NETWORK_CHARACTERIZATION.toString() + counter;

        // Object[] mesgs is converted to a concatenated string.
        String  mesg = com.sollevel.util.Log.getConcatenatedString(messages);

        //Calls Log.log API of Diagnostics module .
        com.sollevel.util.Log.log( logLevel, tag, transactionId, mesg);
    }

    public static void collectLog() {
        // logs are only collected when the app activated state is 2
        if (ApplicationPrefs.getInstance(mContext).getAppActivatedState() == 2) {
            // Concatenating with "" uses the enum's toString, which gives the same ID as logger().
            // Nothing is reset here, so the ID stays until the next incrementCounter.
            String transactionId = "" + JsonLogConstants.TransactionFlow.NETWORK_CHARACTERIZATION + counter;
            JsonLogCollector.getInstance(mContext).collectLogs("networkCharecterization",transactionId);
        }
    }

    /**
     * Logs a message with level ASSERT.
     *
     * @param tag  TAG to keep tag of log classification
     * @param mesgs Data variable argument list
     */
    public static void a(String tag, Object... mesgs) {
        String logMessage = com.sollevel.util.Log.getConcatenatedString(mesgs);
        logger(7, tag, logMessage);
    }

    /**
     * Logs a message with level ERROR.
     *
     * @param tag  TAG to keep tag of log classification
     * @param mesgs Data variable argument list
     */
    public static void e(String tag, Object... mesgs) {
        String logMessage = com.sollevel.util.Log.getConcatenatedString(mesgs);
        logger(6, tag, logMessage);
    }

    /**
     * Logs a message with level WARN.
     *
     * @param tag TAG to keep tag of log classification
     * @param mesgs  Data variable argument list
     */
    public static void w(String tag, Object... mesgs) {
        String logMessage = com.sollevel.util.Log.getConcatenatedString(mesgs);
        logger(5, tag, logMessage);
    }

    /**
     * Logs a message with level Info.
     * @param tag TAG to keep tag of log classification
     * @param mesgs Data variable argument list
     */
    public static void i(String tag, Object... mesgs) {
        String logMessage = com.sollevel.util.Log.getConcatenatedString(mesgs);
        logger(4, tag, logMessage);
    }

    /**
     * Logs a message with level DEBUG.
     *
     * @param tag TAG to keep tag of log classification
     * @param mesgs Data variable argument list
     */
    public static void d(String tag, Object... mesgs) {
        String logMessage = com.sollevel.util.Log.getConcatenatedString(mesgs);
        logger(3, tag, logMessage);
    }

    /**
     * Logs a message with level VERBOSE.
     *
     * @param tag   TAG to keep tag of log classification
     * @param mesgs Data variable argument list
     */
    public static void v(String tag, Object... mesgs) {
        String logMessage = com.sollevel.util.Log.getConcatenatedString(mesgs);
        logger(2, tag, logMessage);
    }

    /**
     * Logs a message with level SENSITIVE
     *
     * @param tag   TAG to keep tag of log classification
     * @param mesgs Data variable argument list
     */
    public static void s(String tag, Object... mesgs) {
        String logMessage = com.sollevel.util.Log.getConcatenatedString(mesgs);
        logger(8, tag, logMessage);
    }

    public static void ui(String tag, Object mesgs) {
        String logMessage = com.sollevel.util.Log.getConcatenatedString(mesgs);
        logger(4, tag, "<UI> " + logMessage);
    }
    /**
     * The context is held statically and used for ApplicationPrefs and JsonLogCollector lookups.
     * It must be set before incrementCounter or collectLog.
     */
    public static void createInstance(Context context) {
        mContext = context;
    }

}
