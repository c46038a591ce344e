/*
 * One RR interval with its time in seconds, a validity flag set by RrFilter, and a whole-number
 * heart rate: 800 ms gives 60000 / 800 = 75 bpm, and a non-positive interval gives 0.
 */
package valdavex.co.jp.whs2.whs2_android.math;

public class RrBeat {

    private double time;
    private boolean valid;
    private int bpm;
    private int rrMs;

    public RrBeat(double timeSec, int rrMs) {
        this.time = timeSec;
        this.rrMs = rrMs;
        valid = true;
        bpm = rrMs > 0 ? 60000 / rrMs : 0;
    }

    public double getRrMs() {
        return rrMs;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }

    public int getBpm() {
        return bpm;
    }
}
