/*
 * Checks that MainActivity refuses to start a measurement in two states: with no sensor selected,
 * and with a sensor selected but Bluetooth off. Each refusal is read from the dialog that the tap
 * raises. At the end, no other activity may have been started.
 */
package valdavex.co.jp.whs2.whs2_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import valdavex.co.jp.whs2.whs2_android.activity.MainActivity;

/** MainActivity's measurement and mode buttons refuse, with a message, when they cannot start. */
@RunWith(RobolectricTestRunner.class)
public class MainButtonRefusalTest {

    /**
     * Taps each of the two buttons in turn and expects the same message from both. The positive
     * button closes each dialog, so the next tap raises a fresh one.
     */
    private static void assertRefused(MainActivity activity, int message) {
        for (int button : new int[] {R.id.button_measurement, R.id.button_measurement_mode}) {
            TestHost.tap(activity.findViewById(button));
            assertEquals(activity.getString(message), TestHost.dialogMessage(activity));
            TestHost.tapDialogButton(activity, DialogInterface.BUTTON_POSITIVE);
        }
    }

    @Test
    public void refusesWithNothingSelectedOrBluetoothOff() {
        TestHost.phone();
        StandInSensor first = new StandInSensor("00:11:22:33:44:51", "5100000001", StandInSensor.RRI_PEAK, 3).inRange();
        StandInSensor second = new StandInSensor("00:11:22:33:44:52", "5200000002", StandInSensor.PQRST, 3).inRange();
        TestHost.register(first);
        TestHost.register(second);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.later(100);

        // Both sensors are registered and in range, yet neither row has been tapped, so this is
        // the nothing-selected case.
        assertRefused(activity, R.string.MS_S_014);

        // A sensor in range is selected, but Bluetooth has been switched off.
        TestHost.tap(TestHost.withText(activity.findViewById(R.id.list_view_main), second.serial()));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertRefused(activity, R.string.MS_S_022);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
