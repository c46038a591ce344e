/*
 * Tests the results screen against sessions written through the database helpers. The screen is
 * reached from MainActivity's results button and built from the started intent. session() stores
 * one detail per RR value with fixed sensor readings, so the CSV tests can compare whole files
 * line by line through exportedLines. The @Before hook grants both storage permissions, creates
 * the Android folder that exportedLines reads from, and runs AsyncTask work synchronously; the
 * permission test then takes one permission away. Dialog refusals are checked by tapping a button
 * and comparing the message shown.
 */
package valdavex.co.jp.whs2.whs2_android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import valdavex.co.jp.whs2.whs2_android.activity.MainActivity;
import valdavex.co.jp.whs2.whs2_android.activity.MeasurementResultActivity;
import valdavex.co.jp.whs2.whs2_android.database.MeasurementDetailHelper;
import valdavex.co.jp.whs2.whs2_android.database.MeasurementHelper;
import valdavex.co.jp.whs2.whs2_android.device.MeasurementData;
import valdavex.co.jp.whs2.whs2_android.device.SessionRecord;
import valdavex.co.jp.whs2.whs2_android.view.CustomViewPager;

/** Browsing, commenting on and removing results, CSV export, and the results screen's error dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
    /**
     * The 250 ms past the second makes the .SSS part of each CSV time nonzero, so a dropped
     * millisecond field would show.
     */
    private static final long T0 = 1_714_550_400_250L; // 2024-05-01, a quarter second past
    private static final long HOUR = 3_600_000L;

    @Before
    public void phone() {
        TestHost.phone();
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The phone's shared storage has its Android folder.
        new File(Environment.getExternalStorageDirectory(), "Android").mkdirs();
        // AsyncTasks run their background part at once; their results still wait for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A session saved as the measurement screen saves it, with one detail row per RR interval, 10 s apart. */
    static SessionRecord session(String serial, int mode, long start, int... rri) {
        ArrayList<MeasurementData> details = new ArrayList<>();
        for (int k = 0; k < rri.length; k++) {
            MeasurementData d = new MeasurementData();
            d.setDeviceSerialNumber(serial);
            d.setOperationMode(mode);
            d.setReceivedAt(new Date(start + k * 10_000L));
            d.setRrInterval(rri[k]);
            // The ECG value is the RR value plus 1000, so a PQRST export of RR 700 shows 1700.
            d.setEcg(rri[k] + 1000);
            d.setBodySurfaceTemperature(36.5);
            // Plus and minus axes get distinct values, and minus Y is left unset, so each CSV
            // column shows which field it was taken from.
            d.setAccelerationPlusX(0.25);
            d.setAccelerationMinusX(-0.5);
            d.setAccelerationPlusY(0.125);
            d.setAccelerationPlusZ(1);
            d.setAccelerationMinusZ(-1);
            d.setAverageHeartRate(75);
            d.setHighFrequency(300);
            d.setLowFrequency(600);
            d.setLatitude(35.6);
            d.setLongitude(139.7);
            details.add(d);
        }
        MeasurementDetailHelper.insertDetails(TestHost.app(), details);
        SessionRecord session = new SessionRecord();
        session.setDeviceSerialNumber(serial);
        session.setMode(mode);
        session.setStart(new Date(start));
        // Each session is a minute long, whatever the number of details.
        session.setStop(new Date(start + 60_000));
        session.setUpdatedAt(session.getStop());
        MeasurementHelper.saveMeasurement(TestHost.app(), session);
        return session;
    }

    /** MainActivity's results button opens the results screen. */
    static MeasurementResultActivity results() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.tap(main.findViewById(R.id.button_measurement_result));
        // The tap only starts an intent. The results activity is built from that intent here, so
        // its extras arrive as a real start would pass them.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MeasurementResultActivity.class.getName(), intent.getComponent().getClassName());
        MeasurementResultActivity activity = Robolectric.buildActivity(MeasurementResultActivity.class, intent).setup().get();
        TestHost.later(100);
        return activity;
    }

    private static List<String> exportedLines(SessionRecord s) throws Exception {
        // The file name joins serial, mode and start time, for example 9100000001_1_ followed by
        // the start as yyyyMMddHHmmss and .csv, under the Android folder of shared storage.
        String name = s.getDeviceSerialNumber() + "_" + s.getMode() + "_"
                + new SimpleDateFormat("yyyyMMddHHmmss").format(s.getStart()) + ".csv";
        return Files.readAllLines(new File(Environment.getExternalStorageDirectory() + "/Android", name).toPath());
    }

    private static String time(long t) {
        // Uses the same pattern as the CSV time column, down to milliseconds.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date(t));
    }

    @Test
    public void listsNewestFirstEditsACommentAndRemovesASession() {
        SessionRecord older = session("9100000001", 1, T0, 800, 810);
        SessionRecord newer = session("9200000002", 2, T0 + HOUR, 900, 910);
        MeasurementResultActivity activity = results();
        ListView list = activity.findViewById(R.id.list_view_result);
        // The session that starts an hour later is listed first.
        assertEquals(newer.getDeviceSerialNumber(), ((SessionRecord) list.getAdapter().getItem(0)).getDeviceSerialNumber());
        assertEquals(older.getDeviceSerialNumber(), ((SessionRecord) list.getAdapter().getItem(1)).getDeviceSerialNumber());

        // The newest session starts out selected: its comment is edited and saved.
        TestHost.tap(activity.findViewById(R.id.button_edit_comment));
        // The comment dialog opens for the preselected row without any row having been tapped.
        Dialog dialog = TestHost.dialog(activity).getDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_dialog)).setText("after lunch");
        TestHost.tap(TestHost.withText(dialog.getWindow().getDecorView(), activity.getString(R.string.save)));
        assertEquals("after lunch", MeasurementHelper.getMeasurements(activity).get(0).getComment());

        // The older one is swiped and removed, with its details.
        CustomViewPager row = MainRemoveAndRecoverTest.rowOf(list, older.getDeviceSerialNumber());
        MainRemoveAndRecoverTest.swipeLeft(row);
        TestHost.later(600);
        row.findViewById(R.id.list_item_measurement_swipe_button_remove).performClick();
        // While the reload's result waits, the list's adapter still holds the rows on screen
        // (ListView throws on its next layout when the two differ).
        assertEquals(list.getCount(), list.getAdapter().getCount());
        TestHost.later(100);

        List<SessionRecord> left = MeasurementHelper.getMeasurements(activity);
        assertEquals(1, left.size());
        assertEquals(newer.getDeviceSerialNumber(), left.get(0).getDeviceSerialNumber());
        assertEquals("after lunch", left.get(0).getComment());
        // The removed session's details are gone, while the newer session keeps both of its two.
        assertEquals(0, MeasurementDetailHelper.countDetails(activity, older, older.getStop()));
        assertEquals(2, MeasurementDetailHelper.countDetails(activity, newer, newer.getStop()));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void exportWritesTheSelectedSessionAsCsv() throws Exception {
        SessionRecord average = session("9100000001", 1, T0, 800, 810);
        session("9200000002", 2, T0 + HOUR, 900);
        MeasurementResultActivity activity = results();
        TestHost.tap(TestHost.withText(activity.findViewById(R.id.list_view_result), average.getDeviceSerialNumber()));
        TestHost.tap(activity.findViewById(R.id.button_export_csv));
        TestHost.later(100);

        // TempID is the session start, formatted as in the file name.
        String tempId = new SimpleDateFormat("yyyyMMddHHmmss").format(average.getStart());
        // In the average layout, Acc X holds the minus-X value -0.5, Acc Y the plus-Y value 0.125
        // and Acc Z the minus-Z value -1. Temperature has four decimals, and acceleration and
        // position have five.
        assertEquals(Arrays.asList("S/N,9100000001", "TempID," + tempId, "RRI", "acc_mode,average",
                "time,RRI,temperature,Acc X,Acc Y,Acc Z,HR,HF,LF,longitude,latitude",
                time(T0) + ",800,36.5000,-0.50000,0.12500,-1.00000,75.0,300.0,600.0,139.70000,35.60000",
                time(T0 + 10_000) + ",810,36.5000,-0.50000,0.12500,-1.00000,75.0,300.0,600.0,139.70000,35.60000"),
                exportedLines(average));
    }

    /** From Android O on, storage permissions are granted one by one: the missing one is asked for. */
    @Test
    public void exportAsksForTheMissingStoragePermission() throws Exception {
        // Only READ_EXTERNAL_STORAGE is denied. WRITE stays granted from @Before, so the request
        // names just the one permission.
        shadowOf(TestHost.app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SessionRecord session = session("9100000001", 1, T0, 800);
        MeasurementResultActivity activity = results();
        TestHost.tap(activity.findViewById(R.id.button_export_csv));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);

        // An interrupted request has no result: it counts as refused.
        activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        TestHost.later(100);
        assertEquals(activity.getString(R.string.MS_S_012), TestHost.dialogMessage(activity));

        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        TestHost.later(100);
        // Six lines: the serial, TempID, kind, acc_mode and column header lines, plus one row for
        // the single RR value.
        assertEquals(6, exportedLines(session).size());
    }

    /** Turning the phone rebuilds the comment dialog from its arguments. */
    @Test
    public void theCommentDialogKeepsItsCancelButtonWhenThePhoneTurns() {
        session("9100000001", 1, T0, 800);
        ActivityController<MeasurementResultActivity> screen = Robolectric.buildActivity(MeasurementResultActivity.class).setup();
        TestHost.tap(screen.get().findViewById(R.id.button_edit_comment));
        // The dialog is found again on the rebuilt activity, and its positive button must still
        // read the cancel label.
        MeasurementResultActivity turned = screen.recreate().get();
        TestHost.later(100);
        assertEquals(turned.getString(R.string.cancel), ((AlertDialog) TestHost.dialog(turned).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    /** Mode 1 is checked in the export job's test; here the peak and PQRST layouts. */
    @Test
    public void peakAndPqrstSessionsHaveTheirOwnCsvLayouts() throws Exception {
        SessionRecord peak = session("9200000002", 2, T0, 900);
        SessionRecord pqrst = session("9300000003", 3, T0 + HOUR, 700);
        MeasurementResultActivity activity = results();
        // Each session is selected by its serial and then exported in turn.
        for (SessionRecord s : new SessionRecord[] {peak, pqrst}) {
            TestHost.tap(TestHost.withText(activity.findViewById(R.id.list_view_result), s.getDeviceSerialNumber()));
            TestHost.tap(activity.findViewById(R.id.button_export_csv));
            TestHost.later(100);
        }

        String peakId = new SimpleDateFormat("yyyyMMddHHmmss").format(peak.getStart());
        // The peak layout has six acceleration columns, plus axes first: X+ 0.25, Y+ 0.125, Z+ 1,
        // X- -0.5, the unset Y- as 0, and Z- -1.
        assertEquals(Arrays.asList("S/N,9200000002", "TempID," + peakId, "RRI", "acc_mode,peak",
                "time,RRI,temperature,Acc X+,Acc Y+,Acc Z+,Acc X-,Acc Y-,Acc Z-,HR,HF,LF,longitude,latitude",
                time(T0) + ",900,36.5000,0.25000,0.12500,1.00000,-0.50000,0.00000,-1.00000,75.0,300.0,600.0,139.70000,35.60000"),
                exportedLines(peak));
        String pqrstId = new SimpleDateFormat("yyyyMMddHHmmss").format(pqrst.getStart());
        // The PQRST layout writes the ECG value 1700 under PQRST and uses the plus-axis readings
        // for X, Y and Z. It has no HR, HF or LF columns.
        assertEquals(Arrays.asList("S/N,9300000003", "TempID," + pqrstId, "PQRST", "acc_mode,average",
                "time,PQRST,temperature,Acc X,Acc Y,Acc Z,longitude,latitude",
                time(T0 + HOUR) + ",1700,36.5000,0.25000,0.12500,1.00000,139.70000,35.60000"),
                exportedLines(pqrst));
    }

    /**
     * Taps a screen button, expects the given message in the dialog, and closes it with the
     * positive button, so the next check starts with no dialog open.
     */
    private static void assertDialog(MeasurementResultActivity activity, int button, int message) {
        TestHost.tap(activity.findViewById(button));
        assertEquals(activity.getString(message), TestHost.dialogMessage(activity));
        TestHost.tapDialogButton(activity, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void anEmptyListRefusesEveryButton() {
        MeasurementResultActivity activity = results();
        // With no sessions stored, each of the three buttons gives MS_S_010.
        assertDialog(activity, R.id.button_edit_comment, R.string.MS_S_010);
        assertDialog(activity, R.id.button_show_graph, R.string.MS_S_010);
        assertDialog(activity, R.id.button_export_csv, R.string.MS_S_010);
    }

    @Test
    public void aSessionWithoutDetailsOrNoSelectionIsRefused() {
        session("9100000001", 1, T0, 800);
        // Passing no RR values stores a session row with no details.
        session("9200000002", 2, T0 + HOUR); // selected first; nothing was recorded
        MeasurementResultActivity activity = results();
        // The detail-less session is the newest, so it is selected, and both the graph and the
        // export are refused with MS_S_030. The comment button is not checked here.
        assertDialog(activity, R.id.button_show_graph, R.string.MS_S_030);
        assertDialog(activity, R.id.button_export_csv, R.string.MS_S_030);

        // Swiping a row clears the selection.
        MainRemoveAndRecoverTest.swipeLeft(MainRemoveAndRecoverTest.rowOf(
                activity.findViewById(R.id.list_view_result), "9100000001"));
        // After the swipe nothing is selected, so all three buttons, the comment button included,
        // give MS_S_028.
        assertDialog(activity, R.id.button_edit_comment, R.string.MS_S_028);
        assertDialog(activity, R.id.button_show_graph, R.string.MS_S_028);
        assertDialog(activity, R.id.button_export_csv, R.string.MS_S_028);
    }
}
