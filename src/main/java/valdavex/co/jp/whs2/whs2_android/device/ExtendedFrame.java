/*
 * Decodes a type 3 frame, whose status byte has bit 0 clear, into a MeasurementData holding two
 * samples, before and after. Each sample is an ECG word and three scaled acceleration bytes, and
 * the frame adds temperature, battery level and a sequence number. Each reader hands fixed bytes
 * to FrameParser, and toMeasurement calls them all and attaches the raw array. The array needs at
 * least 16 bytes.
 */
package valdavex.co.jp.whs2.whs2_android.device;

import valdavex.co.jp.whs2.whs2_android.device.measurement.MeasurementData;
import valdavex.co.jp.whs2.whs2_android.device.measurement.Recording;
import valdavex.co.jp.whs2.whs2_android.device.measurement.SignalLevel;

public class ExtendedFrame implements Frame {

	private final byte[] data;

	public ExtendedFrame(byte[] data) {
		this.data = data;
	}


	public int readWordAt4() {
		return FrameParser.joinUnsignedBytes(data[4], data[5]);
	}

	/**
	 * Bytes 9 and 10 form an unsigned word, so 0xFF and 0xFF give 65535.
	 */
	public int readWordAt9() {
		return FrameParser.joinUnsignedBytes(data[9], data[10]);
	}

	public double readScaledByte6() {
		return FrameParser.scaleByte(data[6]);
	}

	public double readScaledByte7() {
		return FrameParser.scaleByte(data[7]);
	}

	public double readScaledByte8() {
		return FrameParser.scaleByte(data[8]);
	}

    public double readScaledByte11() {
        return FrameParser.scaleByte(data[11]);
    }

    public double readScaledByte12() {
        return FrameParser.scaleByte(data[12]);
    }

    public double readScaledByte13() {
        return FrameParser.scaleByte(data[13]);
    }

	/**
	 * Decodes bytes 14 (signed high) and 15 with the temperature formula, in steps of 0.0625; for
	 * example, 0xFF and 0xF0 give -16 * 0.0625 = -1.0.
	 */
	public double readScaledWord14() {
		return FrameParser.readSignedTemperature(data[14], data[15]);
	}

	public SignalLevel readBatteryLevel() {
		return FrameParser.decodeBatteryLevel(data[1]);
	}

	/**
	 * Byte 3 is read unsigned from 0 to 255, so 0xFF gives 255, not -1.
	 */
	public int readSequenceNumber() {
	    return FrameParser.toUnsigned(data[3]);
	}

	@Override
	public Recording toMeasurement() {
		// This is the same-named class from the measurement package, not the one in the device
		// package.
		MeasurementData measurement = new MeasurementData();
		measurement.setData(data);
		measurement.setEcgBefore(readWordAt4());
		measurement.setEcgAfter(readWordAt9());
		measurement.setAccelerationXBefore(readScaledByte6());
		measurement.setAccelerationYBefore(readScaledByte7());
		measurement.setAccelerationZBefore(readScaledByte8());
		measurement.setAccelerationXAfter(readScaledByte11());
		measurement.setAccelerationYAfter(readScaledByte12());
		measurement.setAccelerationZAfter(readScaledByte13());
		measurement.setTemperature(readScaledWord14());
		measurement.setLevel(readBatteryLevel());
		measurement.setSequenceNumber(readSequenceNumber());
		return measurement;
	}
}
