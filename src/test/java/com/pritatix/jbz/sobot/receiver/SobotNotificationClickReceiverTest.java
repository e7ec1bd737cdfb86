/*
 * Drives the notification-click receiver that MainActivity registers by calling its onReceive
 * directly, then reads which activity it started. With the process list as Robolectric sets it up,
 * the click opens H5Activity on the customer service URL. Once ActivityManager reports no running
 * processes, the same click relaunches MainActivity instead. The second test checks that unrelated
 * actions start nothing and that destroying the activity unregisters the receiver.
 */
package com.pritatix.jbz.sobot.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pritatix.jbz.AppConfig;
import com.pritatix.jbz.activity.H5Activity;
import com.pritatix.jbz.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class SobotNotificationClickReceiverTest {
    private static final String CLICK = "sobot_notification_click";
    /**
     * JUnit makes a new instance for each test method, so every test gets its own freshly set-up
     * MainActivity and receiver registration.
     */
    private final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = main.get();

    /** MainActivity's receiver; on a device its context is the activity. */
    private Stream<BroadcastReceiver> registered() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction(CLICK)).map(w -> w.broadcastReceiver);
    }

    private Intent receive(String action) {
        // findFirst().get() throws if MainActivity registered no receiver for the click action.
        // Passing the activity as context makes any startActivity land in its shadow.
        registered().findFirst().get().onReceive(activity, new Intent(action));
        // Idling the main looper runs work the receiver posted, so getNextStartedActivity sees the
        // launch. It returns null when nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void clickOpensServicePageWhileAliveElseRelaunchesTheApp() {
        Intent page = receive(CLICK);
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals(AppConfig.customerServiceUrl, page.getStringExtra("url"));
        assertEquals("notification", page.getStringExtra("from"));

        // An empty process list is how the test makes the app look not alive, which switches the
        // receiver from opening the service page to relaunching.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.emptyList());
        Intent launch = receive(CLICK);
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // assertEquals on the whole flag int means no flags beyond these two may be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, launch.getFlags());
        assertEquals("sobot", launch.getStringExtra("sobot_data"));
    }

    @Test
    public void otherActionsDoNothingAndLeavingUnregisters() {
        assertNull(receive("other_click"));
        main.pause().stop().destroy();
        // Zero receivers with the click action after destroy shows that MainActivity unregisters
        // when it is left.
        assertEquals(0, registered().count());
    }
}
