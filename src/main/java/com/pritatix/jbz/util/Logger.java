/*
 * Routes logMessage and logInfo to write at level 3 with no throwable. write has an empty body, so
 * nothing is output.
 */
package com.pritatix.jbz.util;

public class Logger {
    public static void logInfo(String tag, String message) {
        write(3, tag, message, false, null);
    }
    public static void logMessage(String tag, String message){
        logInfo(tag,message);
    }
    private static void write(int level, String tag, String message, boolean nocache, Throwable throwable) {
    }
}
