/*
 * Checks how the two download receivers turn broadcasts into listener calls. Each test registers a
 * receiver for its actions and sends broadcasts, each carrying a pending count of 3 and a
 * DownloadInfo with a given status or none, then compares the recorded calls in order. Both
 * receivers must ignore an intent without info. ArticleDownloadReceiver must pass on both of its
 * actions, and DownloadActionChangeReceiver must route details to an update, the downloading
 * action to completed or canceled by status, and the badge action to the pending count.
 */
package com.valronor.gmr.ajs.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.valronor.gmr.ajs.download.manager.bean.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each listener appends one string per call, so the order of the calls is part of what is
     * asserted.
     */
    private final List<String> calls = new ArrayList<>();

    private void send(String action, Integer status) {
        Intent intent = new Intent(action).putExtra("extra_total_pending_download_count", 3);
        if (status != null) {
            // Status 2 is DownloadManager.STATUS_RUNNING, 8 is STATUS_SUCCESSFUL and 45 is
            // canceled, as DownloadInfo defines.
            intent.putExtra("extra_download_info", new DownloadInfo("file:/a", "/tmp/a", status));
        }
        app.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper; idling it runs the receiver before send
        // returns, so calls is complete by the time of the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void articleDownloadReceiverHandsBothActionsToTheListener() {
        ArticleDownloadReceiver receiver = new ArticleDownloadReceiver();
        // The listener records the action found on the info, which shows that the receiver copied
        // it from the intent.
        receiver.setDownloadStatusChangeListener(info -> calls.add(info.getDownloadIntentFilterAction()));
        IntentFilter filter = new IntentFilter("com.valronor.gmr.ajs.intent.action.GET_DOWNLOADED_ARTICLE_ISSUE_MEDIA_INFO");
        filter.addAction("com.valronor.gmr.ajs.intent.action.GET_DOWNLOADED_ARTICLE_STATUS");
        app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);

        send("com.valronor.gmr.ajs.intent.action.GET_DOWNLOADED_ARTICLE_ISSUE_MEDIA_INFO", 2);
        send("com.valronor.gmr.ajs.intent.action.GET_DOWNLOADED_ARTICLE_STATUS", 8);
        // A status broadcast without extra_download_info must reach no listener, so only two
        // actions are expected.
        send("com.valronor.gmr.ajs.intent.action.GET_DOWNLOADED_ARTICLE_STATUS", null);

        assertEquals(Arrays.asList("com.valronor.gmr.ajs.intent.action.GET_DOWNLOADED_ARTICLE_ISSUE_MEDIA_INFO",
                "com.valronor.gmr.ajs.intent.action.GET_DOWNLOADED_ARTICLE_STATUS"), calls);
    }

    @Test
    public void downloadActionChangeReceiverRoutesEachActionToItsCallback() {
        DownloadActionChangeReceiver receiver = new DownloadActionChangeReceiver();
        receiver.setDownloadActionChangeListener(new DownloadActionChangeReceiver.OnDownloadActionListener() {
            @Override
            public void onDownloadInfoUpdated(DownloadInfo info) {
                calls.add("updated " + info.getDownloadStatus());
            }

            @Override
            public void onDownloadCompleted(DownloadInfo info) {
                calls.add("completed " + info.getDownloadStatus());
            }

            @Override
            public void onDownloadCancel(DownloadInfo info) {
                calls.add("canceled " + info.getDownloadStatus());
            }

            @Override
            public void onDownloadingUpdateBadge(int totalPendingDownloads) {
                calls.add("badge " + totalPendingDownloads);
            }
        });
        IntentFilter filter = new IntentFilter("com.valronor.gmr.ajs.ACTION_DOWNLOAD_DETAILS");
        filter.addAction("com.valronor.gmr.ajs.ACTION_DOWNLOADINGRECEIVER");
        filter.addAction("com.valronor.gmr.ajs.downloadingbroadcast");
        app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);

        send("com.valronor.gmr.ajs.ACTION_DOWNLOAD_DETAILS", 2);
        send("com.valronor.gmr.ajs.ACTION_DOWNLOADINGRECEIVER", 8);
        send("com.valronor.gmr.ajs.ACTION_DOWNLOADINGRECEIVER", 45);
        // This broadcast also carries status 2, but the expected badge 3 comes from
        // extra_total_pending_download_count.
        send("com.valronor.gmr.ajs.downloadingbroadcast", 2);
        send("com.valronor.gmr.ajs.ACTION_DOWNLOADINGRECEIVER", null);

        assertEquals(Arrays.asList("updated 2", "completed 8", "canceled 45", "badge 3"), calls);
    }
}
