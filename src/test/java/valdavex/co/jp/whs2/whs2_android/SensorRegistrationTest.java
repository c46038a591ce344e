package valdavex.co.jp.whs2.whs2_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import valdavex.co.jp.whs2.whs2_android.activity.ReferenceActivity;
import valdavex.co.jp.whs2.whs2_android.database.DeviceHelper;
import valdavex.co.jp.whs2.whs2_android.device.DeviceInfo;

/** ReferenceActivity, started by intent, lists the scanned sensors and registers the picked one. */
@RunWith(RobolectricTestRunner.class)
public class SensorRegistrationTest {

    @Test
    public void registersThePickedSensorWithTheSerialItAnswers() {
        TestHost.phone();
        StandInSensor other = new StandInSensor("00:11:22:33:44:31", "3100000001", StandInSensor.RRI_AVERAGE, 3).inRange();
        StandInSensor picked = new StandInSensor("00:11:22:33:44:32", "3200000002", StandInSensor.PQRST, 2).inRange();

        ReferenceActivity activity = Robolectric.buildActivity(ReferenceActivity.class).setup().get();
        TestHost.later(100);

        // Both advertisements are listed, each by its name and address.
        ListView list = activity.findViewById(R.id.list_view_main);
        assertEquals(2, list.getAdapter().getCount());
        // The test does not fix the adapter's row order. With exactly two rows, if row 0 does not
        // end with the picked address, the picked sensor is row 1.
        int row = list.getAdapter().getItem(0).toString().endsWith(picked.address()) ? 0 : 1;
        // The row text is the advertised name, which is "WHS-2_" plus the serial, then the
        // address. Here that gives "WHS-2_3200000002\n00:11:22:33:44:32".
        assertEquals(picked.name() + "\n" + picked.address(), list.getAdapter().getItem(row).toString());

        list.performItemClick(null, row, row);
        TestHost.tap(activity.findViewById(R.id.button_registration));
        TestHost.later(10_000);

        // Connected, asked AA, F7, ZZ, SS, stored the answered serial, dropped the link, closed.
        assertEquals(Arrays.asList("AA", "F7", "ZZ", "SS"), picked.commands());
        // Nothing was written to the unpicked sensor, so the activity never opened a link to it.
        assertTrue(other.commands().isEmpty());
        List<DeviceInfo> devices = DeviceHelper.loadDevices(activity);
        assertEquals(1, devices.size());
        assertEquals(picked.serial(), devices.get(0).getSerialNumber());
        // The stored device's uuid field holds the MAC address, not a service UUID.
        assertEquals(picked.address(), devices.get(0).getUuid());
        assertEquals(picked.serial(), activity.getSharedPreferences("ud_previous_serial_number", Context.MODE_PRIVATE)
                .getString("serial_number", null));
        assertFalse(picked.connected());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCoveredScreenKeepsListeningAndAQuickLeaveNeedsNoService() {
        TestHost.phone();
        // A window over the screen pauses it twice without stopping it.
        ActivityController<ReferenceActivity> screen = Robolectric.buildActivity(ReferenceActivity.class).setup();
        // Each resume follows a pause without a stop, as when a dialog or window covers the
        // screen.
        screen.pause().resume().pause().resume();
        assertEquals(1, TestHost.gattReceivers());
        screen.pause().stop().destroy();

        // Back is pressed before the Bluetooth service has connected.
        Robolectric.buildActivity(ReferenceActivity.class).create().start().resume().pause().stop().destroy();
    }
}
