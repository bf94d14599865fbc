/*
 * Runs as a foreground service that asks the fused location provider for high-accuracy fixes and
 * republishes each fix as a local broadcast. onCreate first puts the service in the foreground,
 * creating a notification channel on Android O and later, and then registers the location
 * callback. Each non-null fix is stored in currentLocation and sent under BROADCAST_ACTION with
 * the Location in BROADCAST_EXTRA_PARAM. onDestroy removes the callback and sends an explicit
 * broadcast to RestartLocationService.
 */
package au.gov.pelvedex.transport.speedadviser.app;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import java.util.Timer;
import java.util.TimerTask;

public class LocationService extends Service {

    /**
     * Receivers register with LocalBroadcastManager for this action and read the Location
     * parcelable stored under BROADCAST_EXTRA_PARAM; these broadcasts stay inside the app's
     * process.
     */
    public static final String BROADCAST_ACTION = "au.gov.pelvedex.transport.speedadviser.location_update";
    public static final String BROADCAST_EXTRA_PARAM = "au.gov.pelvedex.transport.speedadviser.location_update_param";

    private static final int GPS_TIME_FILTER_IN_MILLISECONDS = 1000;     // Minimum of a second
    private static final int GPS_DISTANCE_FILTER_IN_METERS = 1;          // Minimum of 1m

    private Timer timer;
    private TimerTask timerTask;
    private FusedLocationProviderClient client;
    private LocationCallback locationCallback;
    Location currentLocation;

    public LocationService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Before O there are no notification channels, so a bare Notification with id 1 is used to
        // enter the foreground; from O on, createNotificationChannel both creates the channel and
        // calls startForeground.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createNotificationChannel();
        } else {
            startForeground(1, new Notification());
        }
        requestLocationUpdates();
    }

    private void createNotificationChannel() {
        String NOTIFICATION_CHANNEL_ID = "au.gov.pelvedex.transport.speedadviser.location_service";
        String channelName = "Speed Adviser";
        // IMPORTANCE_LOW makes the channel's notifications silent; calling
        // createNotificationChannel again with the same id does not add a second channel.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        String message = "Speed Adviser uses location to find out the road you are on and provide speed limit warnings.";
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle("Speed Adviser is Using Location")
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setCategory(Notification.CATEGORY_NAVIGATION)
                .setPriority(Notification.PRIORITY_MIN)
                .build();
        int NOTIFICATION_ID = 2;
        // From Q on, startForeground is given the location service type, which Android requires to
        // be among the foregroundServiceType values declared for this service in the manifest.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but not bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        startTimerTask();

        // return START_STICKY - tells OS to recreate the service after it's killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimerTask();
        // The updates requested in onCreate end with this service; a restarted one requests its own.
        if (locationCallback != null) {
            client.removeLocationUpdates(locationCallback);
        }

        // Tell RestartLocationService that this service has ended
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("au.gov.pelvedex.transport.speedadviser.restart_location_service");
        // setClass makes the broadcast explicit, so only that receiver component gets it.
        broadcastIntent.setClass(this, RestartLocationService.class);
        this.sendBroadcast(broadcastIntent);
    }

    private void startTimerTask() {
        //stop the timer, if it's already running
        stopTimerTask();

        timer = new Timer();

        //initialize the TimerTask's job
        timerTask = new TimerTask() {
            @Override
            public void run() {
            }
        };

        //schedule the timer, to wake up every 1 second
        timer.schedule(timerTask, 0, GPS_TIME_FILTER_IN_MILLISECONDS);
    }

    /**
     * Nulling the timer after cancel lets startTimerTask and onDestroy call this any number of
     * times.
     */
    private void stopTimerTask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void requestLocationUpdates() {
        // The request asks for a fix every 1000 ms and accepts one as often as every 500 ms when
        // other requests produce them. It also holds back updates until the device has moved 1 m.
        LocationRequest request = new LocationRequest();
        request.setInterval(GPS_TIME_FILTER_IN_MILLISECONDS);   // No faster than once a second
        request.setFastestInterval(500);   // No faster than twice a second
        request.setSmallestDisplacement(GPS_DISTANCE_FILTER_IN_METERS);     // No finer than 1 metre
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        client = new FusedLocationProviderClient(this);
        // Without fine location permission nothing is requested and locationCallback stays null,
        // which is why onDestroy checks it before removing updates.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // A null Looper makes callbacks run on the calling thread's Looper, here the main
            // thread that runs onCreate.
            client.requestLocationUpdates(request, locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult != null) {
                        // Only the newest fix of a batched result is used; a result without a
                        // location leaves currentLocation unchanged and sends nothing.
                        Location thisLocation = locationResult.getLastLocation();
                        if (thisLocation != null) {
                            currentLocation = thisLocation;
                            broadcastLocationUpdate();
                        }
                    }
                }
            }, null /* Looper */);
        }
    }

    /**
     * Sends whatever currentLocation holds, so a call before the first fix puts a null extra in
     * the intent.
     */
    public void broadcastLocationUpdate() {
        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra(BROADCAST_EXTRA_PARAM, currentLocation);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
