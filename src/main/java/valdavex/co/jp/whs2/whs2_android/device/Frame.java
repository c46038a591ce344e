/*
 * Turns a decoded device frame into a Recording; BasicFrame and ExtendedFrame implement it.
 */
package valdavex.co.jp.whs2.whs2_android.device;

public interface Frame {

    valdavex.co.jp.whs2.whs2_android.device.measurement.Recording toMeasurement();
}
