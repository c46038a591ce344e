package valdavex.co.jp.whs2.whs2_android.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** BPM (RrFilter.computeRate) and LF/HF (HrvAnalyzer) as RriMeasurementFragment feeds them, beat by beat. */
public class HeartRateAnalysisTest {

    private static int feed(RrFilter filter, int rrMs, int beats) {
        int bpm = 0;
        for (int i = 0; i < beats; i++) {
            filter.add(new RrBeat(0, rrMs));
            bpm = filter.computeRate();
        }
        return bpm;
    }

    @Test
    public void bpmAveragesEightSteadyBeatsAndRejectsOutliers() {
        RrFilter steady = new RrFilter();
        assertEquals("too few beats yet", 0, feed(steady, 800, 8));
        assertEquals(75, feed(steady, 800, 1));
        // A lost beat (3 s, beyond 2000 ms) keeps the last rate instead of pulling it down.
        assertEquals(75, feed(steady, 3000, 1));

        // An ectopic 400 ms beat (150 bpm) among 750 ms beats (80 bpm) is left out; averaging it in
        // would give 88.
        RrFilter ectopic = new RrFilter();
        feed(ectopic, 750, 5);
        feed(ectopic, 400, 1);
        assertEquals(80, feed(ectopic, 750, 6));
    }

    /**
     * RR = 800 + 40 sin(2π·0.1 t) + 20 sin(2π·0.25 t) ms, stamped with its arrival time; a sinusoid
     * of amplitude A puts A²/2 ms² into its band: 800 into LF (0.04-0.15 Hz), 200 into HF (0.15-0.4 Hz).
     */
    @Test
    public void lfAndHfPowersFollowTheRrModulation() {
        HrvAnalyzer analyzer = new HrvAnalyzer();
        assertNull("no beats yet", analyzer.analyze());

        double t = 0;
        long arrival = 1_700_000_000_000L;
        Map<FrequencyBand, Double> early = null;
        for (int beat = 0; t < 130; beat++) {
            double rr = Math.round(800 + 40 * Math.sin(2 * Math.PI * 0.1 * t) + 20 * Math.sin(2 * Math.PI * 0.25 * t));
            if (beat == 100) {
                rr = 400; // one ectopic beat, to be left out of the spectrum
            }
            t += rr / 1000;
            arrival += (long) rr;
            analyzer.addSample(rr, new Date(arrival));
            if (beat == 70) {
                early = analyzer.analyze();
            }
        }
        // Under 120 s of history both powers read 0, which the balance bar ignores.
        assertEquals(0.0, early.get(FrequencyBand.LF), 0);
        assertEquals(0.0, early.get(FrequencyBand.HF), 0);

        Map<FrequencyBand, Double> bands = analyzer.analyze();
        assertEquals(800, bands.get(FrequencyBand.LF), 40);
        assertEquals(200, bands.get(FrequencyBand.HF), 10);

        // A long session keeps only the last 600 beats.
        while (analyzer.samples.size() < 600) {
            analyzer.addSample(800, new Date(arrival += 800));
        }
        analyzer.addSample(800, new Date(arrival + 800));
        assertEquals(600, analyzer.samples.size());
    }

    /** The RR series is resampled by a natural cubic spline: through 0,1,0,1,0 it is symmetric. */
    @Test
    public void theSplineThroughFivePointsIsTheNaturalOne() {
        List<Point2> curve = CubicSpline.interpolateSplineArrays(
                new double[] {0, 1, 2, 3, 4}, new double[] {0, 1, 0, 1, 0}, 0.5);
        assertEquals(9, curve.size());
        assertEquals(43 / 56.0, curve.get(1).getY(), 1e-9);
        assertEquals(43 / 56.0, curve.get(7).getY(), 1e-9);
        assertEquals(25 / 56.0, curve.get(3).getY(), 1e-9);
        assertEquals(25 / 56.0, curve.get(5).getY(), 1e-9);
    }
}
