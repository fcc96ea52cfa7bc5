/*
 * Offers a verbose logging call whose empty body discards every message.
 */
package net.dratalin.gigabridgehelperlibrary;

public class GHLLogWriter {

    public static void writeVerboseLog(String tag, String message) {
    }
}
