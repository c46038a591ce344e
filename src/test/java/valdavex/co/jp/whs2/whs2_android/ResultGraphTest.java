/*
 * Exercises the graph and map tabs of the result screen, using sessions written straight into the
 * database through save. One test reaches the graph screen by following the intents started from
 * MainActivity and the results list; the others build it from a stored session in
 * graphOfStoredSession. Chart contents are read from the LineChart data sets inside the fragment
 * in the graph container, and map contents from the GoogleMap handed back by the map fragment. The
 * @Before hook runs AsyncTask work synchronously, and one test swaps that executor for a queue to
 * control when loads finish.
 */
package valdavex.co.jp.whs2.whs2_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import valdavex.co.jp.whs2.whs2_android.activity.MainActivity;
import valdavex.co.jp.whs2.whs2_android.activity.MeasurementResultActivity;
import valdavex.co.jp.whs2.whs2_android.activity.MeasurementResultGraphActivity;
import valdavex.co.jp.whs2.whs2_android.activity.PqrstResultFragment;
import valdavex.co.jp.whs2.whs2_android.activity.RriResultFragment;
import valdavex.co.jp.whs2.whs2_android.database.MeasurementDetailHelper;
import valdavex.co.jp.whs2.whs2_android.database.MeasurementHelper;
import valdavex.co.jp.whs2.whs2_android.device.MeasurementData;
import valdavex.co.jp.whs2.whs2_android.device.SessionRecord;

/** The result graphs and the result map of MeasurementResultGraphActivity. */
@RunWith(RobolectricTestRunner.class)
public class ResultGraphTest {
    private static final long T0 = 1_714_550_400_000L; // 2024-05-01
    private static final long MINUTE = 60_000L;

    @Before
    public void phone() {
        TestHost.phone();
        // AsyncTasks run their background part at once; their results still wait for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Puts the same value in both the RR interval and the ECG field, so one helper serves RRI and
     * PQRST sessions. A latitude and longitude of 0 marks a detail without a position fix, as the
     * map test uses it.
     */
    private static MeasurementData detail(String serial, int mode, long at, int value, double lat, double lng) {
        MeasurementData d = new MeasurementData();
        d.setDeviceSerialNumber(serial);
        d.setOperationMode(mode);
        d.setReceivedAt(new Date(at));
        d.setRrInterval(value);
        d.setEcg(value);
        d.setBodySurfaceTemperature(36.5);
        d.setLatitude(lat);
        d.setLongitude(lng);
        return d;
    }

    /** Saves the session as the measurement screen does: details, then the session row. */
    private static SessionRecord save(String serial, int mode, long start, long stop, MeasurementData... details) {
        // The varargs are copied into an ArrayList for insertDetails. With no details given the
        // list is empty and only the session row carries data, which
        // aSessionWithoutDetailsShowsAnEmptyMap relies on.
        MeasurementDetailHelper.insertDetails(TestHost.app(), new ArrayList<>(Arrays.asList(details)));
        SessionRecord session = new SessionRecord();
        session.setDeviceSerialNumber(serial);
        session.setMode(mode);
        session.setStart(new Date(start));
        session.setStop(new Date(stop));
        session.setUpdatedAt(session.getStop());
        MeasurementHelper.saveMeasurement(TestHost.app(), session);
        return session;
    }

    /** The activity this one started, built from the intent it was given. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the intent the previous screen started, checks that it targets the expected class,
        // and builds that class from it, so extras reach the new activity as a real start would
        // pass them.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestHost.later(100);
        return activity;
    }

    private static ILineDataSet line(Fragment fragment, int chartId, int set) {
        return ((LineChart) fragment.getView().findViewById(chartId)).getLineData().getDataSetByIndex(set);
    }

    @Test
    public void graphsChartTheFirstThirtyMinutes() {
        String rriSerial = "9400000004", pqrstSerial = "9500000005";
        // The RRI session spans 45 minutes, with details at 0, 10, 20 and 40 minutes. Only the
        // first three fall within the first 30 minutes.
        save(rriSerial, 1, T0, T0 + 45 * MINUTE,
                detail(rriSerial, 1, T0, 800, 0, 0), detail(rriSerial, 1, T0 + 10 * MINUTE, 820, 0, 0),
                detail(rriSerial, 1, T0 + 20 * MINUTE, 840, 0, 0), detail(rriSerial, 1, T0 + 40 * MINUTE, 860, 0, 0));
        // The PQRST session starts an hour later, which makes it the newest session and so the row
        // selected when the results screen opens.
        save(pqrstSerial, 3, T0 + 60 * MINUTE, T0 + 61 * MINUTE,
                detail(pqrstSerial, 3, T0 + 60 * MINUTE + 1000, 2000, 0, 0),
                detail(pqrstSerial, 3, T0 + 60 * MINUTE + 1050, 2010, 0, 0),
                detail(pqrstSerial, 3, T0 + 60 * MINUTE + 1100, 2020, 0, 0));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.tap(main.findViewById(R.id.button_measurement_result));
        MeasurementResultActivity results = next(main, MeasurementResultActivity.class);

        // The newest, a one-minute PQRST session, is selected and opens at once.
        TestHost.tap(results.findViewById(R.id.button_show_graph));
        MeasurementResultGraphActivity pqrst = next(results, MeasurementResultGraphActivity.class);
        Fragment pqrstGraph = pqrst.getFragmentManager().findFragmentById(R.id.linear_layout_graph_container);
        assertTrue(pqrstGraph instanceof PqrstResultFragment);
        ILineDataSet ecg = line(pqrstGraph, R.id.line_chart_pqrst, 0);
        assertEquals(3, ecg.getEntryCount());
        // The asserted x values are half the offset in seconds from the session start: 1000 ms
        // gives 0.5 and 1100 ms gives 0.55.
        assertEquals(0.5f, ecg.getEntryForIndex(0).getX(), 1e-6f);
        assertEquals(0.55f, ecg.getEntryForIndex(2).getX(), 1e-6f);
        assertEquals(2020f, ecg.getEntryForIndex(2).getY(), 0f);

        // The 45-minute RRI session asks first, then shows its first 30 minutes.
        TestHost.tap(TestHost.withText(results.findViewById(R.id.list_view_result), rriSerial));
        TestHost.tap(results.findViewById(R.id.button_show_graph));
        // A session longer than 30 minutes raises the graphDisplay question before the graph
        // opens. The display answer is found by its label.
        assertEquals(results.getString(R.string.graphDisplay), TestHost.dialogMessage(results));
        TestHost.tap(TestHost.withText(TestHost.dialog(results).getDialog().getWindow().getDecorView(),
                results.getString(R.string.display)));
        MeasurementResultGraphActivity rri = next(results, MeasurementResultGraphActivity.class);
        Fragment rriGraph = rri.getFragmentManager().findFragmentById(R.id.linear_layout_graph_container);
        assertTrue(rriGraph instanceof RriResultFragment);
        ILineDataSet rr = line(rriGraph, R.id.line_chart_rri, 0);
        assertEquals(3, rr.getEntryCount());
        // The third point, 20 minutes in, sits at x = 1200, the offset in seconds, with its RR
        // value of 840. The 40-minute detail is left out.
        assertEquals(1200f, rr.getEntryForIndex(2).getX(), 0f);
        assertEquals(840f, rr.getEntryForIndex(2).getY(), 0f);
        // The temperature chart has one point per detail in the same window, so it also counts
        // three.
        assertEquals(3, line(rriGraph, R.id.line_chart_temperature, 0).getEntryCount());
    }

    @Test
    public void mapMarksStartAndEndOfTheFirstThirtyMinutes() {
        String serial = "9600000006";
        // The details have fixes at 0, 20, 29 and 40 minutes and none at 10. Within 30 minutes,
        // the first fix is at 0 and the last at 29.
        save(serial, 2, T0, T0 + 45 * MINUTE,
                detail(serial, 2, T0, 800, 35.60, 139.70),
                detail(serial, 2, T0 + 10 * MINUTE, 800, 0, 0), // no fix yet
                detail(serial, 2, T0 + 20 * MINUTE, 800, 35.61, 139.71),
                detail(serial, 2, T0 + 29 * MINUTE, 800, 35.62, 139.72),
                detail(serial, 2, T0 + 40 * MINUTE, 800, 35.70, 139.80));
        MeasurementResultGraphActivity activity = graphOfStoredSession();
        GoogleMap[] map = showMap(activity);

        // There are two markers: the start at the 0-minute fix and the end at the 29-minute fix.
        // The 40-minute fix lies past the cut-off and is not marked.
        assertEquals(2, map[0].markers.size());
        assertLatLng(35.60, 139.70, map[0].markers.get(0).position);
        assertEquals(activity.getString(R.string.map_start), map[0].markers.get(0).title);
        assertLatLng(35.62, 139.72, map[0].markers.get(1).position);
        assertEquals(activity.getString(R.string.map_end), map[0].markers.get(1).title);
        // One route of two points is expected, ending at the end marker's position, and the camera
        // is centred on the start.
        assertEquals(1, map[0].routes.size());
        assertEquals(2, map[0].routes.get(0).points.size());
        assertLatLng(35.62, 139.72, map[0].routes.get(0).points.get(1));
        assertLatLng(35.60, 139.70, map[0].cameraPosition.target);
    }

    /** As MeasurementResultActivity.openGraph starts it, with the session read from the database. */
    private static MeasurementResultGraphActivity graphOfStoredSession() {
        // The session is read back from the database rather than reused from save, so the extra
        // carries the stored form of the record.
        SessionRecord stored = MeasurementHelper.getMeasurements(TestHost.app()).get(0);
        Intent intent = new Intent(TestHost.app(), MeasurementResultGraphActivity.class).putExtra("measurement", stored);
        MeasurementResultGraphActivity activity = Robolectric.buildActivity(MeasurementResultGraphActivity.class, intent).setup().get();
        TestHost.later(100);
        return activity;
    }

    private static GoogleMap[] showMap(MeasurementResultGraphActivity activity) {
        TestHost.tap(activity.findViewById(R.id.text_view_map));
        TestHost.later(100);
        Fragment mapTab = activity.getFragmentManager().findFragmentById(R.id.linear_layout_map_container);
        // The map is a SupportMapFragment nested in the map tab's own child fragment manager, not
        // in the activity's.
        SupportMapFragment mapView = (SupportMapFragment) mapTab.getChildFragmentManager().findFragmentById(R.id.fragment_map);
        GoogleMap[] map = new GoogleMap[1];
        // A one-element array holds the map because a lambda cannot assign to a captured local
        // variable. map[0] is filled only if the callback has run by the time the test reads it.
        mapView.getMapAsync(m -> map[0] = m);
        return map;
    }

    @Test
    public void aSessionWithoutDetailsShowsAnEmptyMap() {
        save("9700000007", 2, T0, T0 + 10 * MINUTE);
        GoogleMap[] map = showMap(graphOfStoredSession());
        assertTrue(map[0].markers.isEmpty());
        // With no details there is no fix to centre on, so the camera target is a fixed default
        // position.
        assertLatLng(37.720235, 137.840332, map[0].cameraPosition.target);
    }

    /** A tab left before its load ends draws nothing; the tab shown last draws its data. */
    @Test
    public void switchingTabsWhileTheyLoadIsQuiet() {
        String serial = "9800000008";
        save(serial, 3, T0, T0 + MINUTE, detail(serial, 3, T0 + 1000, 2000, 35.60, 139.70));
        List<Runnable> background = new ArrayList<>();
        // Replaces the synchronous executor from @Before. Each AsyncTask's background part is now
        // queued here and runs only when the test takes it out.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        MeasurementResultGraphActivity activity = graphOfStoredSession();
        View mapTab = activity.findViewById(R.id.text_view_map);
        View graphTab = activity.findViewById(R.id.text_view_graph);

        // The graph's load runs after the map has replaced it.
        TestHost.tap(mapTab);
        background.remove(0).run();
        // The map's load ends, and its result arrives after the graph is back.
        TestHost.later(600);
        background.remove(0).run();
        graphTab.performClick();
        TestHost.later(100);
        // Another map's load runs after the graph is back.
        TestHost.tap(mapTab);
        TestHost.tap(graphTab);
        // Index 1 runs a load queued later ahead of an earlier one that is still waiting, so the
        // loads finish out of order.
        background.remove(1).run();

        // Drains whatever is still queued, so every pending load has run before the final check.
        while (!background.isEmpty()) {
            background.remove(0).run();
        }
        TestHost.later(100);
        Fragment graph = activity.getFragmentManager().findFragmentById(R.id.linear_layout_graph_container);
        // The session holds one detail, so the graph shown last must hold exactly one point
        // despite the stale loads.
        assertEquals(1, line(graph, R.id.line_chart_pqrst, 0).getEntryCount());
    }

    private static void assertLatLng(double lat, double lng, LatLng actual) {
        assertEquals(lat, actual.latitude, 1e-9);
        assertEquals(lng, actual.longitude, 1e-9);
    }
}
