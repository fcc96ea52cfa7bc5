package com.sollevel.log;

import android.content.Context;

import org.slf4j.LoggerFactory;

/**
 * Hands out the instance loggers (com.sollevel.log.Log) over slf4j.
 */
public class Logger {

    /** slf4j finds its binding on the class path, so there is nothing to set up here. */
    public static void init(Context context) {
    }

    public static Log getLog(String tag, boolean logToSelf) {
        return new Log(LoggerFactory.getLogger(tag), logToSelf);
    }
}
