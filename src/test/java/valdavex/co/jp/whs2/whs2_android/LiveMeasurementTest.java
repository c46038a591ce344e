/*
 * Robolectric tests of MeasurementActivity fed by StandInSensor frames. measure starts the screen
 * with the sensor's serial and address, lets the setup finish, and checks that notifications are
 * on. Each test sends beats or ECG frames and advances looper time with TestHost.later. The tests
 * cover the shown values and charts, the 10 s flush into the temporary detail table, and the save
 * flow. They also cover reconnection after a dropped link, LocationService being bound again, and
 * that leaving the screen leaves no scheduled task. phone runs before every test and sets the
 * clocks.
 */
package valdavex.co.jp.whs2.whs2_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import valdavex.co.jp.whs2.whs2_android.activity.LocationService;
import valdavex.co.jp.whs2.whs2_android.activity.MeasurementActivity;
import valdavex.co.jp.whs2.whs2_android.activity.PqrstMeasurementFragment;
import valdavex.co.jp.whs2.whs2_android.activity.RriMeasurementFragment;
import valdavex.co.jp.whs2.whs2_android.database.DetailTmpHelper;
import valdavex.co.jp.whs2.whs2_android.database.MeasurementDetailHelper;
import valdavex.co.jp.whs2.whs2_android.database.MeasurementHelper;
import valdavex.co.jp.whs2.whs2_android.device.MeasurementData;
import valdavex.co.jp.whs2.whs2_android.device.SessionRecord;

/** MeasurementActivity, started by intent for a seen sensor, shows, stores and saves its frames. */
@RunWith(RobolectricTestRunner.class)
public class LiveMeasurementTest {

    @Before
    public void phone() {
        TestHost.phone();
        // The app stamps sessions with new Date() (the wall clock) and frames with
        // System.currentTimeMillis() (Robolectric's looper clock); on a phone both are one clock.
        // The looper clock is set a minute ahead of the wall clock, so no frame predates its session.
        SystemClock.setCurrentTimeMillis(new Date().getTime() + 60_000);
    }

    /** The intent the sensor's measurement screen is started with. */
    private static Intent measuring(StandInSensor sensor) {
        // The screen reads the sensor from the serial_number and mac_address extras.
        return new Intent(TestHost.app(), MeasurementActivity.class)
                .putExtra("serial_number", sensor.serial()).putExtra("mac_address", sensor.address());
    }

    private static MeasurementActivity measure(StandInSensor sensor) {
        MeasurementActivity activity = Robolectric.buildActivity(MeasurementActivity.class, measuring(sensor)).setup().get();
        // Idling lets connection, discovery and the notification setting finish before notifying
        // is checked.
        StandInSensor.idle();
        assertTrue(sensor.notifying());
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each chart is read through the first data set of its line data.
     */
    private static ILineDataSet line(Activity activity, int chartId) {
        return ((LineChart) activity.findViewById(chartId)).getLineData().getDataSetByIndex(0);
    }

    @Test
    public void rriBeatsFillTheScreenAndAreSavedWithTheSession() {
        StandInSensor sensor = new StandInSensor("00:11:22:33:44:71", "7100000001", StandInSensor.RRI_AVERAGE, 3).inRange();
        MeasurementActivity activity = measure(sensor);

        for (int beat = 0; beat < 12; beat++) {
            // Twelve identical beats with an RR interval of 800 ms.
            sensor.sendBeat(800, 36.5, 0.25, -0.5, 1.0);
        }
        // 9_700 ms stays short of the 10 s flush, which is why the temporary table is still empty
        // below.
        TestHost.later(9_700);

        // The first beat starts the clock; the eleven after it are shown.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.linear_layout_container) instanceof RriMeasurementFragment);
        assertEquals("800", text(activity, R.id.text_view_rri_value));
        // 800 ms between beats gives 60000 / 800 = 75 bpm.
        assertEquals("75", text(activity, R.id.text_view_bpm_value));
        assertEquals("36.5", text(activity, R.id.text_view_temperature_value));
        assertEquals("0.25", text(activity, R.id.text_view_x_value));
        // Acceleration is shown with two decimals and temperature with one.
        assertEquals("-0.50", text(activity, R.id.text_view_y_value));
        assertEquals("1.00", text(activity, R.id.text_view_z_value));
        // Twelve beats minus the first give 11 points, and the last, at index 10, is 800.
        assertEquals(11, line(activity, R.id.line_chart_rri).getEntryCount());
        assertEquals(800f, line(activity, R.id.line_chart_rri).getEntryForIndex(10).getY(), 0f);
        assertEquals(0, DetailTmpHelper.countDetails(activity));

        // Every 10 s the records go to measurement_detail_tmp.
        TestHost.later(2_000);
        // Two more seconds take the test past 11.7 s, so the flush has run and holds all 11
        // records.
        assertEquals(11, DetailTmpHelper.countDetails(activity));

        // Stop, comment, Save.
        TestHost.tap(activity.findViewById(R.id.button_measurement_end));
        Dialog dialog = TestHost.dialog(activity).getDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_dialog)).setText("after a walk");
        TestHost.tap(TestHost.withText(dialog.getWindow().getDecorView(), activity.getString(R.string.save)));

        List<SessionRecord> sessions = MeasurementHelper.getMeasurements(activity);
        assertEquals(1, sessions.size());
        SessionRecord session = sessions.get(0);
        assertEquals(sensor.serial(), session.getDeviceSerialNumber());
        assertEquals(StandInSensor.RRI_AVERAGE, session.getMode());
        assertEquals("after a walk", session.getComment());
        // A window that ends an hour after the session's stop time covers every stored detail.
        Date end = new Date(session.getStop().getTime() + 3_600_000);
        assertEquals(11, MeasurementDetailHelper.countDetails(activity, session, end));
        List<MeasurementData> details = MeasurementDetailHelper.loadFirstSession(activity, session, end);
        assertEquals(11, details.size());
        for (MeasurementData detail : details) {
            assertEquals(800, detail.getRrInterval(), 0);
            assertEquals(36.5, detail.getBodySurfaceTemperature(), 0);
            assertEquals(-0.5, detail.getPeakAccelerationY(), 0);
            // Each detail of this RRI_AVERAGE session is stored with operation mode 1.
            assertEquals(1, detail.getOperationMode());
        }
        // Saving empties the temporary table.
        assertEquals(0, DetailTmpHelper.countDetails(activity));
    }

    @Test
    public void pqrstFramesShowThePqrstScreen() {
        StandInSensor sensor = new StandInSensor("00:11:22:33:44:73", "7300000003", StandInSensor.PQRST, 2).inRange();
        MeasurementActivity activity = measure(sensor);

        for (int frame = 0; frame < 5; frame++) {
            // Frame k carries the ECG values 2000+10k and 2005+10k; the shown x, y and z come from
            // the second triple.
            sensor.sendEcg(2000 + frame * 10, new double[] {0.5, 0, -1}, 2005 + frame * 10,
                    new double[] {0.25, 0.5, -1}, 36.5);
        }
        TestHost.later(1_000);

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.linear_layout_container) instanceof PqrstMeasurementFragment);
        assertEquals("0.25", text(activity, R.id.text_view_x_value));
        assertEquals("0.50", text(activity, R.id.text_view_y_value));
        assertEquals("-1.00", text(activity, R.id.text_view_z_value));
        assertEquals("36.5", text(activity, R.id.text_view_temperature_value));
        // Four frames after the first, two ECG samples each.
        ILineDataSet ecg = line(activity, R.id.line_chart_pqrst);
        // The first frame is dropped, and frames 1 to 4 add two points each: 2010, 2015, and so on
        // up to 2045, which makes 8 entries.
        assertEquals(8, ecg.getEntryCount());
        assertEquals(2010f, ecg.getEntryForIndex(0).getY(), 0f);
        assertEquals(2045f, ecg.getEntryForIndex(7).getY(), 0f);

        // The sensor drops the link: the notice shows, the app reconnects, frames flow again.
        sensor.dropLink();
        // Running one task handles just the disconnect, so the notice can be checked before
        // reconnecting.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(activity.getString(R.string.connection_missing), text(activity, R.id.text_view_notice));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_view_notice).getVisibility());
        // 100 ms lets the app reconnect and switch notifications back on, which hides the notice.
        TestHost.later(100);
        assertTrue(sensor.notifying());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.text_view_notice).getVisibility());
        sensor.sendEcg(2100, new double[] {0, 0, 0}, 2105, new double[] {0.75, 0, 0}, 36.5);
        TestHost.later(100);
        assertEquals("0.75", text(activity, R.id.text_view_x_value));
    }

    @Test
    public void lostLinkBindsLocationServiceAgain() {
        StandInSensor sensor = new StandInSensor("00:11:22:33:44:75", "7500000005", StandInSensor.RRI_PEAK, 3).inRange();
        measure(sensor);
        // Two beats, so the measurement has run a while: a link lost at 0 s ends it instead.
        sensor.sendBeat(800, 36.5, 0.25, -0.5, 1.0);
        sensor.sendBeat(800, 36.5, 0.25, -0.5, 1.0);
        TestHost.later(2_000);
        // Clearing the list first means only services started or bound after the drop are counted.
        shadowOf(TestHost.app()).clearStartedServices();

        // Unbinding the shared connection leaves both services without the app: both are bound
        // again (Robolectric lists bound intents with the started ones).
        sensor.dropLink();
        TestHost.later(100);
        assertTrue(sensor.notifying());
        List<String> bound = new ArrayList<>();
        for (Intent intent : shadowOf(TestHost.app()).getAllStartedServices()) {
            bound.add(intent.getComponent().getClassName());
        }
        assertTrue(bound.contains(LocationService.class.getName()));
    }

    @Test
    public void leavingWhileTheLinkIsLostOrBeforeTheServiceConnectsLeavesNothingRunning() {
        StandInSensor sensor = new StandInSensor("00:11:22:33:44:77", "7700000007", StandInSensor.PQRST, 2).inRange();
        ActivityController<MeasurementActivity> screen = Robolectric.buildActivity(MeasurementActivity.class, measuring(sensor)).setup();
        StandInSensor.idle();
        sensor.sendEcg(2000, new double[] {0, 0, 0}, 2005, new double[] {0, 0, 0}, 36.5);
        sensor.sendEcg(2010, new double[] {0, 0, 0}, 2015, new double[] {0, 0, 0}, 36.5);
        TestHost.later(1_000);

        // The link is lost, the progress ticker starts, and the user leaves before it comes back.
        sensor.dropLink();
        // After this one task the link is known to be lost, and the progress ticker has started.
        shadowOf(Looper.getMainLooper()).runOneTask();
        screen.pause().stop().destroy();
        TestHost.later(1_000);
        // A next task time of zero means nothing is left scheduled, so the ticker and any
        // reconnect attempt were stopped.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        // Back is pressed before the Bluetooth service has connected.
        Robolectric.buildActivity(MeasurementActivity.class, measuring(sensor)).create().start().resume().pause().stop().destroy();
    }
}
