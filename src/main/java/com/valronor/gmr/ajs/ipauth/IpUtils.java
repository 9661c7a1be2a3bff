/*
 * Asks the server at the ip_auth_url string resource for a status code on a new thread, maps 200
 * to authenticated and 403 to refused, writes that as the ip row of AuthenticationTbl through the
 * content resolver and then tells the optional listener. Any other code, or a network failure,
 * ends the thread without a write or a callback, so the stored row and the listener only ever see
 * a definite answer.
 */
package com.valronor.gmr.ajs.ipauth;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valronor.gmr.ajs.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * IP authentication: asks the server whether this device's address belongs to a subscribing
 * institution, and stores the answer as the "ip" row of AuthenticationTbl.
 */
public class IpUtils {

    /**
     * AuthenticationTbl's primary key is auth_type, so the table holds at most one row with
     * auth_type ip.
     */
    private static final Uri AUTHENTICATION_URI =
            Uri.parse("content://com.valronor.gmr.ajs.database.provider/AuthenticationTbl");

    /**
     * Performs the IP authentication off the main thread. An answer other than 200
     * (authenticated) or 403 (refused), or none, leaves the stored row as it was.
     *
     * @param context  {@link Context} instance to use.
     * @param listener Reference of the listener to be told of the stored answer, or null.
     */
    public void performIpAuthInBackground(final Context context, final OnIpAuthListener listener) {
        // Read on the calling thread before the worker starts, so the worker needs only the
        // string.
        final String ipAuthUrl = context.getString(R.string.ip_auth_url);
        new Thread(() -> {
            int responseCode;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(ipAuthUrl).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // getResponseCode sends the request and reads the status line; connecting and
                // reading may each wait at most ten seconds before throwing an IOException.
                responseCode = connection.getResponseCode();
                connection.disconnect();
            } catch (IOException e) {
                Log.d("IpUtils", "No answer from the IP authentication server", e);
                return;
            }
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_FORBIDDEN) {
                return;
            }
            boolean isAuthenticated = responseCode == HttpURLConnection.HTTP_OK;
            ContentValues values = new ContentValues();
            values.put("auth_type", "ip");
            values.put("is_authenticated", isAuthenticated ? 1 : 0);
            // The listener runs on this worker thread, not the main thread, and only after insert
            // has returned.
            context.getContentResolver().insert(AUTHENTICATION_URI, values);
            if (listener != null) {
                listener.onIpAuthCompleted(isAuthenticated);
            }
        }).start();
    }

    /**
     * Listener that acts as callback to get the result of the IP authentication.
     */
    public interface OnIpAuthListener {
        /**
         * Callback to notify the subscriber once the server's answer is stored.
         *
         * @param isAuthenticated true when this device's address belongs to a subscribing institution.
         */
        void onIpAuthCompleted(boolean isAuthenticated);
    }
}
