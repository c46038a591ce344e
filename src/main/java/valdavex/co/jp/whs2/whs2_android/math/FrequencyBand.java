/*
 * The two heart-rate variability bands that BandPowerCalculator reports.
 */
package valdavex.co.jp.whs2.whs2_android.math;

public enum FrequencyBand {
    HF, LF
}
