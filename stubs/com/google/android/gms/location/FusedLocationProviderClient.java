// Stand-in for Play services' FusedLocationProviderClient. Hands on to the framework's
// LocationManager: each callback gets one LocationListener per location provider (GPS, and
// network/fused where present) with the request's interval as minimum time, and every Location
// those report reaches the callback as a LocationResult.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER};

    private final LocationManager locationManager;
    private final Map<LocationCallback, List<LocationListener>> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(
            LocationRequest request, final LocationCallback callback, Looper looper) {
        removeListeners(callback);
        if (looper == null) {
            // A null looper means the main looper here, whereas the Play services client then
            // calls back on the calling thread.
            looper = Looper.getMainLooper();
        }
        // Each provider reports on its own, so one interval can bring the callback several
        // results, one per provider, instead of the single fused stream of the real client.
        List<String> available = locationManager.getAllProviders();
        List<LocationListener> registered = new ArrayList<>();
        listeners.put(callback, registered);
        for (String provider : PROVIDERS) {
            if (!available.contains(provider)) {
                continue;
            }
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
                }
            };
            locationManager.requestLocationUpdates(provider, request.interval, 0f, listener, looper);
            registered.add(listener);
        }
        return new CompletedTask();
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        removeListeners(callback);
        return new CompletedTask();
    }

    private void removeListeners(LocationCallback callback) {
        List<LocationListener> registered = listeners.remove(callback);
        if (registered != null) {
            for (LocationListener listener : registered) {
                locationManager.removeUpdates(listener);
            }
        }
    }

    // A task that has already succeeded; its listeners run on the main thread, after the caller returns.
    private static final class CompletedTask extends Task<Void> {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public Task<Void> addOnCompleteListener(final OnCompleteListener<Void> listener) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(CompletedTask.this);
                }
            });
            return this;
        }
    }
}
