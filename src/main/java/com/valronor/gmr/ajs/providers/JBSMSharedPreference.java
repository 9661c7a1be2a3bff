/*
 * Keeps the app's small persistent flags in one private preferences file, reached through the
 * single enum instance, such as the flag telling a download to show the no-network dialog first.
 */
package com.valronor.gmr.ajs.providers;

import android.content.Context;

/**
 * Singleton access to the app's {@link android.content.SharedPreferences}.
 */
public enum JBSMSharedPreference {
    INSTANCE;

    private static final String PREFERENCES_NAME = "jbsm_preferences";
    private static final String KEY_REQUIRED_TO_DISPLAY_NETWORK_DIALOG_ON_DOWNLOAD =
            "required_to_display_network_dialog_on_download";

    /**
     * Stores whether a download must first show the dialog that there is no network.
     *
     * @param context    {@link Context} instance to use.
     * @param isRequired true when the network is lost.
     */
    public void setRequiredToDisplayNetworkDialogOnDownload(Context context, boolean isRequired) {
        // apply updates the in-memory copy at once and writes the file in the background, so a
        // read made right afterwards already sees the new value.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_REQUIRED_TO_DISPLAY_NETWORK_DIALOG_ON_DOWNLOAD, isRequired).apply();
    }
}
