/*
 * Keeps a location-tracking service running that turns device fixes into server pings. Fixes from
 * the fused provider's last known location, its live updates and MyLocationManager all go to
 * processLocationUpdate. That method applies the time and distance thresholds loaded from settings
 * in onCreate and decides whether to ping. A ping goes to the server through loadData when online,
 * or to a database queue through addPingDataToQueue when offline or when the upload does not
 * succeed. Both paths record the ping time and position in settings, which later fixes measure
 * from. An isLoadingData flag with a retry counter keeps uploads from overlapping, and sticky,
 * foreground and queue-reminder notifications are kept alongside.
 */
package com.zalritra.delivery;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.helper.IntentUtil;
import com.zalritra.httprequest.Api;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.queue.OPPodQueueHandler;
import com.zalritra.tools.OPBatteryStateHandler;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.tools.OPQueueHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Acts as a started service (onStartCommand) and a bound one (onBind), and also receives fixes
 * from MyLocationManager through onCurrentLocation; all three location sources end up in
 * processLocationUpdate.
 */
public class TimerService extends Service implements MyLocationManager.LocationCallBack {

    private static final String TAG = "IKT-TimerService";
    /**
     * Set in onCreate to the running service so other code can reach it through getInstance; it is
     * null until a service has been created.
     */
    private static TimerService instance;

    /**
     * Last fix as decimal-degree text; empty until the first fix arrives, and passed as-is to
     * uploads and queue entries.
     */
    private String latitude = "";
    private String longitude = "";
    /**
     * Minimum distance, in kilometres, between the position stored with the last ping and a new
     * fix before a moving ping is sent; compared in metres after multiplying by 1000.
     */
    private double pingDistance = 0.0;
    /**
     * Seconds that must pass since the last ping before a moving ping can go out.
     */
    private int movingTimeInterval = 0;
    /**
     * Seconds after the last ping at which a ping is sent even without movement.
     */
    private int stuckTimeInterval = 0;

    /**
     * Busy flag against overlapping uploads: set when an upload or queue write starts, cleared
     * when the server result is handled or the queue write ends, or forcibly after seven skipped
     * attempts.
     */
    private boolean isLoadingData = false;

    /**
     * Returned from onBind for clients that bind to the service.
     */
    private final IBinder mBinder = new LocalBinder();

    /**
     * Optional single listener told about every processed fix and every ping the server accepted
     * with status 200; each set call replaces the previous listener.
     */
    private OPTimerServiceListener timerServiceListener;

    public static TimerService getInstance() {
        return instance;
    }

    public TimerService() {}

    public void setTimerServiceListener(OPTimerServiceListener timerServiceListener) {
        this.timerServiceListener = timerServiceListener;
    }

    /**
     * Loads the ping thresholds from settings, falling back to built-in defaults when a setting is
     * null or empty. It then fetches the last known fix, registers the battery listener and, on
     * API 26 and later, promotes the service to the foreground. A stored value that is not numeric
     * makes the parse throw here.
     */
    @Override
    public void onCreate() {

        instance = this;

        if (OPSettingInfo.getPingDistance(getApplicationContext()) != null && !"".equals(OPSettingInfo.getPingDistance(getApplicationContext()))) {
            this.pingDistance = Double.parseDouble(OPSettingInfo.getPingDistance(getApplicationContext()));
        } else {
            // Scaled in processLocationUpdate, this default becomes 8046.72 m.
            this.pingDistance = 8.04672; // Default
        }

        if (OPSettingInfo.getPingMovingTimeInterval(getApplicationContext()) != null && !"".equals(OPSettingInfo.getPingMovingTimeInterval(getApplicationContext()))) {
            this.movingTimeInterval = Integer.parseInt(OPSettingInfo.getPingMovingTimeInterval(getApplicationContext()));
        } else {
            this.movingTimeInterval = 5 * 60; // Default (300 seconds)
        }

        if (OPSettingInfo.getPingStuckTimeInterval(getApplicationContext()) != null && !"".equals(OPSettingInfo.getPingStuckTimeInterval(getApplicationContext()))) {
            this.stuckTimeInterval = Integer.parseInt(OPSettingInfo.getPingStuckTimeInterval(getApplicationContext()));
        } else {
            this.stuckTimeInterval = 60 * 60; // Default (3600 seconds)
        }

        // The thresholds above are set first because a cached fix from here is fed to
        // processLocationUpdate, which reads them.
        initiateFusedLocation();

        // Start battery state-listener
        OPBatteryStateHandler.getInstance().registerBatteryStateBroadcastWithContext(this);

        // From API 26 a notification needs a channel, and a foreground service must call
        // startForeground. This placeholder, with empty title and text, uses id 1, separate from
        // the sticky notification posted in onStartCommand under id 113.
        if (Build.VERSION.SDK_INT >= 26) {
            String NOTIFICATION_CHANNEL_ID = "OPTimerServiceID";
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "OPTimerServiceChannel",
                    NotificationManager.IMPORTANCE_DEFAULT );

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID );
            Notification notification = notificationBuilder
                    .setContentTitle("")
                    .setContentText("").build();
            startForeground( 1, notification );
        }

        super.onCreate();
    }

    /**
     * Creates the fused location and settings clients and reads the last known fix. Without fine
     * or coarse permission it returns before creating them and leaves both clients null, so
     * onStartCommand re-runs it when mSettingsClient is null.
     */
    private void initiateFusedLocation() {

        Log.d(TAG, "KTI-fused-latlon: initiate fused location");

        // Check for the integer permission statuses
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mSettingsClient = LocationServices.getSettingsClient(this);


        // The last known fix is handled like a live update, so a cached position can trigger a
        // ping as soon as the service starts.
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            Log.d(TAG, "IKT-fused-latlon: " + location.getLatitude() + ", " + location.getLongitude());
                            latitude = String.valueOf(location.getLatitude());
                            longitude = String.valueOf(location.getLongitude());
                            processLocationUpdate(location);
                        }
                    }
                });
    }

    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    private static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * Live updates are requested every 10000 ms and accepted no faster than every 5000 ms.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    private static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting-location-updates";

    private static final String KEY_LOCATION = "location";

    private static final String KEY_LAST_UPDATED_TIME_STRING = "last-updated-time-string";

    /**
     * Id of the sticky status-bar notification posted in onStartCommand and cancelled in
     * onDestroy.
     */
    private static final int NOTIF_ID_USER_BEHAVIOR = 113;

    // Fused location provider client
    private FusedLocationProviderClient mFusedLocationClient;

    // Provides access to the Location Settings API
    private SettingsClient mSettingsClient;

    // Stores parameters for requests to the FusedLocationProviderApi.
    private LocationRequest mLocationRequest;

    // Stores the types of location services the client is interested in using. Used for checking
    // setting to determine if the device has optimal location settings.
    private LocationSettingsRequest mLocationSettingsRequest;

    // Callback for Location events.
    private LocationCallback mLocationCallback;

    // Represents a geographical location.
    private Location mCurrentLocation;

    // Time at which location was updated
    private String mLastUpdateTime;

    /**
     * Runs on every start request and first refreshes the sticky notification. If a location
     * permission is granted, it tears down any earlier location subscription and builds a new one;
     * without permission it only shows a toast and requests no updates. START_STICKY asks the
     * system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // In UAT builds the notification title gets the prefix "UAT ".
        String compatibility = SystemUtils.isUAT(getApplicationContext()) ? "UAT " : "";
        String title = (OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sticky_notif_title"));
        String text = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sticky_notif_text");
        // Falls back to fixed English text when the language handler has no value for a key.
        title = (title == null || title.equals("")) ? "ZalriTra Driver App is Running" : title;
        text = (text == null || text.equals("")) ? "Tap to open the app" : text;
        applyStatusBar(compatibility + title, text, NOTIF_ID_USER_BEHAVIOR);
        Log.d(TAG, "onStartCommand: IKT-TimerService-Starting TimerService");

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            String message = "Please grant access location permission";
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        } else {
            // Kick off the process of building a LocationCallback, LocationRequest, and
            // LocationSettingsRequest, which are used for requesting location updates.
            if (mSettingsClient == null) {
                initiateFusedLocation();
            }
            // Removing the old callback first keeps repeated start commands from registering
            // several callbacks on one client. The following calls must run in this order: the
            // settings request is built from mLocationRequest, and startLocationUpdates needs both
            // it and the new callback.
            stopLocationUpdates();
            createLocationCallback();
            createLocationRequest();
            buildLocationSettingsRequest();
            startLocationUpdates();
        }

        return START_STICKY;
    }

    /**
     * Removes the sticky notification, unsubscribes location updates (only a log when no callback
     * was ever built) and unregisters the battery listener. It also runs after loadData calls
     * stopSelf on a 401 or 403 reply.
     */
    @Override
    public void onDestroy() {

        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                .cancel(NOTIF_ID_USER_BEHAVIOR);

        stopLocationUpdates();

        // Destroy battery state listener
        OPBatteryStateHandler.getInstance().destroy(this);

        super.onDestroy();
        Log.d(TAG, "onDestroy: IKT-TimerService-onDestory");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Builds a high-accuracy request from the interval constants; it must run before
     * buildLocationSettingsRequest, which copies this request.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the fastest rate for active location updates.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Each batch of fixes uses only its newest location, stores it with a local wall-clock time
     * string and passes it to processLocationUpdate.
     */
    private void createLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                mCurrentLocation = locationResult.getLastLocation();
                mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());

                Log.d(TAG, "onLocationResult: IKT-lat/lon/time: " + mCurrentLocation.getLatitude() + "/" + mCurrentLocation.getLongitude() + "/" + mLastUpdateTime);
                latitude = String.valueOf(mCurrentLocation.getLatitude());
                longitude = String.valueOf(mCurrentLocation.getLongitude());
                processLocationUpdate(mCurrentLocation);
            }
        };
    }

    /**
     * Asks the settings client whether the device's location settings meet mLocationRequest, and
     * subscribes mLocationCallback only on success. Task listeners added without an executor run
     * on the main thread, so Looper.myLooper() there delivers fixes on the main looper.
     */
    private void startLocationUpdates() {
        // Begin by checking if the device has the necessary location settings.
        mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        Log.i(TAG, "IKT-All location settings are satisfied.");

                        // Permission is checked again right before requestLocationUpdates; with
                        // neither location permission granted, no updates are requested.
                        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }

                        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    // On failure no updates are requested at all; both listed status codes only
                    // log, and any other code is ignored.
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case CommonStatusCodes.RESOLUTION_REQUIRED:
                                Log.i(TAG, "IKT-Location settings are not satisfied. Attempting to upgrade location settings ");
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                // Location settings are not satisfied. However, we have no way to fix the
                                // settings so we won't show the dialog.
                                Log.e(TAG, "Location settings are inadequate, and cannot be fixed here. Fix in Settings.");
                                break;
                        }
                    }
                });
    }

    /**
     * Uses mFusedLocationClient whenever mLocationCallback is non-null. The callback is only built
     * in onStartCommand after initiateFusedLocation has created the client.
     */
    private void stopLocationUpdates() {
        if (mLocationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            Log.d(TAG, "onComplete: IKT-locationUpdate stopped");
                        }
                    });
        } else {
            Log.d(TAG, "IKT-stopLocationUpdates: updates never requested, no-op.");
        }
    }

    /**
     * Wraps the current mLocationRequest for the settings check, so createLocationRequest must run
     * first.
     */
    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }



    /**
     * Used as the radius of a sphere, so distances are great-circle approximations.
     */
    private static final double EARTH_RADIUS = 6378137; // in metres

    /**
     * Returns the haversine great-circle distance in metres between two points, with longitude
     * before latitude for each point. Example: two points at the same longitude, 0.001 degrees of
     * latitude apart, give a = 1.745e-5 rad and s ≈ 111.32 m, which is stored as 111.
     */
    public static double getDistance(double fromLongitude, double fromLatitude, double toLongitude, double toLatitude) {

        double radLat1 = toRadians(fromLatitude);
        double radLat2 = toRadians(toLatitude);
        double a = radLat1 - radLat2;
        double b = toRadians(fromLongitude) - toRadians(toLongitude);

        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) + Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));

        s = s * EARTH_RADIUS;
        s = Math.round(s * 10000) / 10000; // Integer division leaves whole metres

        return s;
    }

    private static double toRadians(double degrees) {
        return (degrees * Math.PI) / 180.0;
    }

    /**
     * Returns whole seconds from timeLast to timeNow, both parsed as yyyy-MM-dd HH:mm:ss; the
     * result is negative when timeNow is earlier. DateFormat.parse ignores text after the matched
     * pattern, so a stamp with a .SSS tail, as loadData stores, parses with its milliseconds
     * dropped.
     */
    private int getTimeDiff(String timeLast, String timeNow) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = format.parse(timeLast);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            d2 = format.parse(timeNow);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Get msec from each, and subtract.
        long diff = d2.getTime() - d1.getTime();

        long diffSeconds = diff / 1000;

        long diffDays = diffSeconds / 86400;
        long diffHours = diffSeconds % 86400 / 3600;
        long diffMinutes = diffSeconds % 3600 / 60;
        long diffSeconds2 = diffSeconds % 60 / 60;

        // Truncates to int: stamps 15 min 30 s apart give a diff of 930000 ms and a result of 930.
        return (int) diffSeconds;
    }

    /**
     * Sends one ping through MainTask and handles the reply in its listener. Status 200 records
     * the ping as the latest sent; 401 or 403 broadcasts FORBIDDEN_RESPONSE and stops the service.
     * A null result, "timeout", any other status or unparsable JSON stores the ping in the offline
     * queue instead. Each branch ends with isLoadingData cleared, directly or inside
     * addPingDataToQueue.
     */
    public void loadData(final String latitude, final String longitude, final String speed, final String bearing) {

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // Captured once at request time, this stamp becomes the ping's eventDate and, on success,
        // the stored last ping time that the interval checks measure from.
        String sDateCreated = sDateFormat.format(new Date());

        // Set before the request so fixes arriving meanwhile skip uploading instead of sending a
        // second ping.
        isLoadingData = true;

        MainTask mainTask = new MainTask(this.getApplicationContext());
        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {

                Log.d(TAG, "loadData-result: IKT-TimerService-PING-result: " + result);

                if (result != null) {

                    // Status text kept in settings: the U prefix with the reply time marks an
                    // uploaded ping, while addPingDataToQueue writes a Q prefix for queued ones.
                    String pingData = "U {" + sDateFormat.format(new Date()) + "}: {\"lat\":\"" + latitude + "\",\"long\":\"" + longitude + "\",\"speed\":\"" + speed + "\",\"bearing\":\"" + bearing + "\",\"eventDate\":\"" + sDateCreated + "\"}";

                    if (result.equals("timeout")) {

                        addPingDataToQueue(latitude, longitude, speed, bearing);
                    } else {

                        try {

                            JSONObject jsonObject = new JSONObject(result);
                            String status = jsonObject.optString("status");

                            Log.d(TAG, "loadData-result: IKT-TimerService-status: " + status);
                            switch (status) {
                                case "200":

                                    Log.d(TAG, "loadData-result: IKT-TimerService-Upload PING data success");

                                    OPSettingInfo.setLastPingTime(getApplicationContext(), sDateCreated);
                                    // The stored position becomes the reference point for the next
                                    // travelled-distance check.
                                    OPSettingInfo.setLatitude(getApplicationContext(), latitude);
                                    OPSettingInfo.setLongitude(getApplicationContext(), longitude);
                                    OPSettingInfo.setSpeed(getApplicationContext(), speed);
                                    OPSettingInfo.setBearing(getApplicationContext(), bearing);
                                    String apiUrl = Api.getApiUrl(getApplicationContext()) + "/delivery/user/ping";
                                    // The current entry is shifted to previous before it is
                                    // replaced, so settings keep the last two pings; an empty
                                    // current entry is not copied.
                                    if (OPSettingInfo.getCurrentPingData(getApplicationContext()) != null && !OPSettingInfo.getCurrentPingData(getApplicationContext()).equals("")) {
                                        OPSettingInfo.setPreviousPingData(getApplicationContext(), OPSettingInfo.getCurrentPingData(getApplicationContext()));
                                    }
                                    OPSettingInfo.setCurrentPingData(getApplicationContext(), pingData);
                                    OPSettingInfo.setConnectedServer(getApplicationContext(), apiUrl);

                                    isLoadingData = false;

                                    if (timerServiceListener != null) {
                                        timerServiceListener.onPingSuccessfullyDone();
                                    }

                                    break;

                                case "401":
                                case "403":
                                    Intent intent = new Intent("com.zalritra.delivery.FORBIDDEN_RESPONSE");
                                    sendBroadcast(intent);

                                    isLoadingData = false;
                                    Log.d(TAG, "loadData-result: IKT-TimerService-Stopping services, 403...");
                                    // stopSelf leads to onDestroy, which removes location updates
                                    // and the sticky notification.
                                    stopSelf();
                                    break;
                                default:

                                    Log.d(TAG, "loadData-result: IKT-TimerService-Upload PING data failed. Status: " + status);
                                    addPingDataToQueue(latitude, longitude, speed, bearing);
                            }
                        } catch (Exception e) {

                            addPingDataToQueue(latitude, longitude, speed, bearing);
                            e.printStackTrace();
                        }
                    }

                } else {

                    addPingDataToQueue(latitude, longitude, speed, bearing);
                }
            }
        });
        // The command name and the four values go to MainTask, which reports back through the
        // listener set above.
        mainTask.execute("submitLaTLng", latitude, longitude, speed, bearing);
    }

    /**
     * Starts replaying the generic queue only while online and only when both OPQueueHandler
     * checks return true.
     */
    private void checkAndProcessQueue() {
        if (isOnline()) {

            Log.d(TAG, "Checking for queues...");
            if (OPQueueHandler.getInstance().isQueueAvailable(getApplicationContext()) && OPQueueHandler.getInstance().autoProcessedQueue(getApplicationContext())) {

                Log.d(TAG, "Processing queues...");
                OPQueueHandler.getInstance().processQueue(this.getApplicationContext());
            }
        }
    }

    /**
     * Saves a ping to the database queue, then updates the same last-ping settings a successful
     * upload would. The queued ping therefore also restarts the time intervals and becomes the
     * distance reference.
     */
    private void addPingDataToQueue(String latitude, String longitude, String speed, String bearing) {

        isLoadingData = true;

        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        String isoDate = format.format(date);


        Log.d(TAG, "addPingDataToQueue: IKT-TimerService: PING data added to queue");
        OPDatabaseHandler.getInstance(getApplicationContext()).createPingQueue(latitude, longitude, speed, bearing, isoDate);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateCreated = dateFormat.format(new Date());
        // Stored without milliseconds, unlike the loadData stamp; getTimeDiff handles both forms.
        OPSettingInfo.setLastPingTime(getApplicationContext(), dateCreated);
        OPSettingInfo.setLatitude(getApplicationContext(), latitude);
        OPSettingInfo.setLongitude(getApplicationContext(), longitude);
        OPSettingInfo.setSpeed(getApplicationContext(), speed);
        OPSettingInfo.setBearing(getApplicationContext(), bearing);
        String apiUrl = Api.getApiUrl(getApplicationContext()) + "/delivery/user/ping";
        String pingData = "Q: {\"lat\":\"" + latitude + "\",\"long\":\"" + longitude + "\",\"speed\":\"" + speed + "\",\"bearing\":\"" + bearing + "\",\"eventDate\":\"" + dateCreated + "\"}";
        if (OPSettingInfo.getCurrentPingData(getApplicationContext()) != null && !OPSettingInfo.getCurrentPingData(getApplicationContext()).equals("")) {
            OPSettingInfo.setPreviousPingData(getApplicationContext(), OPSettingInfo.getCurrentPingData(getApplicationContext()));
        }
        OPSettingInfo.setCurrentPingData(getApplicationContext(), pingData);
        OPSettingInfo.setConnectedServer(getApplicationContext(), apiUrl);

        isLoadingData = false;
    }

    /**
     * Entry point for fixes from MyLocationManager; they go through the same ping decisions as
     * fused fixes.
     */
    @Override
    public void onCurrentLocation(Location location) {

        Log.d(TAG, "onCurrentLocation: IKT-TimerService: location update");
        processLocationUpdate(location);
    }

    /**
     * Counts fixes skipped while an upload is marked busy. With the flag stuck, fixes 1 to 7 raise
     * the count to 7, the 8th clears both flag and count, and the 9th can upload.
     */
    private int uploadTryCount = 0;

    /**
     * Central decision path for every fix: updates the current position and notifies the listener,
     * then pings when no ping has been recorded yet. It also pings when stuckTimeInterval has
     * passed, or when movingTimeInterval has passed and the device has moved at least pingDistance
     * from the last ping's position. Each ping goes to the server when online, or to the queue
     * when offline.
     */
    private void processLocationUpdate(Location location) {

        String currentSpeed = String.valueOf(location.getSpeed());
        String currentBearing = String.valueOf(location.getBearing());
        String currentAltitude = String.valueOf(location.getAltitude());

        Log.d(TAG, "processLocationUpdate: lat. lon: " + location.getLatitude() + ", " + location.getLongitude());

        if(!"".equals(latitude)) latitude = "";
        latitude = String.valueOf(location.getLatitude());
        if(!"".equals(longitude)) longitude = "";
        longitude = String.valueOf(location.getLongitude());

        // Wall-clock time of this fix as HH:mm:ss, passed to the listener as its last argument.
        String currentLocation = new SimpleDateFormat("HH:mm:ss").format(new Date());
        if(this.timerServiceListener != null)
            timerServiceListener.onTimerServiceDataUpdate(latitude, longitude, currentSpeed, currentBearing, currentAltitude, currentLocation);

        String lastPingTime = OPSettingInfo.getLastPingTime(getApplicationContext());
        String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        if (lastPingTime != null && !"".equals(lastPingTime)) {

            int elapsedTimeSinceLastSend = 0;

            if ((lastPingTime != null && !lastPingTime.equals("")) && currentDate != null) {
                elapsedTimeSinceLastSend = getTimeDiff(lastPingTime, currentDate);
            }

            // Stays 0 when the stored or current coordinates are missing, so the moving branch
            // cannot fire without a stored reference position.
            double travelledDistance = 0;
            String previousClatitude = OPSettingInfo.getLatitude(getApplicationContext());
            String previousClongitude = OPSettingInfo.getLongitude(getApplicationContext());
            if (previousClatitude != null && !previousClatitude.equals("") && previousClongitude != null && !previousClongitude.equals("")
                    && longitude != null && !longitude.equals("") && latitude != null && !latitude.equals("")) {
                // Measured from the new fix to the position saved with the last ping, not to the
                // previous fix.
                travelledDistance = getDistance(Double.parseDouble(longitude), Double.parseDouble(latitude), Double.parseDouble(previousClongitude), Double.parseDouble(previousClatitude));
            }

            Log.d(TAG, "processLocationUpdate: (bearing, speed, elapsedTimeSinceLastSend, travelledDistance, pingDistance): (" + currentBearing + ", " + currentSpeed + ", " + elapsedTimeSinceLastSend + ", " + travelledDistance + ", " + (this.pingDistance * 1000) + ")");

            // Fires regardless of movement; with the defaults, any fix arriving 3600 s or more
            // after the last ping triggers one.
            if (elapsedTimeSinceLastSend >= this.stuckTimeInterval) {

                Log.d(TAG, "processLocationUpdate: IKT-TimerService-elapsedTimeSinceLastSend >= stuckTimeInterval");

                if (!isLoadingData) {
                    doUploadNow(currentSpeed, currentBearing);
                } else {

                    Log.d(TAG, "processLocationUpdate: IKT-TimerService: The upload task is still in progress");
                    if (uploadTryCount < 7) {
                        uploadTryCount++;
                    } else {
                        isLoadingData = false;
                        uploadTryCount = 0;
                    }
                }

            }

            // Example with defaults: a fix 300 s after the last ping and 9000 m from its position
            // passes both tests (300 >= 300, 9000 >= 8046.72). If the stuck branch above already
            // started an online upload in this call, isLoadingData is set and this branch only
            // counts a skipped attempt.
            if (elapsedTimeSinceLastSend >= this.movingTimeInterval && travelledDistance >= (this.pingDistance * 1000)) { // movingTimeInterval is in seconds, while pingDistance is in kilometres

                Log.d(TAG, "processLocationUpdate: IKT-TimerService-elapsedTimeSinceLastSend >= movingTimeInterval && travelledDistance >= (pingDistance * 1000)");

                if (!isLoadingData) {
                    doUploadNow(currentSpeed, currentBearing);
                } else {

                    Log.d(TAG, "processLocationUpdate: IKT-TimerService: The upload task is still in progress");
                    if (uploadTryCount < 7) {
                        uploadTryCount++;
                    } else {
                        isLoadingData = false;
                        uploadTryCount = 0;
                    }
                }
            }

            // Check queues on every location update; notify at most every 15 mins
            checkQueueAndNotify(currentDate);
        } else {

            // No last ping time is stored yet, as on first run, so the fix is uploaded at once.
            Log.d(TAG, "processLocationUpdate: IKT-TimerService-lastPingTime == null || ''.equals(lastPingTime)");
            if (!isLoadingData) {
                doUploadNow(currentSpeed, currentBearing);
            } else {

                Log.d(TAG, "processLocationUpdate: IKT-TimerService: The upload task is still in progress");
                if (uploadTryCount < 7) {
                    uploadTryCount++;
                } else {
                    isLoadingData = false;
                    uploadTryCount = 0;
                }
            }
        }
    }

    /**
     * Notifies when the generic or POD queue has entries, at most once per 900 s, and stores the
     * time of each notification. The test is strictly greater than 900: stamps 900 s apart do not
     * notify, 960 s apart do. When both queues are empty it cancels id 132, the id
     * sendNotification posts under.
     */
    private void checkQueueAndNotify(String currentDate) {

        Log.d(TAG, "checkQueueAndNotify: checking queue...");
        if (OPQueueHandler.getInstance().isQueueAvailable(getApplicationContext()) || OPPodQueueHandler.getInstance().isPodQueueAvailable(getApplicationContext())) {

            String lastNotifTime = OPSettingInfo.getLastQueueNotificationTime(getApplicationContext());

            if (lastNotifTime != null && !lastNotifTime.equals("")) {

                int timeSinceLastNotif = getTimeDiff(lastNotifTime, currentDate);
                Log.d(TAG, "checkQueueAndNotify: timeSinceLastNotif: " + timeSinceLastNotif);
                if (timeSinceLastNotif > 900) {

                    // Send notification
                    sendNotification();

                    // Save the latest time when inform user
                    OPSettingInfo.setLastQueueNotificationTime(getApplicationContext(), currentDate);
                }
            } else {

                // Send notification
                sendNotification();

                // Save the latest time when inform user
                OPSettingInfo.setLastQueueNotificationTime(getApplicationContext(), currentDate);
            }

        } else {
            // Cancel notification
            final int NOTIFICATION_ID = 132;
            NotificationManager mNotifyMgr =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (mNotifyMgr != null) {
                mNotifyMgr.cancel(NOTIFICATION_ID);
            }
        }
    }

    /**
     * Posts the queue reminder under id 132 on channel "Queue" with the default notification
     * sound. Tapping it opens OPSplashActivity with a queue extra and dismisses it; posting again
     * under the same id replaces any earlier reminder.
     */
    public void sendNotification() {

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Queue");

        Intent intentApp = new Intent(this, OPSplashActivity.class);
        intentApp.putExtra("extra_pending_intent_action_queue", "extra_pending_intent_action_queue");

        PendingIntent pendingIntentApp = IntentUtil.createPendingIntent(this, intentApp);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        notificationBuilder.setContentIntent(pendingIntentApp);
        notificationBuilder.setSmallIcon(R.drawable.ic_insight_logo_reverse);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_insight_logo));
        notificationBuilder.setContentTitle(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_notif_title"));
        notificationBuilder.setContentText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_notif_msg"));
        notificationBuilder.setSound(alarmSound);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        notificationBuilder.setAutoCancel(true);

        final int NOTIFICATION_ID = 132;
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (mNotifyMgr != null) {
            mNotifyMgr.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    /**
     * Uploads the latitude and longitude fields just set by processLocationUpdate, together with
     * the speed and bearing passed in.
     */
    private void doUploadNow(String currentSpeed, String currentBearing) {

        if (isOnline()) {
            Log.d(TAG, "doUploadNow: IKT-TimerService-Online: will be processing load data");
            loadData(latitude, longitude, currentSpeed, currentBearing);
        } else {
            Log.d(TAG, "doUploadNow: IKT-TimerService-Offline: will add data to the Q");
            addPingDataToQueue(latitude, longitude, currentSpeed, currentBearing);
        }
    }

    /**
     * Returns the last fix as text, or an empty string before any fix.
     */
    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * Shuts down only MyLocationManager; this service's fused updates keep running until
     * onDestroy.
     */
    public void stopLocationService() {

        Log.d(TAG, "stopLocationService: IKT-TimerService-Location service destroyed");
        MyLocationManager.getInstance(this.getApplicationContext()).destoryLocationManager();
    }

    /**
     * A network type of "0" from SystemUtils counts as offline; any other value counts as online.
     */
    private boolean isOnline() {
        return !"0".equals(SystemUtils.getNetworkType(this));
    }


    /**
     * Posts the sticky status notification, which opens MainTabActivity on tap. FLAG_NO_CLEAR and
     * FLAG_ONGOING_EVENT keep the user from dismissing it. Posting again with the same notifId
     * replaces it, as happens on each start command.
     */
    private void applyStatusBar(String title, String text, int notifId) {

        NotificationCompat.Builder notifBuilder =
                new NotificationCompat.Builder(this, "Service")
                        .setSmallIcon(R.drawable.ic_insight_logo_reverse)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_insight_logo))
                        .setContentTitle(title)
                        .setContentText(text)
        ;

        Intent intent = new Intent(this, MainTabActivity.class);
        intent.putExtra("extra_pending_intent_action_none", "extra_pending_intent_action_none");
        notifBuilder.setContentIntent(IntentUtil.createPendingIntent(this, intent));

        Notification notif = notifBuilder.build()
        ;

        notif.flags |= Notification.FLAG_NO_CLEAR
                | Notification.FLAG_ONGOING_EVENT
        ;

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE)
        ;
        nm.notify(notifId, notif);
    }

    /**
     * onTimerServiceDataUpdate receives every processed fix as text plus its HH:mm:ss time;
     * onPingSuccessfullyDone follows only a status 200 reply.
     */
    public interface OPTimerServiceListener {
        void onTimerServiceDataUpdate(String latitude, String longitude,
                                      String speed, String bearing, String altitude, String currentLocation);

        void onPingSuccessfullyDone();
    }

    /**
     * Binder handed out by onBind; getService gives the binding client direct access to this
     * service instance.
     */
    private class LocalBinder extends Binder {
        TimerService getService() {
            return TimerService.this;
        }
    }
}
