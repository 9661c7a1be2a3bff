/*
 * Sets up app-wide observers when the process starts: the lifecycle counter for every activity and
 * the singleton receiver for connectivity broadcasts, and keeps the network flag that the receiver
 * reports back through setNetworkAvailable.
 */
package com.valronor.gmr.ajs.app;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.valronor.gmr.ajs.receiver.NetworkChangeReceiver;

/**
 * The app's {@link Application}: follows the activities' lifecycle and the network state.
 */
public class JBSMApplication extends Application {

    // Whether the device has a network, as NetworkChangeReceiver last saw it.
    private boolean isNetworkAvailable;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before any activity can start, so the started count begins at zero and
        // matches every activity that starts later.
        registerActivityLifecycleCallbacks(ApplicationLifecycleHandler.INSTANCE);

        NetworkChangeReceiver networkChangeReceiver = NetworkChangeReceiver.getInstance();
        // Registering delivers the current network state at once: that broadcast is skipped.
        networkChangeReceiver.setBroadcastRegisterEvent(true);
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void setNetworkAvailable(boolean networkAvailable) {
        isNetworkAvailable = networkAvailable;
    }
}
