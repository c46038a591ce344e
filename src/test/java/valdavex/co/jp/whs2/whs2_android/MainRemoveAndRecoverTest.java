/*
 * Drives MainActivity through two flows on stored data. The first swipes a sensor row open and
 * taps its remove button. The second answers the dialog raised at launch when unsaved temporary
 * records are left over. The static helpers rowOf, swipeLeft and tapDialogText are also used by
 * ResultsTest, which swipes its own list rows the same way. Each test stores its data first, then
 * builds the activity, then checks the database, the list adapter and shared preferences.
 */
package valdavex.co.jp.whs2.whs2_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import valdavex.co.jp.whs2.whs2_android.activity.MainActivity;
import valdavex.co.jp.whs2.whs2_android.database.DetailTmpHelper;
import valdavex.co.jp.whs2.whs2_android.database.DeviceHelper;
import valdavex.co.jp.whs2.whs2_android.database.MeasurementDetailHelper;
import valdavex.co.jp.whs2.whs2_android.database.MeasurementHelper;
import valdavex.co.jp.whs2.whs2_android.device.DeviceInfo;
import valdavex.co.jp.whs2.whs2_android.device.MeasurementRecord;
import valdavex.co.jp.whs2.whs2_android.device.SessionRecord;
import valdavex.co.jp.whs2.whs2_android.view.CustomViewPager;

/** Removing a registered sensor and recovering an unsaved measurement on MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainRemoveAndRecoverTest {
    /**
     * The records in leftOver are spaced from this instant, so the saved session's start and stop
     * can be compared with exact Date values.
     */
    private static final long T0 = 1_714_550_400_250L; // 2024-05-01, a quarter second past

    /** The row's pager: the ancestor of the view showing this text. */
    static CustomViewPager rowOf(View root, String text) {
        View view = TestHost.withText(root, text);
        // Climbs from the matching view through its parents. The text must sit inside a
        // CustomViewPager, or the climb leaves the view tree before the loop ends.
        while (!(view instanceof CustomViewPager)) {
            view = (View) view.getParent();
        }
        return (CustomViewPager) view;
    }

    /** A finger drags the row leftwards by 60dp and lifts. */
    static void swipeLeft(View pager) {
        float dp = pager.getResources().getDisplayMetrics().density;
        // Positions are in pixels. With density 2 and a 720px row, the finger lands at 720 - 20 =
        // 700px and ends 120px further left, at 580px.
        float x = pager.getWidth() - 10 * dp;
        float y = pager.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        float[] path = {0, 10 * dp, 40 * dp, 60 * dp};
        // The loop runs once more than path has entries. With four offsets it sends DOWN at 0,
        // MOVE at 10, 40 and 60dp, and UP at index 4, which reuses the last offset through
        // Math.min. Each event is stamped 20ms after the previous one.
        for (int i = 0; i <= path.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == path.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + 20L * i, action, x - path[Math.min(i, path.length - 1)], y, 0);
            pager.dispatchTouchEvent(event);
            event.recycle();
        }
        TestHost.later(100);
    }

    @Test
    public void swipeAndRemoveDeletesTheSensorAndForgetsIt() {
        TestHost.phone();
        StandInSensor kept = new StandInSensor("00:11:22:33:44:21", "2100000001", StandInSensor.RRI_AVERAGE, 3);
        StandInSensor removed = new StandInSensor("00:11:22:33:44:22", "2200000002", StandInSensor.PQRST, 3);
        TestHost.register(kept);
        TestHost.register(removed);
        // The sensor to remove is the one remembered from the last run.
        TestHost.app().getSharedPreferences("ud_previous_serial_number", Context.MODE_PRIVATE).edit()
                .putString("serial_number", removed.serial()).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.later(100);
        ListView list = activity.findViewById(R.id.list_view_main);
        CustomViewPager row = rowOf(list, removed.serial());
        swipeLeft(row);
        // A tap beside the button closes the row, and it opens again on the next swipe.
        TestHost.tap((View) row.findViewById(R.id.button_remove).getParent());
        // Tapping the button's parent, not the button itself, must scroll the row back to 0
        // without removing anything.
        assertEquals(0, row.getScrollX());
        swipeLeft(row);
        assertTrue(row.getScrollX() > 0);
        TestHost.tap(row.findViewById(R.id.button_remove));

        List<DeviceInfo> devices = DeviceHelper.loadDevices(activity);
        assertEquals(1, devices.size());
        assertEquals(kept.serial(), devices.get(0).getSerialNumber());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(kept.serial(), list.getAdapter().getItem(0).toString());
        // Removing the remembered sensor leaves the preference as an empty string. The key is not
        // dropped, which the null default here would reveal.
        assertEquals("", activity.getSharedPreferences("ud_previous_serial_number", Context.MODE_PRIVATE)
                .getString("serial_number", null));
    }

    /** Four 10-second records of an RRI measurement that was never saved, stored out of order. */
    private static void leftOver() {
        ArrayList<MeasurementRecord> records = new ArrayList<>();
        // The order 2, 0, 3, 1 stores the records out of time order: RR values 802, 800, 803, 801
        // at T0 plus 20, 0, 30 and 10 seconds.
        for (int k : new int[] {2, 0, 3, 1}) {
            MeasurementRecord r = new MeasurementRecord();
            r.setDeviceSerialNumber("8100000001");
            r.setOperationMode(StandInSensor.RRI_PEAK);
            r.setRrInterval(800 + k);
            r.setReceivedAt(new Date(T0 + k * 10_000L));
            records.add(r);
        }
        DetailTmpHelper.insertDetails(TestHost.app(), records);
    }

    /**
     * Launches MainActivity with the leftover records already stored. It expects the last-save
     * confirmation as the first dialog and answers it with the button whose label is given.
     */
    private static MainActivity answer(String button) {
        TestHost.phone();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.later(100);
        assertEquals(activity.getString(R.string.last_save_confirmation), TestHost.dialogMessage(activity));
        tapDialogText(activity, button);
        return activity;
    }

    static void tapDialogText(Activity activity, String text) {
        // The answer buttons are looked up by their label among the dialog's views, not by a
        // DialogInterface button constant.
        TestHost.tap(TestHost.withText(TestHost.dialog(activity).getDialog().getWindow().getDecorView(), text));
    }

    @Test
    public void yesSavesTheLeftOverRecordsAsASession() {
        leftOver();
        MainActivity activity = answer(TestHost.app().getString(R.string.yes));

        List<SessionRecord> sessions = MeasurementHelper.getMeasurements(activity);
        assertEquals(1, sessions.size());
        SessionRecord session = sessions.get(0);
        assertEquals("8100000001", session.getDeviceSerialNumber());
        assertEquals(StandInSensor.RRI_PEAK, session.getMode());
        assertEquals(new Date(T0), session.getStart());
        // Start and stop come from the earliest and the latest record, T0 and T0 + 30 s, even
        // though the records were stored out of order.
        assertEquals(new Date(T0 + 30_000), session.getStop());
        assertEquals(0, DetailTmpHelper.countDetails(activity));
        assertEquals(4, MeasurementDetailHelper.loadDetails(activity, session, session.getStart()).size());
        // The detail loaded at the stop time holds 803, the RR value of the record with k = 3.
        assertEquals(803, MeasurementDetailHelper.loadDetails(activity, session, session.getStop()).get(0).getRrInterval(), 0);
    }

    @Test
    public void noDropsTheLeftOverRecords() {
        leftOver();
        MainActivity activity = answer(TestHost.app().getString(R.string.no));

        assertEquals(0, DetailTmpHelper.countDetails(activity));
        assertEquals(0, MeasurementHelper.getMeasurements(activity).size());
        // This bare session, from T0 to a minute later, serves only as a query window, so any
        // detail copied for this serial would be counted.
        SessionRecord window = new SessionRecord();
        window.setDeviceSerialNumber("8100000001");
        window.setStart(new Date(T0));
        assertEquals(0, MeasurementDetailHelper.countDetails(activity, window, new Date(T0 + 60_000)));
    }
}
