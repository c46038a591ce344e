/*
 * Decodes a frame whose status byte marks type 1 or 2 into a MeasurementSummary by reading fixed
 * byte positions. Each reader hands one or two bytes to a FrameParser helper, and toMeasurement
 * calls all of them and passes the raw array along. The array needs at least 14 bytes, since index
 * 13 is read.
 */
package valdavex.co.jp.whs2.whs2_android.device;

import valdavex.co.jp.whs2.whs2_android.device.measurement.MeasurementSummary;
import valdavex.co.jp.whs2.whs2_android.device.measurement.Recording;
import valdavex.co.jp.whs2.whs2_android.device.measurement.SignalLevel;

public class BasicFrame implements Frame {

	/**
	 * Kept by reference, not copied, so later changes to the caller's array show in every reader.
	 */
	private final byte[] data;

	public BasicFrame(byte[] data) {
		this.data = data;
	}


	/**
	 * Bytes 4 and 5 form an unsigned big-endian word from 0 to 65535; for example, 0x03 and 0xE8
	 * give 1000.
	 */
	public int readWordAt4() {
		return FrameParser.joinBytes(data[4], data[5]);
	}

	public double readScaledByte8() {
		return FrameParser.scaleByte(data[8]);
	}

    public double readScaledByte9() {
        return FrameParser.scaleByte(data[9]);
    }

    public double readScaledByte10() {
        return FrameParser.scaleByte(data[10]);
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

    public double readTemperature() {
        return FrameParser.readSignedTemperature(data[6], data[7]);
    }

    public SignalLevel readBatteryLevel() {
        return FrameParser.decodeBatteryLevel(data[1]);
    }

    /**
     * Reads bit 5 of byte 1, the same byte whose bits 7 and 6 hold the battery level and whose
     * bits 0 and 2 pick the frame type.
     */
    public int readOperationMode() {
        return FrameParser.readBit5(data[1]);
    }

	@Override
	public Recording toMeasurement() {
		// This local shadows the field, so the raw bytes have to be read through this.data.
		MeasurementSummary data = new MeasurementSummary();
		data.setData(this.data);
		data.setRrInterval(readWordAt4());
		data.setTemperature(readTemperature());
		data.setLevel(readBatteryLevel());
		data.setOperationMode(readOperationMode());
		data.setAccelerationPlusX(readScaledByte8());
        data.setAccelerationPlusY(readScaledByte9());
        data.setAccelerationPlusZ(readScaledByte10());
		data.setAccelerationMinusX(readScaledByte11());
		data.setAccelerationMinusY(readScaledByte12());
		data.setAccelerationMinusZ(readScaledByte13());
		return data;
	}
}
