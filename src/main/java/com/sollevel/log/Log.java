package com.sollevel.log;

/**
 * Logs to an slf4j logger and, when enabled, to the connection log as well.
 *
 */
public class Log {

    /**
     * Fixed at construction; decides for every method whether the connection log also gets a copy.
     */
    private final org.slf4j.Logger mLogger;
    private final boolean mLogToSelf;

    /**
     * Constructs Logger object.
     *
     * @param logger
     * @param logToSelf also log to the connection log
     */
    public Log(org.slf4j.Logger logger, boolean logToSelf) {
        this.mLogger = logger;
        this.mLogToSelf = logToSelf;
    }

    /**
     * Joins the messages with a space after each one and skips null entries; a null array gives an
     * empty string. Example: ("rssi", null, 42) becomes "rssi 42 ".
     */
    private String getConcatenatedString(Object... msgs) {
        StringBuilder strBuilder = new StringBuilder();
        if (msgs != null) {
            for (Object args : msgs) {
                if (args != null) strBuilder.append(args).append(" ");
            }
        }
        return strBuilder.toString();
    }

    /**
     * Program is in assert state: EMErgency, ALERT
     */
    public void a(String tag, Object... mesgs) {
        String logMessage = getConcatenatedString(mesgs);
        // The tag goes only to the connection log; the slf4j line carries the message text alone.
        // slf4j has no level above error, so assert-level messages share it.
        mLogger.error(logMessage);

        if (this.mLogToSelf) {
            com.sollevel.jsonlog.connection.Log.a(tag, mesgs);
        }
    }

    /**
     * Log errors: bad things have happened, such as service failures or
     * failures of core logic.
     */
    public void e(String tag, Object... mesgs) {
        String logMessage = getConcatenatedString(mesgs);
        mLogger.error(logMessage);

        if (this.mLogToSelf) {
            com.sollevel.jsonlog.connection.Log.e(tag, mesgs);
        }
    }

    /**
     * Warnings: something is wrong, but is not fatal.
     */
    public void w(String tag, Object... mesgs) {
        String logMessage = getConcatenatedString(mesgs);
        mLogger.warn(logMessage);

        if (this.mLogToSelf) {
            com.sollevel.jsonlog.connection.Log.w(tag, mesgs);
        }
    }

    /**
     * Informative messages: something happened that we want to know about.
     */
    public void i(String tag, Object... mesgs) {
        String logMessage = getConcatenatedString(mesgs);
        mLogger.info(logMessage);

        if (this.mLogToSelf) {
            com.sollevel.jsonlog.connection.Log.i(tag, mesgs);
        }
    }

    /**
     * Debug messages, useful during development or debugging.
     */
    public void d(String tag, Object... mesgs) {
        String logMessage = getConcatenatedString(mesgs);
        mLogger.debug(logMessage);

        if (this.mLogToSelf) {
            com.sollevel.jsonlog.connection.Log.d(tag, mesgs);
        }
    }

    /**
     * Trace of very low level messages, such as state machine transitions and
     * resources acquired or released.
     */
    public void v(String tag, Object... mesgs) {
        String logMessage = getConcatenatedString(mesgs);
        mLogger.trace(logMessage);

        if (this.mLogToSelf) {
            com.sollevel.jsonlog.connection.Log.v(tag, mesgs);
        }
    }

    /**
     * Sensitive information, such as account userIDs or phone numbers.
     */
    public void s(String tag, Object... mesgs) {
        String logMessage = getConcatenatedString(mesgs);
        // Sensitive messages go to slf4j at debug, the same as d(), with the text as given.
        mLogger.debug(logMessage);

        if (this.mLogToSelf) {
            com.sollevel.jsonlog.connection.Log.s(tag, mesgs);
        }
    }

    /**
     * Log messages on the UI, such as app life cycle, view transitions
     */
    public void ui(String tag, Object... mesgs) {
        String logMessage = getConcatenatedString(mesgs);
        // The prefix marks UI entries in the slf4j output; the connection log gets the messages
        // without it.
        mLogger.info("<UI> "+logMessage);

        if (this.mLogToSelf) {
            com.sollevel.jsonlog.connection.Log.ui(tag, mesgs);
        }
    }

    /**
     * Logs diagnostic information.
     */
    public void logDiagInfo(String tag, Object... mesgs) {
        String logMessage = getConcatenatedString(mesgs);
        mLogger.debug(logMessage);

        if (this.mLogToSelf) {
            com.sollevel.jsonlog.connection.Log.logDiagInfo(tag, mesgs);
        }
    }

    /**
     * Extended variant of logDiagInfo().
     */
    public void logDiagInfoEx(String tag, Object... mesgs) {
        String logMessage = getConcatenatedString(mesgs);
        mLogger.debug(logMessage);

        if (this.mLogToSelf) {
            com.sollevel.jsonlog.connection.Log.logDiagInfoEx(tag, mesgs);
        }
    }

    /**
     * Logs at the given level through com.sollevel.util.Log.
     */
    public void logEx(int logLevel, String tag, Object... mesgs) {
        // logLevel only reaches com.sollevel.util.Log; the slf4j side is always logged at debug.
        String logMessage = getConcatenatedString(mesgs);
        mLogger.debug(logMessage);

        if (this.mLogToSelf) {
            com.sollevel.util.Log.logEx(logLevel, tag, mesgs);
        }
    }
}
