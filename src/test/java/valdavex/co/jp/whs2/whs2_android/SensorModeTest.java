package valdavex.co.jp.whs2.whs2_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import valdavex.co.jp.whs2.whs2_android.activity.CardiacCycleModeActivity;
import valdavex.co.jp.whs2.whs2_android.activity.MeasurementModeActivity;
import valdavex.co.jp.whs2.whs2_android.view.HighlightListAdapter;
import valdavex.co.jp.whs2.whs2_android.view.dialog.MeasurementModeDialogFragment;

/** MeasurementModeActivity, started by intent for a seen sensor, reads its mode and sets another. */
@RunWith(RobolectricTestRunner.class)
public class SensorModeTest {

    @Test
    public void showsTheSensorsModeAndSetsAnother() {
        TestHost.phone();
        StandInSensor sensor = new StandInSensor("00:11:22:33:44:51", "5100000001", StandInSensor.PQRST, 3).inRange();
        Intent intent = new Intent(TestHost.app(), MeasurementModeActivity.class)
                .putExtra("serial_number", sensor.serial()).putExtra("mac_address", sensor.address());
        ActivityController<MeasurementModeActivity> screen = Robolectric.buildActivity(MeasurementModeActivity.class, intent).setup();
        MeasurementModeActivity activity = screen.get();
        TestHost.later(5_000);

        // The C2 answer names PQRST: its row (the third) is highlighted.
        ListView modes = activity.findViewById(R.id.list_view_measurement_mode);
        assertEquals(2, ((HighlightListAdapter<?>) modes.getAdapter()).getSelectedPosition());

        // Pick RRI (acceleration peak) and Set.
        modes.performItemClick(null, 1, 1);
        TestHost.tap(activity.findViewById(R.id.button_set_measurement_mode));
        TestHost.later(5_000);

        assertEquals(StandInSensor.RRI_PEAK, sensor.mode());
        assertEquals(Arrays.asList("AA", "C2", "ZZ", "SS", "AA", "C1,21", "ZZ", "SS"), sensor.commands());
        assertTrue(TestHost.dialog(activity) instanceof MeasurementModeDialogFragment);
        assertEquals(activity.getString(R.string.MS_S_004), TestHost.dialogMessage(activity));

        // Yes goes on to the alarm settings of this sensor.
        TestHost.tap(TestHost.withText(TestHost.dialog(activity).getDialog().getWindow().getDecorView(),
                activity.getString(R.string.yes)));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardiacCycleModeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(sensor.serial(), next.getStringExtra("serial_number"));

        // Back from the alarm settings, the screen still hears the sensor once, not twice.
        screen.pause().stop().restart().start().resume();
        assertEquals(1, TestHost.gattReceivers());
    }
}
