/*
 * Static helpers used around network changes: two yes-or-no checks for connectivity and the
 * storage permission, and handleNetworkOperations, which starts a thread that goes through both
 * download tables. For each unfinished row it fetches the URL into the file path, marks the row
 * successful and broadcasts a DownloadInfo; a row whose fetch fails stays as it was for a later
 * run.
 */
package com.valronor.gmr.ajs.utils;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.valronor.gmr.ajs.download.manager.bean.DownloadInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Network, permission and download helpers of the app.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * @param context {@link Context} instance to use.
     * @return true when the active network is connected.
     */
    public static boolean checkNetwork(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, for example in
        // airplane mode.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * @param context {@link Context} instance to use.
     * @return true when the app may write the external storage, where downloads go.
     */
    public static boolean isPermissionGrantedForExternalStorage(Context context) {
        return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Resumes, off the main thread, the downloads queued in the sequential and parallel download
     * tables that are neither completed nor canceled.
     *
     * @param context {@link Context} instance to use.
     */
    public static void handleNetworkOperations(final Context context) {
        new Thread(() -> {
            // Both tables run one after the other on this one thread, so every sequential row is
            // tried before any parallel row.
            resumeDownloads(context, "sequential_download");
            resumeDownloads(context, "parallel_download");
        }).start();
    }

    private static void resumeDownloads(Context context, String table) {
        Uri uri = Uri.parse("content://com.valronor.gmr.ajs.database.provider/" + table);
        // Selects rows whose status is neither DownloadManager.STATUS_SUCCESSFUL (8) nor canceled
        // (45, as DownloadInfo defines), so pending, running, paused and failed rows are all tried
        // again; the column indexes 0, 1 and 2 below follow this projection's order.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id", "url", "file_path"},
                "status NOT IN (?, ?)", new String[]{String.valueOf(DownloadManager.STATUS_SUCCESSFUL), "45"}, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String url = cursor.getString(1);
                String filePath = cursor.getString(2);
                try (InputStream in = new URL(url).openStream()) {
                    // REPLACE_EXISTING overwrites any partial file left by an earlier try, instead
                    // of failing because the file already exists.
                    Files.copy(in, Paths.get(filePath), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    // The row stays queued for the next time the network comes back.
                    Log.d("AppUtils", "Download not resumed: " + url, e);
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("status", DownloadManager.STATUS_SUCCESSFUL);
                // Reached only once the whole file is written, so the row is marked successful
                // only for a complete copy.
                context.getContentResolver().update(uri, values, "_id = ?", new String[]{cursor.getString(0)});

                DownloadInfo downloadInfo = new DownloadInfo(url, filePath, DownloadManager.STATUS_SUCCESSFUL);
                // Status 8 on this action is what DownloadReceiversTest expects
                // DownloadActionChangeReceiver to route to onDownloadCompleted.
                context.sendBroadcast(new Intent("com.valronor.gmr.ajs.ACTION_DOWNLOADINGRECEIVER")
                        .putExtra("extra_download_info", downloadInfo));
            }
        } finally {
            cursor.close();
        }
    }
}
