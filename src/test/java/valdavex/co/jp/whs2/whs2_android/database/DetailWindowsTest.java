/*
 * Seeds measurement_detail with ten rows around a fixed instant T. It checks which rows
 * MeasurementDetailHelper returns, counts or deletes for a session of serial A, mode 1, from T to
 * T + 60 s. It then checks DetailTmpHelper's first and last rows and the move of its rows into
 * measurement_detail. Each seeded row differs from its neighbours in one thing: serial, mode,
 * measurement id, or a few milliseconds at a window's edge. That way each assert pins down one
 * bound of a window, and the helpers below turn rows back into offsets from T.
 */
package valdavex.co.jp.whs2.whs2_android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valdavex.co.jp.whs2.whs2_android.device.MeasurementData;
import valdavex.co.jp.whs2.whs2_android.device.MeasurementRecord;
import valdavex.co.jp.whs2.whs2_android.device.SessionRecord;

/** The time windows of the detail tables' helpers and the move from the temporary table. */
@RunWith(RobolectricTestRunner.class)
public class DetailWindowsTest {
    private static final long T = 1_714_550_400_000L; // 2024-05-01 00:00:00.000 UTC
    private static final long S = 1000;

    private final Context context = RuntimeEnvironment.getApplication();
    /** Serial A, mode 1, from T to T + 60 s. */
    private final SessionRecord session = window("A", T, T + 60 * S);

    /**
     * Fills only serial, mode, start and stop, and every window built here has mode 1.
     */
    private static SessionRecord window(String serial, long start, long stop) {
        SessionRecord s = new SessionRecord();
        s.setDeviceSerialNumber(serial);
        s.setMode(1);
        s.setStart(new Date(start));
        s.setStop(new Date(stop));
        return s;
    }

    /**
     * The RR interval comes from the row's offset, so a loaded or moved row can be matched to its
     * seed; the row at T + 30 s carries 300.
     */
    private static MeasurementData row(String serial, int mode, long id, long at) {
        MeasurementData d = new MeasurementData();
        d.setDeviceSerialNumber(serial);
        d.setOperationMode(mode);
        d.setMeasurementId(id);
        d.setReceivedAt(new Date(at));
        d.setRrInterval((at - T) / 100.0); // tells the rows apart
        return d;
    }

    /**
     * Turns rows of either type into millisecond offsets from T, so expectations read as 30 * S
     * rather than absolute times; a row of any other type fails the cast.
     */
    private static List<Long> times(List<? extends Object> rows) {
        List<Long> times = new ArrayList<>();
        for (Object r : rows) {
            times.add((r instanceof MeasurementData ? ((MeasurementData) r).getReceivedAt()
                    : ((MeasurementRecord) r).getReceivedAt()).getTime() - T);
        }
        return times;
    }

    @Before
    public void seed() {
        // Seeded offsets, all serial A, mode 1, id 0 unless noted: -1 ms (just before the start),
        // 0, 20 s in mode 2, 30 s, 40 s with id 1, 50 s, 60 s (exactly at the stop), 60.5 s and 61
        // s past it, and a serial B row at 30 s.
        MeasurementDetailHelper.insertDetails(context, new ArrayList<>(Arrays.asList(
                row("A", 1, 0, T - 1), row("A", 1, 0, T), row("A", 2, 0, T + 20 * S), row("A", 1, 0, T + 30 * S),
                row("A", 1, 1, T + 40 * S), row("A", 1, 0, T + 50 * S), row("A", 1, 0, T + 60 * S),
                row("A", 1, 0, T + 60 * S + 500), row("A", 1, 0, T + 61 * S), row("B", 1, 0, T + 30 * S))));
    }

    /**
     * The count of 7 is the serial A rows at 0, 20, 30, 40, 50, 60 and 60.5 s. The row at -1 ms
     * lies before the start, the row at exactly 61 s is not counted, and the serial B row is left
     * out.
     */
    @Test
    public void readingWindows() {
        // loadDetails: this serial, any mode or id, from the given time up to the stop exactly.
        assertEquals(Arrays.asList(30 * S, 40 * S, 50 * S, 60 * S),
                times(MeasurementDetailHelper.loadDetails(context, session, new Date(T + 30 * S))));
        // loadFirstSession: from the start to a second after the given time, the first id's leading rows.
        assertEquals(Arrays.asList(0L, 20 * S, 30 * S),
                times(MeasurementDetailHelper.loadFirstSession(context, session, new Date(T + 60 * S))));
        // Given 60 s, the result stops at 30 s because the next row carries id 1. Given 20 s, the
        // window ends at 21 s, so only the rows at 0 and 20 s fall in; the -1 ms row is outside
        // because the window begins at the session start.
        assertEquals(Arrays.asList(0L, 20 * S),
                times(MeasurementDetailHelper.loadFirstSession(context, session, new Date(T + 20 * S))));
        // countDetails: the same window as loadFirstSession, every id.
        assertEquals(7, MeasurementDetailHelper.countDetails(context, session, new Date(T + 60 * S)));
    }

    @Test
    public void deletingTakesTheSessionsSerialAndModeUpToASecondAfterItsStop() {
        // Six serial A mode 1 rows go: 0, 30, 40, 50, 60 and 60.5 s. The row before the start, the
        // mode 2 row at 20 s and the row at exactly 61 s stay.
        assertEquals(6, MeasurementDetailHelper.deleteDetails(context, session));

        // A window from T - 1 s to T + 120 s, read from its start, is wider than every seeded row,
        // so it lists exactly what survived the delete.
        SessionRecord a = window("A", T - S, T + 120 * S);
        assertEquals(Arrays.asList(-1L, 20 * S, 61 * S), times(MeasurementDetailHelper.loadDetails(context, a, a.getStart())));
        SessionRecord b = window("B", T - S, T + 120 * S);
        // The serial B row at 30 s is untouched by deleting serial A's session.
        assertEquals(1, MeasurementDetailHelper.countDetails(context, b, b.getStop()));
    }

    @Test
    public void temporaryRowsGiveFirstAndLastAndMoveOverWhole() {
        // Nothing stored yet: no first or last row.
        assertTrue(DetailTmpHelper.queryDetails(context, true).isEmpty());
        // The rows are inserted out of time order, so the first and last rows below are picked by
        // received time, not by insertion order.
        ArrayList<MeasurementRecord> tmp = new ArrayList<>();
        for (long at : new long[] {T + 130 * S, T + 110 * S + 5, T + 150 * S}) {
            MeasurementRecord r = new MeasurementRecord();
            r.setDeviceSerialNumber("A");
            r.setOperationMode(1);
            r.setReceivedAt(new Date(at));
            r.setRrInterval((at - T) / 100.0);
            tmp.add(r);
        }
        DetailTmpHelper.insertDetails(context, tmp);

        List<MeasurementRecord> first = DetailTmpHelper.queryDetails(context, true);
        assertEquals(Arrays.asList(110 * S + 5), times(first));
        // 1100.05 is 110005 ms / 100, so the whole earliest row came back, not just its time.
        assertEquals(1100.05, first.get(0).getRrInterval(), 1e-9);
        List<MeasurementRecord> last = DetailTmpHelper.queryDetails(context, false);
        assertEquals(Arrays.asList(150 * S), times(last));
        assertEquals(1500, last.get(0).getRrInterval(), 1e-9);

        // After the flush the temporary table is empty. The three rows, read from 100 s in a
        // window reaching 200 s, come back in time order.
        assertTrue(MeasurementDetailHelper.flushTemporaryDetails(context));
        assertEquals(0, DetailTmpHelper.countDetails(context));
        List<MeasurementData> moved = MeasurementDetailHelper.loadDetails(context,
                window("A", T, T + 200 * S), new Date(T + 100 * S));
        assertEquals(Arrays.asList(110 * S + 5, 130 * S, 150 * S), times(moved));
        // moved.get(1) is the 130 s row; an RR of 1300 shows it kept its own values through the
        // move.
        assertEquals(1300, moved.get(1).getRrInterval(), 1e-9);
        // The rows already in measurement_detail stay.
        assertEquals(7, MeasurementDetailHelper.countDetails(context, session, session.getStop()));
    }
}
