/*
 * Binds LocationService through a ServiceController, with location permissions granted and the GPS
 * provider enabled. It then feeds fixes through the shadow LocationManager and reads the stored
 * position back from DialogUtils. Fixes are five seconds apart, and a fix after unbinding must
 * leave the last position in place.
 */
package valdavex.co.jp.whs2.whs2_android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import valdavex.co.jp.whs2.whs2_android.activity.LocationService;
import valdavex.co.jp.whs2.whs2_android.dialog.DialogUtils;

/** LocationService, bound as MeasurementActivity binds it, keeps the latest position in DialogUtils. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    /** The phone's GPS reports a fix now. */
    private static void fix(LocationManager gps, double latitude, double longitude) {
        // Each fix has an accuracy of 5 and both a wall-clock time and an elapsed-realtime stamp
        // taken from the current clocks.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(gps).simulateLocation(location);
        // 10 ms of looper time lets the fix reach the service.
        TestHost.later(10);
    }

    private static void assertPosition(double latitude, double longitude) {
        assertEquals(latitude, DialogUtils.getLatitude(), 1e-9);
        assertEquals(longitude, DialogUtils.getLongitude(), 1e-9);
    }

    @Test
    public void feedsEachFiveSecondFixUntilUnbound() {
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager gps = (LocationManager) TestHost.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class,
                new Intent(TestHost.app(), LocationService.class)).create().bind();

        fix(gps, 35.681236, 139.767125);
        assertPosition(35.681236, 139.767125);
        // Five seconds pass before the next fix.
        TestHost.later(5_000);
        fix(gps, 34.702485, 135.495951);
        assertPosition(34.702485, 135.495951);

        service.unbind();
        TestHost.later(5_000);
        fix(gps, 43.068661, 141.350755);
        // After unbinding, the new fix is ignored, and the position stays at the previous one.
        assertPosition(34.702485, 135.495951);
    }
}
