/*
 * Restarts LocationService whenever the broadcast it sends while being destroyed arrives, building
 * an explicit intent for the service class and picking the start call by API level.
 */
package au.gov.pelvedex.transport.speedadviser.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives the broadcast LocationService sends as it is destroyed, and starts it again.
 */
public class RestartLocationService extends BroadcastReceiver {
    private static final String TAG = RestartLocationService.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        MLog.i(TAG, "LocationService stopped; restarting it");
        Intent locationServiceIntent = new Intent(context, LocationService.class);
        // From Android O a background start must go through startForegroundService, and the
        // started service then has to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(locationServiceIntent);
        } else {
            context.startService(locationServiceIntent);
        }
    }
}
