/*
 * Estimates LF and HF heart-rate-variability power from a stream of RR intervals. addSample places
 * each interval on a running time axis, feeds it to an RrFilter, flags it invalid while the filter
 * reports no rate, and keeps at most 600 samples. analyze turns the last 120 seconds into
 * beat-timed points and resamples them at 0.1 s with a cubic spline. It then detrends with a
 * quadratic fit, applies a Hann window, zero-pads, runs the FFT, and sums power over 0.04–0.15 Hz
 * and 0.15–0.4 Hz.
 */
package valdavex.co.jp.whs2.whs2_android.math;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class HrvAnalyzer {

    private double lastTime;
    private double windowSeconds = 120;
    private ArrayList<Point2> points = new ArrayList<>();
    private RrFilter filter = new RrFilter();

    public ArrayList<Sample> samples = new ArrayList<>();

    /**
     * True when the wall-clock gap between the two samples is within 500 ms of the reported RR
     * interval.
     */
    private boolean compareSampleDiff(Sample sample, Sample sample2, double diffTime){
        final double newDiff = sample.getTime().getTime() - sample2.getTime().getTime();
        if (Math.abs(newDiff - diffTime) <= 500) {
            return true;
        }
        return false;
    }

    public HashMap<FrequencyBand, Double> analyze() {
        // No samples gives null; toTimedPoints would otherwise fail when reading the first and
        // last sample.
        if (samples.size() == 0) {
            return null;
        }
        List<Point2> timedPoints = toTimedPoints(this.samples);
        return analyzeIntervals(timedPoints);
    }

    public List<Point2> toTimedPoints(ArrayList<Sample> samples) {

        List<Point2> timedPoints = new ArrayList<>();

        boolean globalInvalidStarted = true;
        double time = 0.0;

        double currTime = samples.get(samples.size() - 1).getPoint().getX();
        double prevTime = samples.get(0).getPoint().getX();
        // Returns null unless the history spans more than windowSeconds, so the first 120 s of
        // data yields no points; analyzeIntervals then reports zero for both bands.
        if (prevTime >= currTime - windowSeconds) {
            return null;
        }

        // Leading invalid samples inside the window are skipped. The first valid one starts the
        // beat clock at 0, and each later sample, valid or not, advances it by its RR in ms. Only
        // valid samples become (seconds, RR ms) points: valid RRs of 800 and 820 give (0, 800) and
        // (0.82, 820).
        for (int i = 0; i < samples.size(); i++) {
            if (samples.get(i).getPoint().getX() < currTime - windowSeconds) {
                continue;
            }
            if (globalInvalidStarted) {
                if (!samples.get(i).isInvalid()) {
                    globalInvalidStarted = false;
                }
            } else {
                time += samples.get(i).getPoint().getY();
            }

            if (!samples.get(i).isInvalid()) {
                timedPoints.add(new Point2(time / 1000.0, samples.get(i).getPoint().getY()));
            }
        }

        return timedPoints;
    }

    public HashMap<FrequencyBand, Double> analyzeIntervals(List<Point2> intervals) {

        if (intervals == null || intervals.size() == 0) {
            HashMap<FrequencyBand, Double> bandPowersN = new HashMap<>();
            bandPowersN.put(FrequencyBand.LF, 0.0);
            bandPowersN.put(FrequencyBand.HF, 0.0);
            return bandPowersN;
        }

        // Resampling at 0.1 s yields an even 10 Hz series; the padding and spectrum steps use the
        // same interval.
        double sampleRateSeconds = 0.1;
        List<Point2> interpolatedPoints = CubicSpline.interpolateSpline(intervals, sampleRateSeconds);

        if (interpolatedPoints == null || interpolatedPoints.size() == 0) {
            HashMap<FrequencyBand, Double> bandPowersN = new HashMap<>();
            bandPowersN.put(FrequencyBand.LF, 0.0);
            bandPowersN.put(FrequencyBand.HF, 0.0);
            return bandPowersN;
        }
        List<Double> polynomialFit = PolyFit.polyFit(interpolatedPoints);
        // Coefficients are read by index 0 to 2 and passed to applyQuadratic in the order c2, c1,
        // c0.
        double c2 = polynomialFit.get(2);
        double c1 = polynomialFit.get(1);
        double c0 = polynomialFit.get(0);

        List<Point2> quadraticPoints = PolyFit.applyQuadratic(interpolatedPoints, c2, c1, c0);

        List<Point2> detrendedPoints = Residuals.subtractY(interpolatedPoints, quadraticPoints);

        List<Point2> hannWindowPoints = new ArrayList<>(detrendedPoints.size());


        double windowPower = HannWindow.applyHannWindow(detrendedPoints, hannWindowPoints);

        Fft.padToPowerOfTwo(hannWindowPoints, sampleRateSeconds);
        double[] re = Fft.extractValues(hannWindowPoints);
        double[] im = new double[hannWindowPoints.size()];

        Fft.transform(re, im);

        // Passes the unpadded length, which cancels inside computePowerSpectrum.
        List<SpectrumPoint> points = Fft.computePowerSpectrum(re, im, windowPower, sampleRateSeconds, interpolatedPoints.size());

        // BandPowerCalculator reads point 1 for the bin spacing, so very small spectra return null
        // instead.
        if (points.size() <= 2) {
            return null;
        }

        BandPowerCalculator calc = new BandPowerCalculator(
                points,
                0.04,
                0.15,
                0.15,
                0.4
        );

        HashMap<FrequencyBand, Double> bandPowers = calc.computeBandPowers();

        return bandPowers;
    }

    /**
     * diffTime is the RR interval in ms and time is its arrival. The clock advances by the RR
     * interval when the arrival gap is within 500 ms of it, otherwise by the real gap: an 800 ms
     * RR arriving after a 2400 ms gap adds 2.4 s.
     */
    public void addSample(double diffTime, Date time) {
        Sample sample = new Sample();
        sample.setTime(time);
        if(samples.size() != 0){
            Sample previousSample = samples.get(samples.size()-1);
            if(compareSampleDiff(sample, previousSample, diffTime)){
                lastTime += diffTime / 1000.0;
            }else{
                lastTime += ((sample.getTime().getTime() - previousSample.getTime().getTime()) / 1000.0);
            }
        }else{
            lastTime += diffTime / 1000.0;
        }

        sample.setPoint(new Point2(lastTime, diffTime));
        filter.add(new RrBeat(lastTime, (int) (diffTime)));
        // A sample is flagged while the filter cannot yet report a heart rate
        sample.setInvalid(filter.currentRate() == 0);
        samples.add(sample);
        // windowSeconds * 5 caps the history at 600 samples, dropping the oldest.
        if (samples.size() > windowSeconds * 5) {
            samples.remove(0);
        }
    }
}
