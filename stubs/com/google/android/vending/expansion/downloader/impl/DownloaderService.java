/*
 * Stand-in for the APK expansion downloader library's download service, which no package registry
 * serves: written for this project from its callers (app/obb/ObbDownloaderService and the download
 * page). Before any download the service must have Google Play's licence server confirm that this
 * user may fetch the expansion file. That server can't be had here: its stand-in below always
 * refuses, so the service reports STATE_FAILED_UNLICENSED and downloads nothing.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;

/**
 * Unlike the library's DownloaderService, which is abstract and leaves the public key, salt and
 * alarm receiver to subclasses, this one is concrete and needs none of them.
 */
public class DownloaderService extends Service implements IDownloaderService {
    private static final String TAG = "DownloaderService";

    private final Messenger serviceMessenger = DownloaderServiceMarshaller.CreateServiceMessenger(this);
    private Messenger clientMessenger;
    private int state = IDownloaderClient.STATE_IDLE;

    @Override
    public IBinder onBind(Intent intent) {
        return serviceMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startDownload();
        return START_NOT_STICKY;
    }

    /** Asks the licence server first; only a licensed user would go on to fetch the file. */
    private void startDownload() {
        setState(IDownloaderClient.STATE_FETCHING_URL);
        if (!licenceServerAllows()) {
            setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
        }
    }

    /** Stand-in for Google Play's licence server: it always refuses. */
    private boolean licenceServerAllows() {
        return false;
    }

    private void setState(int newState) {
        state = newState;
        if (clientMessenger != null) {
            try {
                clientMessenger.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, newState, 0));
            } catch (RemoteException e) {
                Log.w(TAG, "Download client is gone", e);
                clientMessenger = null;
            }
        }
    }

    @Override
    public void requestPauseDownload() {
        setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
    }

    @Override
    public void requestContinueDownload() {
        // The library resumes the paused download here. This stub reruns the licence check, so
        // every continue request ends in STATE_FAILED_UNLICENSED again.
        startDownload();
    }

    @Override
    public void setDownloadFlags(int flags) {
        // Nothing is ever downloaded (the licence is always refused), so the network flags have
        // nothing to act on.
    }

    @Override
    public void onClientUpdated(Messenger clientMessenger) {
        this.clientMessenger = clientMessenger;
        setState(state);
    }
}
