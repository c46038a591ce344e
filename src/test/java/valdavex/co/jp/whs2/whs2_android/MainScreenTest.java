/*
 * Stores two devices straight through DeviceHelper, then launches MainActivity with a launcher
 * intent. It checks that the list shows both devices, with the serial ending in 1 first.
 */
package valdavex.co.jp.whs2.whs2_android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valdavex.co.jp.whs2.whs2_android.activity.MainActivity;
import valdavex.co.jp.whs2.whs2_android.database.DeviceHelper;
import valdavex.co.jp.whs2.whs2_android.device.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startShowsRegisteredSensors() {
        for (String serial : new String[] {"1000000001", "1000000002"}) {
            DeviceInfo device = new DeviceInfo();
            device.setSerialNumber(serial);
            // The address takes the serial's tenth character, giving 00:11:22:33:44:01 and
            // 00:11:22:33:44:02.
            device.setUuid("00:11:22:33:44:0" + serial.charAt(9));
            device.setCreatedAt(new Date());
            DeviceHelper.saveDevice(RuntimeEnvironment.getApplication(), device);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume, so the list is filled by
        // the time its adapter is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        ListView list = activity.findViewById(R.id.list_view_main);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1000000001", list.getAdapter().getItem(0).toString());
    }
}
