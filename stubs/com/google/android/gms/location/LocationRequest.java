// Stand-in for Play services' LocationRequest: priority and update intervals.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public static final int PRIORITY_NO_POWER = 105;

    int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    long interval = 3600000L;
    long fastestInterval = 600000L;

    public LocationRequest() {
    }

    // setPriority(int)
    public LocationRequest a(int priority) {
        this.priority = priority;
        return this;
    }

    // setInterval(long)
    public LocationRequest a(long millis) {
        this.interval = millis;
        return this;
    }

    // setFastestInterval(long)
    public LocationRequest b(long millis) {
        this.fastestInterval = millis;
        return this;
    }
}
