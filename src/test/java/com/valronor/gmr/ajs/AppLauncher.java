/*
 * Runs the real app start-up under Robolectric as a manual check. It starts the IP authentication
 * server process, creates an activity, grants the storage permission, sends connectivity
 * broadcasts and prints the preferences and the stored ip row. The server process is always
 * stopped at the end, even when a step throws.
 */
package com.valronor.gmr.ajs;

import static com.valronor.gmr.ajs.receiver.NetworkChangeReceiverTest.changeNetwork;
import static com.valronor.gmr.ajs.receiver.NetworkChangeReceiverTest.ipRow;
import static com.valronor.gmr.ajs.receiver.NetworkChangeReceiverTest.startIpAuthServer;
import static com.valronor.gmr.ajs.receiver.NetworkChangeReceiverTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric as the manifest does, with stubs/IpAuthServer.java as its server,
 * plays the device's part and prints what the app stored. It asserts nothing.
 * Run: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Process ipAuthServer = startIpAuthServer(app);
        try {
            // setup takes the activity through create, start and resume, so
            // ApplicationLifecycleHandler counts one started activity while the network changes
            // below arrive.
            Robolectric.buildActivity(Activity.class).setup();
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The broadcast that registering delivers at once, then the network lost and back.
            changeNetwork(app, true);
            changeNetwork(app, false);
            System.out.println("network lost, preferences: "
                    + app.getSharedPreferences("jbsm_preferences", Context.MODE_PRIVATE).getAll());
            changeNetwork(app, true);
            // The IP authentication runs on its own thread, so the row is polled for rather than
            // read at once.
            waitFor(() -> ipRow(app) != null);
            System.out.println("network back, preferences: "
                    + app.getSharedPreferences("jbsm_preferences", Context.MODE_PRIVATE).getAll());
            System.out.println("AuthenticationTbl row ip, is_authenticated: " + ipRow(app));
        } finally {
            ipAuthServer.destroy();
            // Waits for the process to exit, so its port is free again for the next run.
            ipAuthServer.waitFor();
        }
    }
}
