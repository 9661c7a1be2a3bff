/*
 * Drives a network-change receiver under Robolectric by faking the device's side: a shadowed
 * ConnectivityManager reports the new active network, a CONNECTIVITY_ACTION broadcast is sent, and
 * the main looper is drained. Each test seeds download tables through the app's content provider,
 * may start a local IP-authentication HTTP server in a separate JVM, and may put an Activity in
 * front. It then checks preferences, the AuthenticationTbl row and download statuses. Downloads
 * and authentication finish on background threads, so tests poll with waitFor or sleep before
 * reading results.
 */
package com.valronor.gmr.ajs.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.valronor.gmr.ajs.R;
import com.valronor.gmr.ajs.download.manager.bean.DownloadInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

    private static final String PROVIDER = "content://com.valronor.gmr.ajs.database.provider/";

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null in tests that never build an activity or start the server; stopDevice only tears
     * down what was set.
     */
    private ActivityController<Activity> activity;
    private Process ipAuthServer;

    /** Starts stubs/IpAuthServer.java as its own process on the port of the ip_auth_url setting. */
    public static Process startIpAuthServer(Context context) throws Exception {
        int port = Uri.parse(context.getString(R.string.ip_auth_url)).getPort();
        // Runs the single-file source with the same JDK as the tests, by a relative path, so the
        // working directory must be the project root and target must exist for the log file.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/IpAuthServer.java", String.valueOf(port)).redirectErrorStream(true)
                .redirectOutput(new File("target/IpAuthServer.log")).start();
        // The child JVM needs time to compile and bind. Polling a TCP connect keeps later requests
        // from hitting a closed port; if it never binds, waitFor gives up after 10 s and the
        // process is returned anyway.
        waitFor(() -> {
            try (Socket socket = new Socket("localhost", port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        return server;
    }

    /** The device's part: the active network changes and the system broadcasts it. */
    public static void changeNetwork(Context context, boolean connected) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi, subtype 0, available, with isConnected following the flag, so code that reads
        // getActiveNetworkInfo sees the same state the broadcast announces.
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
        // Robolectric delivers broadcasts on the main looper; idling it runs the receiver before
        // returning, so callers can assert straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 10 s for work of the app's background threads; what follows checks the outcome. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The bound is 200 × 50 ms = 10 s. The condition is checked before each sleep, so one
        // already true returns at once. On timeout it returns silently, so callers must assert
        // afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    // DBHelper is a singleton that outlives each test's application: start from empty tables.
    @Before
    public void clearTables() {
        for (String table : new String[]{"AuthenticationTbl", "sequential_download", "parallel_download"}) {
            // A null selection deletes every row of the table.
            app.getContentResolver().delete(Uri.parse(PROVIDER + table), null, null);
        }
    }

    @After
    public void stopDevice() throws InterruptedException {
        if (activity != null) {
            activity.pause().stop().destroy();
        }
        if (ipAuthServer != null) {
            // Waiting after destroy lets the process exit before the next test starts a server on
            // the same port.
            ipAuthServer.destroy();
            ipAuthServer.waitFor();
        }
    }

    private SharedPreferences preferences() {
        return app.getSharedPreferences("jbsm_preferences", Context.MODE_PRIVATE);
    }

    public static String ipRow(Context context) {
        // Gives is_authenticated of the first row with auth_type "ip" as a string, or null when no
        // such row exists, which the tests read as IP authentication having stored nothing.
        try (Cursor cursor = context.getContentResolver().query(Uri.parse(PROVIDER + "AuthenticationTbl"),
                new String[]{"is_authenticated"}, "auth_type = ?", new String[]{"ip"}, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private void queue(String table, String name, int status) throws Exception {
        // The source file holds its own name, so a finished download can be checked byte for byte.
        // For queue("sequential_download", "a.pdf", 2), url is a file: URI ending in a.pdf and
        // file_path is <temp>/downloaded-a.pdf.
        File source = folder.newFile(name);
        Files.write(source.toPath(), name.getBytes());
        ContentValues values = new ContentValues();
        values.put("url", source.toURI().toString());
        values.put("file_path", new File(folder.getRoot(), "downloaded-" + name).getPath());
        values.put("status", status);
        app.getContentResolver().insert(Uri.parse(PROVIDER + table), values);
    }

    private List<String> statuses(String table) {
        List<String> statuses = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(Uri.parse(PROVIDER + table),
                new String[]{"url", "status"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                // Strips everything up to the last slash, so rows compare as e.g. "a.pdf 8", in
                // _id order, which is insertion order.
                statuses.add(cursor.getString(0).replaceAll(".*/", "") + " " + cursor.getInt(1));
            }
        }
        return statuses;
    }

    @Test
    public void changesWithNoActivityInFrontAreIgnored() {
        // No activity is built, so both broadcasts arrive with nothing in front.
        changeNetwork(app, true);
        changeNetwork(app, false);
        assertFalse(preferences().contains("required_to_display_network_dialog_on_download"));
    }

    @Test
    public void firstBroadcastAfterRegistrationIsSkippedThenLostNetworkSetsThePreference() {
        activity = Robolectric.buildActivity(Activity.class).setup();
        // The first broadcast after the activity comes up is expected to be skipped; only the
        // second writes the preference.
        changeNetwork(app, false);
        assertFalse(preferences().contains("required_to_display_network_dialog_on_download"));
        changeNetwork(app, false);
        assertTrue(preferences().getBoolean("required_to_display_network_dialog_on_download", false));
    }

    @Test
    public void networkBackWithoutStoragePermissionStartsNeitherIpAuthNorResume() throws Exception {
        ipAuthServer = startIpAuthServer(app);
        queue("sequential_download", "a.pdf", 2);
        activity = Robolectric.buildActivity(Activity.class).setup();
        changeNetwork(app, false);
        changeNetwork(app, false);
        // Two disconnects come first, so the reconnect is not the skipped first broadcast. Storage
        // permission is never granted here.
        changeNetwork(app, true);
        assertFalse(preferences().getBoolean("required_to_display_network_dialog_on_download", true));
        // There is nothing to poll for when nothing should happen, so absence is checked after a
        // fixed second.
        Thread.sleep(1000);
        assertEquals(null, ipRow(app));
        assertEquals(List.of("a.pdf 2"), statuses("sequential_download"));
    }

    @Test
    public void networkBackAuthenticatesByIpAndResumesQueuedDownloads() throws Exception {
        ipAuthServer = startIpAuthServer(app);
        queue("sequential_download", "a.pdf", 2);
        queue("sequential_download", "b.pdf", 45);
        queue("parallel_download", "c.pdf", 4);
        List<String> completed = new ArrayList<>();
        // Records each completed download's file name in completion order.
        DownloadActionChangeReceiver receiver = new DownloadActionChangeReceiver();
        receiver.setDownloadActionChangeListener(new DownloadActionChangeReceiver.OnDownloadActionListener() {
            public void onDownloadInfoUpdated(DownloadInfo info) {
            }

            public void onDownloadCompleted(DownloadInfo info) {
                completed.add(new File(info.getFilePath()).getName());
            }

            public void onDownloadCancel(DownloadInfo info) {
            }

            public void onDownloadingUpdateBadge(int totalPendingDownloads) {
            }
        });
        app.registerReceiver(receiver, new IntentFilter("com.valronor.gmr.ajs.ACTION_DOWNLOADINGRECEIVER"),
                Context.RECEIVER_NOT_EXPORTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(Activity.class).setup();
        changeNetwork(app, true);
        // The first broadcast is skipped; the second one starts the work.
        changeNetwork(app, true);

        waitFor(() -> {
            // Completion broadcasts land on the main looper, which nothing else drains while this
            // thread polls.
            shadowOf(Looper.getMainLooper()).idle();
            return completed.size() == 2 && ipRow(app) != null;
        });
        // The server refuses every request with 403, and the expected stored value is "0".
        assertEquals("0", ipRow(app));
        assertEquals(List.of("downloaded-a.pdf", "downloaded-c.pdf"), completed);
        // Rows with status 2 and 4 are expected to end at 8, while the row at 45 is left alone and
        // never downloaded.
        assertEquals(List.of("a.pdf 8", "b.pdf 45"), statuses("sequential_download"));
        assertEquals(List.of("c.pdf 8"), statuses("parallel_download"));
        assertEquals("a.pdf", new String(Files.readAllBytes(new File(folder.getRoot(), "downloaded-a.pdf").toPath())));
        assertFalse(new File(folder.getRoot(), "downloaded-b.pdf").exists());
    }

    @Test
    public void networkBackWithNoIpAuthServerStoresNoRowAndAFailedDownloadStaysQueued() throws Exception {
        queue("sequential_download", "gone.pdf", 2);
        // Removing the source makes this download fail. No server is started, so the
        // IP-authentication request cannot connect.
        new File(folder.getRoot(), "gone.pdf").delete();
        queue("parallel_download", "a.pdf", 2);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(Activity.class).setup();
        changeNetwork(app, true);
        changeNetwork(app, true);
        // Waits for the parallel download, then 500 ms more so the failed download and
        // authentication can settle before checking.
        waitFor(() -> statuses("parallel_download").equals(List.of("a.pdf 8")));
        Thread.sleep(500);
        assertEquals(null, ipRow(app));
        assertEquals(List.of("gone.pdf 2"), statuses("sequential_download"));
    }
}
