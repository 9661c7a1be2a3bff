package com.valronor.gmr.ajs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valronor.gmr.ajs.app.ApplicationLifecycleHandler;
import com.valronor.gmr.ajs.app.JBSMApplication;
import com.valronor.gmr.ajs.ipauth.IpUtils;
import com.valronor.gmr.ajs.providers.JBSMSharedPreference;
import com.valronor.gmr.ajs.utils.AppUtils;

/**
 * Singleton {@link BroadcastReceiver} subclass which receives broadcast when the device network
 * status will be changed.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * When true, the next broadcast is skipped and the flag is cleared, so one request skips
     * exactly one broadcast.
     */
    private boolean isBroadcastRegisterEvent = false;

    private NetworkChangeReceiver() {
        // Blocks a second construction, for example by reflection, once the single instance
        // exists.
        if (ourInstance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    private boolean isBroadcastRegisterEvent() {
        return isBroadcastRegisterEvent;
    }

    public void setBroadcastRegisterEvent(boolean broadcastRegisterEvent) {
        isBroadcastRegisterEvent = broadcastRegisterEvent;
    }

    /**
     * Singleton instance for NetworkChangeReceiver class.
     */
    private static volatile NetworkChangeReceiver ourInstance;

    /**
     * Method to get singleton reference to this class.
     *
     * @return Reference to object of this class.
     */
    public static NetworkChangeReceiver getInstance() {
        // Double-checked locking: the volatile field makes sure other threads only see a fully
        // constructed instance, and the lock makes sure at most one is created.
        if (ourInstance == null) {
            synchronized (NetworkChangeReceiver.class) {
                if (ourInstance == null) {
                    ourInstance = new NetworkChangeReceiver();
                }
            }
        }

        return ourInstance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Changes are handled only while the app is in the foreground. A change received in the
        // background is not replayed later, so the stored network state stays as it was until the
        // next broadcast.
        if (intent.getExtras() != null && !isBroadcastRegisterEvent()
                && ApplicationLifecycleHandler.INSTANCE.isAppInForeground()) {
            //This is a processing code that will be executed whenever there will be a change in network
            // connectivity.
            // At present, it performs the operation of available or not available.
            performOperationsBasedOnNetworkAvailability(context);
        } else {
            // Any broadcast that is not processed also clears the skip flag. That includes
            // background ones and ones without extras.
            setBroadcastRegisterEvent(false);
        }
    }

    /**
     * Method to perform operation depending on the network availability.
     *
     * @param context {@link Context} instance to use.
     */
    private void performOperationsBasedOnNetworkAvailability(Context context) {
        boolean isNetworkAvailable;
        // The application context must be a JBSMApplication; otherwise this cast throws.
        JBSMApplication jbsmApplication = (JBSMApplication) context.getApplicationContext();

        isNetworkAvailable = AppUtils.checkNetwork(context.getApplicationContext());
        if (!isNetworkAvailable) {
            //When there is no network available.
            JBSMSharedPreference.INSTANCE.setRequiredToDisplayNetworkDialogOnDownload(context, true);

            //Set the global state variable
            jbsmApplication.setNetworkAvailable(isNetworkAvailable);
        } else {
            //When there is a network available.
            JBSMSharedPreference.INSTANCE.setRequiredToDisplayNetworkDialogOnDownload(context, false);

            // The network flag and the dialog preference are updated before the permission check,
            // so they are current even when the method returns early.
            jbsmApplication.setNetworkAvailable(isNetworkAvailable);

            //When network is available firstly call the client ip auth.
            //Check if the network is available and the Permission got enabled for External Storage
            if (!AppUtils.isPermissionGrantedForExternalStorage(context.getApplicationContext())) {
                //Do not resume the downloads or perform Ip Auth if permission is disabled.
                return;
            }

            //Perform the client auth api call.
            IpUtils clientAuthHandler = new IpUtils();
            clientAuthHandler.performIpAuthInBackground(context.getApplicationContext(), null);

            //Handle the operations that depend on an available network.
            AppUtils.handleNetworkOperations(context.getApplicationContext());
        }
    }
}
