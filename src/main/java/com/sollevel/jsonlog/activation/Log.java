package com.sollevel.jsonlog.activation;

import android.content.Context;

import com.sollevel.data.ApplicationPrefs;
import com.sollevel.jsonlog.JsonLogCollector;
import com.sollevel.jsonlog.JsonLogConstants;
import com.sollevel.util.Util;

/**
 * Logger for the activation flow. Every message carries mTransactionId. createInstance must run
 * before incrementCounter or the collect methods, because both use mContext.
 */
public class Log {
    private static Context mContext;
    /**
     * This is null until incrementCounter or resetTransactionId first sets it. After a collect it
     * is "".
     */
    private static String mTransactionId;

    /**
     * incrementCounter is used to increment the log counter which is used to append transaction ID in log message.
     */
    public synchronized static void incrementCounter() {
        // The counter is persisted and read, bumped and written back. The method is synchronized
        // so two callers cannot build the same ID. For example, a stored 4 becomes 5, and 5 is
        // appended to the flow's name.
        int counter = ApplicationPrefs.getInstance(mContext).getActivationLogCounter();
        counter++;
        ApplicationPrefs.getInstance(mContext).addActivationLogCounter(counter);

        mTransactionId = JsonLogConstants.TransactionFlow.ACTIVATION.toString() + counter;
    }

    /**
     * The level-specific methods have already concatenated their messages, so this method gets a
     * single string.
     */
    private static void logger(int logLevel, String tag, Object... messages) {
        JsonLogConstants.TransactionFlow transactionFlow = JsonLogConstants.TransactionFlow.ACTIVATION;

        // Object[] mesgs is converted to a concatenated string.
        String  mesg = com.sollevel.util.Log.getConcatenatedString(messages);

        //Calls Log.log API of Diagnostics module .
        com.sollevel.util.Log.log( logLevel, tag, mTransactionId, mesg);
    }

    /**
     * collectLog  is used to call collectLogs method of JsonLogCollector.
     * Reset the transactionId so that it does not contains any stale value.
     *
     */
    public static void collectLog() {

        // The current ID must be handed over before the reset. Resetting first would pass "" to
        // the collector. Resetting afterwards keeps later messages from carrying a finished
        // transaction's ID.
        JsonLogCollector.getInstance(mContext).collectLogs("activation", mTransactionId);
        resetTransactionId();
    }

    /**
     * resetTransactionId sets the transaction ID to an empty string.
     */
    public static void resetTransactionId(){
        mTransactionId = "";
    }


    /**
     * collectLogsInSync  is used to call collectLogsInSync method of JsonLogCollector.
     * Reset the transactionId so that it does not contains any stale value.
     *
     */
    public static void collectLogsInSync(){
        // This is the same ordering as collectLog, using the collector's in-sync variant.
        JsonLogCollector.getInstance(mContext).collectLogsInSync("activation", mTransactionId);
        resetTransactionId();
    }

    /**
     * Logs a message with level ASSERT.
     *
     * @param tag  TAG to keep tag of log classification
     * @param mesgs Data variable argument list
     */
    public static void a(String tag, Object... mesgs) {
        String logMessage = com.sollevel.util.Log.getConcatenatedString(mesgs);
        // Levels 2 to 7 match android.util.Log's VERBOSE through ASSERT values. Level 8, used by
        // s(), lies outside that range.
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

    /**
     * This takes a single Object rather than varargs. It logs at INFO with a "<UI> " prefix.
     */
    public static void ui(String tag, Object mesgs) {
        String logMessage = com.sollevel.util.Log.getConcatenatedString(mesgs);
        logger(4, tag, "<UI> " + logMessage);
    }

    //Function with log filter
    public static void i(int logFilter, String tag, Object... mesg) {

        // Object[] mesgs is converted to a concatenated string.
        String  logMessage = com.sollevel.util.Log.getConcatenatedString(mesg);
        // These filtered overloads bypass logger(). They apply Util.getLogFilteredString and also
        // pass logFilter on to log.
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
     * The context is held statically and used for ApplicationPrefs and JsonLogCollector lookups.
     */
    public static void createInstance(Context context) {
        mContext = context;
    }

}
