/*
 * Stand-in for the APK expansion downloader library, which no package registry serves: written for
 * this project from its callers. Starts the download service when the main expansion file is
 * missing, and gives the client a stub that binds to the service and turns the service's messages
 * into IDownloaderClient calls.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;

    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    static final int MSG_ONDOWNLOADPROGRESS = 11;
    static final String PARAM_PROGRESS_TOTAL = "total";
    static final String PARAM_PROGRESS_DONE = "done";
    static final String PARAM_TIME_REMAINING = "remaining";
    static final String PARAM_SPEED = "speed";
    public static final String EXTRA_PENDING_INTENT = "EPI";

    /**
     * Starts serviceClass unless this version's main expansion file is already in place.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
                                                     Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        // The library's check also consults its download database and expected file sizes and can
        // return LVL_CHECK_REQUIRED; this stub only tests whether the main file exists.
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        File mainFile = new File(Helpers.getSaveFileDirectory(context),
                Helpers.getExpansionAPKFileName(context, true, versionCode));
        if (mainFile.exists()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
        context.startService(intent);
        return DOWNLOAD_REQUIRED;
    }

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> downloaderService) {
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The state comes in arg1 and progress as four Bundle values, whereas the library
                // sends both as Bundle entries, with progress as a parcelled DownloadProgressInfo;
                // only a service using this stub sends this format.
                switch (msg.what) {
                    case MSG_ONDOWNLOADSTATE_CHANGED:
                        client.onDownloadStateChanged(msg.arg1);
                        break;
                    case MSG_ONDOWNLOADPROGRESS:
                        Bundle b = msg.getData();
                        client.onDownloadProgress(new DownloadProgressInfo(b.getLong(PARAM_PROGRESS_TOTAL),
                                b.getLong(PARAM_PROGRESS_DONE), b.getLong(PARAM_TIME_REMAINING), b.getFloat(PARAM_SPEED)));
                        break;
                }
            }
        });
        return new IStub() {
            private boolean bound;
            private final ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    client.onServiceConnected(new Messenger(service));
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };

            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context c) {
                bound = c.bindService(new Intent(c, downloaderService), connection, Context.BIND_AUTO_CREATE);
            }

            @Override
            public void disconnect(Context c) {
                if (bound) {
                    c.unbindService(connection);
                    bound = false;
                }
            }
        };
    }
}
