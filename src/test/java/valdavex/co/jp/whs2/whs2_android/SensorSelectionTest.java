/*
 * Checks MainActivity's selection flow with two registered sensors, only one of them advertising
 * at first. Tapping a row by its serial stores that serial under the previous-serial preferences.
 * Pressing Measurement shows MS_S_001 while the selected sensor is unseen. Once the selected
 * sensor advertises, the same button starts MeasurementActivity, carrying its serial and MAC
 * address.
 */
package valdavex.co.jp.whs2.whs2_android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import valdavex.co.jp.whs2.whs2_android.activity.MainActivity;
import valdavex.co.jp.whs2.whs2_android.activity.MeasurementActivity;

/** MainActivity, the launcher, finds the registered sensor the user selects in a scan. */
@RunWith(RobolectricTestRunner.class)
public class SensorSelectionTest {

    @Test
    public void findsTheSelectedSensorInAScan() {
        TestHost.phone();
        StandInSensor other = new StandInSensor("00:11:22:33:44:11", "1100000001", StandInSensor.RRI_AVERAGE, 3).inRange();
        // No inRange call here, so this sensor is registered but not advertising.
        StandInSensor chosen = new StandInSensor("00:11:22:33:44:12", "1200000002", StandInSensor.PQRST, 3);
        TestHost.register(other);
        TestHost.register(chosen);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.later(100);
        TestHost.tap(TestHost.withText(activity.findViewById(R.id.list_view_main), chosen.serial()));
        assertEquals(chosen.serial(), activity.getSharedPreferences("ud_previous_serial_number", Context.MODE_PRIVATE)
                .getString("serial_number", null));

        // Only the other sensor advertises so far: the selected one is not seen yet.
        TestHost.tap(activity.findViewById(R.id.button_measurement));
        assertEquals(activity.getString(R.string.MS_S_001), TestHost.dialogMessage(activity));

        // inRange delivers the advertisement synchronously to every active scan whose filters
        // match. The running scan sees it without any looper time passing.
        chosen.inRange();
        TestHost.tap(activity.findViewById(R.id.button_measurement));
        // This is the first activity started, because the earlier press only showed a dialog.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeasurementActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(chosen.serial(), next.getStringExtra("serial_number"));
        assertEquals(chosen.address(), next.getStringExtra("mac_address"));
    }
}
