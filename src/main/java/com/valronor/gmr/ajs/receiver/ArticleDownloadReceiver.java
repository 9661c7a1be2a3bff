package com.valronor.gmr.ajs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valronor.gmr.ajs.download.manager.bean.DownloadInfo;

/**
 * Broadcast receiver to observer downloads status i.e. GET_DOWNLOADED_ARTICLE_ISSUE_MEDIA_INFO
 *  and GET_DOWNLOADED_ARTICLE_STATUS
 */
public class ArticleDownloadReceiver extends BroadcastReceiver {

    //Listener to handle the downloads action.
    private OnDownloadStatusChangeListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored and the listener is not called.
        if (intent == null) {
            return;
        }

        //Broadcast fired for the download info associated with the download media info of an article or issue.
        if (intent.getAction().equalsIgnoreCase("com.valronor.gmr.ajs.intent.action.GET_DOWNLOADED_ARTICLE_ISSUE_MEDIA_INFO")) {
            // The broadcast may carry no download info; in that case nothing is reported.
            DownloadInfo downloadInfo = (DownloadInfo) intent.getSerializableExtra("extra_download_info");
            if (null != listener && null != downloadInfo) {
                // Both actions go to the same onArticleDownload callback, so the action is stored
                // on the info object to let the listener tell them apart.
                downloadInfo.setDownloadIntentFilterAction(intent.getAction());
                listener.onArticleDownload(downloadInfo);
            }
        } else if (intent.getAction().equalsIgnoreCase("com.valronor.gmr.ajs.intent.action.GET_DOWNLOADED_ARTICLE_STATUS")) {
            //Broadcast fired for the downloads status of article files.
            DownloadInfo downloadInfo = (DownloadInfo) intent.getSerializableExtra("extra_download_info");
            if (null != listener && null != downloadInfo) {
                downloadInfo.setDownloadIntentFilterAction(intent.getAction());
                listener.onArticleDownload(downloadInfo);
            }
        }
    }

    /**
     * Method to set the 'OnDownloadStatusChangeListener'
     *
     * @param listener Reference of the listener to be used to notify about the action.
     */
    public void setDownloadStatusChangeListener(final OnDownloadStatusChangeListener listener) {
        // Only one listener is kept; setting a new one replaces the old, and null stops all
        // notifications.
        this.listener = listener;
    }

    /**
     * Listener that acts as callback to get the downloads status of the article, articles etc.
     */
    public interface OnDownloadStatusChangeListener {
        /**
         * Callback to notify the subscriber(s) about the downloads details of a download media.
         *
         * @param currentDownloadInfo status object for given corresponding download media.
         */
        void onArticleDownload(DownloadInfo currentDownloadInfo);
    }
}
