/*
 * Turns a power spectrum into LF and HF band powers. It sums the power of the points whose
 * frequency lies in each half-open range, then multiplies by the bin spacing, so each sum
 * approximates the area under the spectrum.
 */
package valdavex.co.jp.whs2.whs2_android.math;

import android.util.Log;

import java.util.HashMap;
import java.util.List;

public class BandPowerCalculator {

    private final List<SpectrumPoint> intervals;
    private final double lfMax;
    private final double lfMin;
    private final double hfMax;
    private final double hfMin;

    public BandPowerCalculator(List<SpectrumPoint> intervals, double lfMin, double lfMax, double hfMin, double hfMax) {
        this.intervals = intervals;
        this.lfMin = lfMin;
        this.lfMax = lfMax;
        this.hfMin = hfMin;
        this.hfMax = hfMax;
    }

    private double sumPowerInRange(double min, double max) {
        double sum = 0.0;
        for (SpectrumPoint point : intervals) {
            // The range is half-open, so with the bounds HrvAnalyzer passes, a point at exactly
            // 0.15 Hz counts toward HF, not LF.
            if (point.getFrequency() >= min && point.getFrequency() < max) {
                sum += point.getPower();
            }
        }
        return sum;
    }

    /**
     * Point 1's frequency equals the bin spacing, because the spectrum starts at 0 Hz; for
     * example, 4096 points at 0.1 s give 1/409.6 Hz. At least two points are needed.
     */
    private double sampleInterval() {
        return intervals.get(1).getFrequency();
    }

    public HashMap<FrequencyBand, Double> computeBandPowers() {

        HashMap<FrequencyBand, Double> bandPowers = new HashMap<>();

        double lf = (sumPowerInRange(lfMin, lfMax));
        double hf = (sumPowerInRange(hfMin, hfMax));

        hf = hf * sampleInterval();
        lf = lf * sampleInterval();
        // Infinite sums are reported as 0, and both keys are always present in the result.
        if (Double.isInfinite(hf)) {
            Log.i("FrequencyAnalyze", "HF is Infinity");
            hf = 0;
        }
        if (Double.isInfinite(lf)) {
            Log.i("FrequencyAnalyze", "LF is Infinity");
            lf = 0;
        }
        bandPowers.put(FrequencyBand.HF, hf);
        bandPowers.put(FrequencyBand.LF, lf);
        return bandPowers;
    }
}
