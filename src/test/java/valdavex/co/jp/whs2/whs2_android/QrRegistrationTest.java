package valdavex.co.jp.whs2.whs2_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import valdavex.co.jp.whs2.whs2_android.activity.QRReadingActivity;
import valdavex.co.jp.whs2.whs2_android.database.DeviceHelper;
import valdavex.co.jp.whs2.whs2_android.device.DeviceInfo;
import valdavex.co.jp.whs2.whs2_android.view.dialog.SerialNumberDialogFragment;

/** QRReadingActivity, started by its intent, registers the serial read from a QR code. */
@RunWith(RobolectricTestRunner.class)
public class QrRegistrationTest {

    @Test
    public void registersADecodedSerialAndSkipsOtherCodes() {
        StandInSensor known = new StandInSensor("00:11:22:33:44:41", "4100000001", StandInSensor.RRI_AVERAGE, 3);
        TestHost.register(known);
        QRReadingActivity activity = Robolectric.buildActivity(QRReadingActivity.class,
                new Intent(TestHost.app(), QRReadingActivity.class)).setup().get();
        DecoratedBarcodeView camera = activity.findViewById(R.id.qr_view);

        // A code that is no 10-digit serial is passed over; the reader keeps reading.
        assertTrue(camera.decoded("http://127.0.0.1/sensor"));
        assertTrue(camera.decoded("41000000AB"));
        TestHost.later(100);
        assertNull(TestHost.dialog(activity));

        // A serial already registered: OK stores nothing and scanning goes on.
        assertTrue(camera.decoded(known.serial()));
        TestHost.later(100);
        assertTrue(TestHost.dialog(activity) instanceof SerialNumberDialogFragment);
        assertEquals(known.serial(), TestHost.dialogMessage(activity));
        assertFalse(camera.decoded("4300000003")); // the camera pauses while the dialog shows
        TestHost.tapDialogButton(activity, DialogInterface.BUTTON_POSITIVE);
        assertFalse(activity.isFinishing());
        assertEquals(1, DeviceHelper.loadDevices(activity).size());

        // A new serial: OK stores the device, remembers it and closes the screen.
        assertTrue(camera.decoded("4200000002"));
        TestHost.later(100);
        assertEquals("4200000002", TestHost.dialogMessage(activity));
        TestHost.tapDialogButton(activity, DialogInterface.BUTTON_POSITIVE);
        List<DeviceInfo> devices = DeviceHelper.loadDevices(activity);
        assertEquals(2, devices.size());
        assertEquals("4200000002", DeviceHelper.findDeviceBySerial(activity, "4200000002").getSerialNumber());
        assertEquals("4200000002", activity.getSharedPreferences("ud_previous_serial_number", Context.MODE_PRIVATE)
                .getString("serial_number", null));
        assertTrue(activity.isFinishing());
    }
}
