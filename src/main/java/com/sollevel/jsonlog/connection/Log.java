package com.sollevel.jsonlog.connection;

import android.content.Context;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.jsonlog.JsonLogCollector;
import com.sollevel.jsonlog.JsonLogConstants;
import com.sollevel.util.Util;

/**
 * Logger for the connection flow. Every message carries mTransactionId. createInstance must run
 * before incrementCounter or collectLog.
 */
public class Log {

    private static Context mContext;
    /**
     * Starts as "", so messages logged before the first incrementCounter carry an empty ID.
     */
    private static String mTransactionId = "";

    /**
     * incrementCounter is used to increment the log counter which is used to append transaction ID in log message
     *
     */
    public synchronized static int incrementCounter() {
        // The persisted counter is read, bumped and written back under the class lock, so
        // concurrent callers get distinct IDs. For example, a stored 9 becomes 10, and 10 is
        // appended to the flow's name.
        int counter = ApplicationPrefs.getInstance(mContext).getConnectionLogCounter();
        counter++;
        ApplicationPrefs.getInstance(mContext).addConnectionLogCounter(counter);

        mTransactionId = JsonLogConstants.TransactionFlow.CONNECTION.toString() + counter;

        // The return value is always 0. The new ID is only visible through the messages that
        // follow.
        return 0;
    }

    private static void logger(int logLevel, String tag, Object... messages) {

        // Object[] mesgs is converted to a concatenated string.
        String  mesg = com.sollevel.util.Log.getConcatenatedString(messages);

        //Calls Log.log API of Diagnostics module .
        com.sollevel.util.Log.log(logLevel, tag, mTransactionId, mesg);
    }

    /**
     * This is the timestamped path through logTS. logAll is true only from logDiagInfoEx.
     */
    private static void loggerTs(int logLevel, boolean logAll, String tag, Object... messages){
        String  mesg = com.sollevel.util.Log.getConcatenatedString(messages);
        com.sollevel.util.Log.logTS(logLevel, logAll, tag, mTransactionId, mesg);
    }

    /**
     * collectLog  is used to call collectLogs method of JsonLogCollector for an iPass identified network.
     * Reset the transactionId so that it does not contains any stale value.
     * @param wifiSSID network name to which the user is connected or about to connect
     * @param wifiBSSID network BSSID to which the user is connected or about to connect
     * @param accumulator OMAccumulator instance of application for that connection transaction
     * @param connectionStatus login success/failed or disconnection status
     *
     */
    public static void collectLog(String wifiSSID, String wifiBSSID, OMAccumulator accumulator,
                                  EnumConnectionStatus connectionStatus, boolean isIpassIdentifiedNetwork,
                                  int connectionStatusCode) {

        // For a network that is not identified, nothing is collected and the ID is not reset, so
        // later messages keep the current ID.
        if (isIpassIdentifiedNetwork) {
            // The status code is logged before the collect and before the reset, so this line
            // carries the transaction's ID.
            i("ConnectionLog", new Object[]{String.format("SQM ConnectionStatusCode=%s",
                                                          Integer.valueOf(connectionStatusCode))});

            boolean isLoginFailed = false;
            if (connectionStatus == EnumConnectionStatus.LOGIN_FAILED
                    || connectionStatus == EnumConnectionStatus.LOGIN_SUCCESS) {
                isLoginFailed = true;
            }

            // The accumulator must be non-null on this path. The collector receives the result of
            // clone() rather than the instance passed in.
            JsonLogCollector.getInstance(mContext).collectLogs("connection", mTransactionId, wifiSSID, wifiBSSID,
                                                               accumulator.clone(), isLoginFailed);

            //Reset the transaction ID.
            resetTransactionId();
        }
    }

    /**
     * resetTransactionId sets the transaction ID to an empty string
     */
    public static void resetTransactionId(){
        mTransactionId = "";
    }

    /**
     * Logs a message with level ASSERT.
     * @param tag  TAG to keep tag of log classification
     * @param mesgs Data variable argument list
     */
    public static void a(String tag, Object... mesgs) {
        String logMessage = com.sollevel.util.Log.getConcatenatedString(mesgs);
        logger(7, tag, logMessage);
    }

    /**
     * Logs a message with level ERROR.
     * @param tag TAG to keep tag of log classification
     * @param mesgs Data variable argument list
     */
    public static void e(String tag, Object... mesgs) {
        String logMessage = com.sollevel.util.Log.getConcatenatedString(mesgs);
        logger(6, tag, logMessage);
    }

    /**
     * Logs a message with level WARN.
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
     * @param tag TAG to keep tag of log classification
     * @param mesgs Data variable argument list
     */
    public static void d(String tag, Object... mesgs) {
        String logMessage = com.sollevel.util.Log.getConcatenatedString(mesgs);
        logger(3, tag, logMessage);
    }

    /**
     * Logs a message with level VERBOSE.
     * @param tag TAG to keep tag of log classification
     * @param mesgs Data variable argument list
     */
    public static void v(String tag, Object... mesgs) {
        String logMessage = com.sollevel.util.Log.getConcatenatedString(mesgs);
        logger(2, tag, logMessage);
    }

    /**
     * Logs a message with level SENSITIVE
     * @param tag TAG to keep tag of log classification
     * @param mesgs Data variable argument list
     */
    public static void s(String tag, Object... mesgs) {
        String logMessage = com.sollevel.util.Log.getConcatenatedString(mesgs);
        logger(8, tag, logMessage);
    }

    /**
     * Logs a message with level INFO along with the <UI> tag
     * @param tag TAG to keep tag of log classification
     * @param mesgs Data variable argument list
     */
    public static void ui(String tag, Object mesgs) {
        // This takes a single Object rather than varargs. It logs at INFO with a "<UI> " prefix.
        String logMessage = com.sollevel.util.Log.getConcatenatedString(mesgs);
        logger(4, tag, "<UI> " + logMessage);
    }

    /**
     * logDiagInfo is used to send message to diagnostic with a time stamp
     * @param tag String TAG (only reference to humans, not used as a unique indentifer)
     * @param mesgs Variable length parameter for types String and Objects which are concatenated into the message
     */
    public static void logDiagInfo(String tag, Object... mesgs) {
        String logMessage = com.sollevel.util.Log.getConcatenatedString(mesgs);
        // Same as logDiagInfoEx, but with logAll false.
        loggerTs(4, false, tag, logMessage);
    }

    /**
     * Filtered form of logDiagInfo. The message goes through Util.getLogFilteredString, and
     * logFilter is also passed to logTS.
     */
    public static void logDiagInfo(int logFilter, String tag, Object... mesg) {

        // Object[] mesgs is converted to a concatenated string.
        String  logMessage = com.sollevel.util.Log.getConcatenatedString(mesg);
        String msg =  Util.getLogFilteredString(logMessage, logFilter);
        com.sollevel.util.Log.logTS(4,false, tag, mTransactionId, msg, logFilter);
    }

    /**
     * logDiagInfoEx is used to send message to diagnostic with a time stamp, also adding it to the debug log
     * @param tag String TAG (only reference to humans, not used as a unique indentifer)
     * @param mesgs Variable length parameter for types String and Objects which are concatenated into the message
     */
    public static void logDiagInfoEx(String tag, Object... mesgs) {
        String logMessage = com.sollevel.util.Log.getConcatenatedString(mesgs);
        loggerTs(4, true, tag, logMessage);
    }

    //Function with log filter
    public static void logDiagInfoEx(int logFilter, String tag, Object... mesg) {

        // Object[] mesgs is converted to a concatenated string.
        String  logMessage = com.sollevel.util.Log.getConcatenatedString(mesg);
        // Filtered form of logDiagInfoEx, with logAll true.
        String msg =  Util.getLogFilteredString(logMessage, logFilter);
        com.sollevel.util.Log.logTS(4,true, tag, mTransactionId, msg, logFilter);
    }

    public static void i(int logFilter, String tag, Object... mesg) {

        // Object[] mesgs is converted to a concatenated string.

        String  logMessage = com.sollevel.util.Log.getConcatenatedString(mesg);
        // These filtered overloads bypass logger(). They call log directly with the filtered text
        // and logFilter.
        String msg =  Util.getLogFilteredString(logMessage, logFilter);
        com.sollevel.util.Log.log( 4, tag, mTransactionId, msg, logFilter);
    }
    public static void d(int logFilter, String tag, Object... mesg) {

        // Object[] mesgs is converted to a concatenated string.

        String  logMessage = com.sollevel.util.Log.getConcatenatedString(mesg);
        String msg =  Util.getLogFilteredString(logMessage, logFilter);
        com.sollevel.util.Log.log( 3, tag, mTransactionId, msg, logFilter);
    }

    public static void v(int logFilter, String tag, Object... mesg) {

        // Object[] mesgs is converted to a concatenated string.

        String  logMessage = com.sollevel.util.Log.getConcatenatedString(mesg);
        String msg =  Util.getLogFilteredString(logMessage, logFilter);
        com.sollevel.util.Log.log(2, tag, mTransactionId, msg, logFilter);
    }

    public static void e(int logFilter, String tag, Object... mesg) {

        // Object[] mesgs is converted to a concatenated string.

        String  logMessage = com.sollevel.util.Log.getConcatenatedString(mesg);
        String msg =  Util.getLogFilteredString(logMessage, logFilter);
        com.sollevel.util.Log.log(6, tag, mTransactionId, msg, logFilter);
    }
    /**
     * flush() calls flush() of com.sollevel.util.Log
     */
    public static void flush() {
       com.sollevel.util.Log.flush();
    }

    /**
     * The context is held statically and used for ApplicationPrefs and JsonLogCollector lookups.
     */
    public static void createInstance(Context context) {
        mContext = context;
    }

}
