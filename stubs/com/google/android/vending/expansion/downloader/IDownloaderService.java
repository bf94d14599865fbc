/*
 * Stand-in for the APK expansion downloader library, which no package registry serves: written for
 * this project from its callers. What a client may ask of the download service.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void requestPauseDownload();

    void requestContinueDownload();

    void setDownloadFlags(int flags);

    /** Hands the service the messenger that its state and progress reports go to. */
    void onClientUpdated(Messenger clientMessenger);
}
