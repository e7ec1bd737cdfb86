/*
 * Holds app-wide constants: two log tags and the server addresses that other classes join with
 * request paths, as LoginService does with loginHost.
 */
package com.pritatix.jbz;

/**
 * Log tags and the addresses of the servers the app talks to. Runs and tests point the addresses
 * at a server on this machine.
 */
public class AppConfig {
    public static final String TAG = "jbz";
    public static final String logTag = "jbz_log";

    /**
     * These are static but not final, so they can be replaced at run time, and LoginService reads
     * loginHost afresh on every request.
     */
    public static String upgradeHost = "https://static.upgrade.example";
    public static String logMonitorHost = "https://logmonitor.example";
    public static String loginHost = "http://www.portal.example";
    public static String customerServiceUrl = "http://www.portal.example/customer/service.html";
}
