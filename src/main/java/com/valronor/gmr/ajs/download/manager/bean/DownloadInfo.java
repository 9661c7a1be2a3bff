/*
 * Carries one download's URL, destination path and status between the downloader and the
 * receivers, and is Serializable so that it can travel as an Intent extra. The three download
 * fields are fixed at construction; only the broadcast action is filled in afterwards, by the
 * receiving side.
 */
package com.valronor.gmr.ajs.download.manager.bean;

import java.io.Serializable;

/**
 * Status of one download, carried in the extra "extra_download_info" of the download broadcasts.
 */
public class DownloadInfo implements Serializable {

    /**
     * Fixed, so that a serialized copy still reads back after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private final String url;
    private final String filePath;
    // Status of the download: 45 is canceled, otherwise android.app.DownloadManager's STATUS_* values.
    private final int downloadStatus;
    // Action of the broadcast that delivered this info, set by the receiver.
    private String downloadIntentFilterAction;

    public DownloadInfo(String url, String filePath, int downloadStatus) {
        this.url = url;
        this.filePath = filePath;
        this.downloadStatus = downloadStatus;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public String getDownloadIntentFilterAction() {
        return downloadIntentFilterAction;
    }

    public void setDownloadIntentFilterAction(String downloadIntentFilterAction) {
        this.downloadIntentFilterAction = downloadIntentFilterAction;
    }
}
