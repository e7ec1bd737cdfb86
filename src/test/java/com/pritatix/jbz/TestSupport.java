/*
 * Test helpers that start a StandInServer and route every AppConfig host to it, write fixture
 * files, and pump the main looper until a condition holds.
 */
package com.pritatix.jbz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Starts the stand-in server, points AppConfig at it, and waits for background work. */
public final class TestSupport {
    private TestSupport() {
    }

    public static StandInServer startServer(File root) throws Exception {
        StandInServer server = new StandInServer(0, root, new File("stubs/accounts.properties"));
        server.start();
        // These hosts are static, so they keep pointing at this server until another call
        // overwrites them. A test that brings its own server sets its host after calling this.
        AppConfig.loginHost = server.url();
        AppConfig.upgradeHost = server.url();
        AppConfig.logMonitorHost = server.url();
        return server;
    }

    public static void write(File file, String text) throws Exception {
        // The result of mkdirs is ignored when the directories already exist; Files.write then
        // creates or truncates the file.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Each pass idles the main looper so callbacks posted by background work can run. The
        // final assert checks again, so a condition met on the last pass is not reported as a
        // timeout.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
