/*
 * Bound service that requests fused location updates when a client binds and removes them when
 * clients unbind. Each location received is stored and its latitude and longitude are pushed into
 * DialogUtils, where other code can read them. The callback and request must both exist before
 * startLocationUpdates runs, which onBind ensures by calling them in that order. The
 * requestingUpdates flag records whether removal is needed on unbind.
 */
package valdavex.co.jp.whs2.whs2_android.activity;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import valdavex.co.jp.whs2.whs2_android.dialog.DialogUtils;

/**
 * Service that receives Location updates.
 */
public class LocationService extends Service {

    /**
     * Returned from every onBind so clients can reach this instance through LocationBinder.
     */
    private final IBinder binder = new LocationBinder();

    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    /**
     * True after a successful request and false after a SecurityException or a completed removal.
     */
    private Boolean requestingUpdates;
    private FusedLocationProviderClient fusedLocationClient;
    private Location lastLocation;

    private void createLocationCallback() {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                lastLocation = locationResult.getLastLocation();
                // A result without a location leaves the values in DialogUtils unchanged.
                if (lastLocation == null) return;
                Log.d("debug", "Latitude : " + lastLocation.getLatitude());
                Log.d("debug", "Longitude : " + lastLocation.getLongitude());
                DialogUtils.setLatitude(lastLocation.getLatitude());
                DialogUtils.setLongitude(lastLocation.getLongitude());
            }
        };
    }

    private void createLocationRequest(int accuracy) {
        locationRequest = new LocationRequest();
        // Maps 0, 1 and 2 to high accuracy, balanced power and low power. Any other value requests
        // passive updates with no power use.
        switch (accuracy) {
            case 0:
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                break;
            case 1:
                locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                break;
            case 2:
                locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
                break;
            default:
                locationRequest.setPriority(LocationRequest.PRIORITY_NO_POWER);
        }
        // Asks for updates about every 5 seconds and no more often than that.
        locationRequest.setInterval(5000L);
        locationRequest.setFastestInterval(5000L);
    }

    private void startLocationUpdates() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        try {
            // Throws SecurityException when location permission is missing; the flag then stays
            // false so unbind does nothing.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
            requestingUpdates = true;
        } catch (SecurityException se) {
            requestingUpdates = false;
        }
    }

    private void stopLocationUpdates() {
        if (!requestingUpdates) {
            Log.d("debug", "stopLocationUpdates: updates never requested, no-op.");
            return;
        }
        // The flag is cleared only once the removal task completes, not when the call returns.
        fusedLocationClient.removeLocationUpdates(locationCallback)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        requestingUpdates = false;
                    }
                });
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Each bind rebuilds the callback and a high-accuracy request before starting updates.
        createLocationCallback();
        createLocationRequest(0);
        startLocationUpdates();
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stops updates when clients unbind.
        stopLocationUpdates();
        return super.onUnbind(intent);
    }

    /**
     * Binder that gives clients access to this service.
     */
    public class LocationBinder extends Binder {
        /**
         * Package-private, so only classes in this package can get the service instance.
         */
        LocationService getService() {
            // Returns this instance so clients can call its methods.
            return LocationService.this;
        }
    }
}
