package com.valronor.gmr.ajs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valronor.gmr.ajs.download.manager.bean.DownloadInfo;

/**
 * Sends three download broadcasts to one listener. Actions are matched ignoring case, and unknown
 * actions are ignored.
 */
public class DownloadActionChangeReceiver extends BroadcastReceiver {

    //Listener to handle the downloads action.
    private OnDownloadActionListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        DownloadInfo currentDownloadInfo = (DownloadInfo) intent.getSerializableExtra("extra_download_info");
        // This check covers every action, so a badge broadcast without "extra_download_info" is
        // dropped even though the badge uses only the count extra.
        if (null == currentDownloadInfo) {
            return;
        }

        //Check for 'Update Details'
        if (intent.getAction().equalsIgnoreCase("com.valronor.gmr.ajs.ACTION_DOWNLOAD_DETAILS")) {
            if (listener != null) {
                // The action is stored on the info so the listener knows which broadcast produced
                // it.
                currentDownloadInfo.setDownloadIntentFilterAction(intent.getAction());
                listener.onDownloadInfoUpdated(currentDownloadInfo);
            }
        } else if (intent.getAction().equalsIgnoreCase("com.valronor.gmr.ajs.ACTION_DOWNLOADINGRECEIVER")) {
            //Case to check and listen the broadcast when the article download is either completed or canceled.
            if (listener != null) {
                currentDownloadInfo.setDownloadIntentFilterAction(intent.getAction());
                // 45 is the canceled download status
                if (currentDownloadInfo.getDownloadStatus() == 45) {
                    listener.onDownloadCancel(currentDownloadInfo);
                } else {
                    // Any status other than 45 is reported as completed.
                    listener.onDownloadCompleted(currentDownloadInfo);
                }
            }
        } else if (intent.getAction().equalsIgnoreCase("com.valronor.gmr.ajs.downloadingbroadcast")) {
            //Broadcast to be listened by the downloads tray badge to update its count.
            if (listener != null) {
                currentDownloadInfo.setDownloadIntentFilterAction(intent.getAction());
                // If the count extra is missing, the badge gets 0.
                listener.onDownloadingUpdateBadge(intent.getIntExtra("extra_total_pending_download_count", 0));
            }

        }

    }

    /**
     * Method to set the 'OnDownloadActionListener'
     *
     * @param listener Reference of the listener to be used to notify about the action.
     */
    public void setDownloadActionChangeListener(final OnDownloadActionListener listener) {
        // Only one listener is kept; a new one replaces the previous, and null means broadcasts
        // are received but not reported.
        this.listener = listener;
    }

    /**
     * Listener to provide callback to the caller in order to notify it about the status of the
     * downloads.
     */
    public interface OnDownloadActionListener {
        /**
         * Callback to notify the subscriber(s) that the download details got updated.
         *
         * @param currentDownloadInfo status object for given corresponding download media.
         */
        void onDownloadInfoUpdated(DownloadInfo currentDownloadInfo);

        /**
         * Callback to notify the subscriber(s) about 'Download Completed'
         *
         * @param currentDownloadInfo status object for given corresponding download media.
         */
        void onDownloadCompleted(DownloadInfo currentDownloadInfo);


        /**
         * Callback to notify the subscriber(s) about 'Download Cancel'
         *
         * @param currentDownloadInfo status object for given corresponding download media.
         */
        void onDownloadCancel(DownloadInfo currentDownloadInfo);

        /**
         * Callback to notify the tray badge about the total number of pending downloads.
         *
         * @param totalPendingDownloads No. of pending downloads.
         */
        void onDownloadingUpdateBadge(final int totalPendingDownloads);

    }
}
