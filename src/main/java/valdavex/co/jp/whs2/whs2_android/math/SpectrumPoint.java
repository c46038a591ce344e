package valdavex.co.jp.whs2.whs2_android.math;

/**
 * One bin of a power spectrum: its frequency in Hz and its power.
 */
public class SpectrumPoint {

    private final double frequency;
    private final double power;

    public SpectrumPoint(double frequency, double power) {
        this.frequency = frequency;
        this.power = power;
    }

    public double getFrequency() {
        return frequency;
    }

    public double getPower() {
        return power;
    }
}
