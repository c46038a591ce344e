/*
 * Static helpers that validate a raw frame, pick its type from the status byte and decode fields
 * from fixed bytes. parseFrame checks the 0x0f header, then builds a BasicFrame for type 1 or 2
 * and an ExtendedFrame for type 3. Those frames call the remaining helpers.
 */
package valdavex.co.jp.whs2.whs2_android.device;

import valdavex.co.jp.whs2.whs2_android.device.measurement.SignalLevel;

public class FrameParser {

	// A frame starts with the header byte 0x0f.
	public static boolean isValidFrame(byte[] data) {
		// An empty array throws ArrayIndexOutOfBoundsException here.
		return data[0] == 0x0f;
	}

	public static double readSignedTemperature(byte b, byte c) {
		// b keeps its sign while c is masked, so 0x01 and 0x90 give 400 * 0.0625 = 25.0.
		return ((b << 8) + (c & 0xff)) * 0.0625;
	}

	// Bits 7 and 6 encode the battery level.
	public static SignalLevel decodeBatteryLevel(byte data) {
		int bit6 = (data >> 6) & 0x0001;
		int bit7 = (data >> 7) & 0x0001;

		if (bit7 == 0) {
			if (bit6 == 0) {
				return SignalLevel.EMPTY;
			} else {
				return SignalLevel.LEVEL1;
			}
		} else {
			if (bit6 == 0) {
				return SignalLevel.LEVEL2;
			} else {
				return SignalLevel.FULL;
			}
		}
	}

	public static double scaleByte(byte data) {
		// Multiplies the signed byte by 1/32, giving a range of -4.0 to 3.96875; for example, 0x20
		// gives 1.0.
		return data * 0.03125;
	}

	public static int readBit5(byte data) {
		return (data >> 5) & 0x0001;
	}

	public static int joinBytes(byte high, byte low) {
		return ((high & 0xff) << 8) + (low & 0xff);
	}

	public static int joinUnsignedBytes(byte high, byte low) {
		return ((high & 0xFF) << 8) + (low & 0xFF);
	}

	public static int toUnsigned(byte data) {
		return data & 0xFF;
	}

    // Bit 0 clear selects an extended frame (3); otherwise bit 2 selects type 1 or 2.
    public static int getFrameType(byte data) {
        // 0x05 has bits 0 and 2 set and gives type 2, while 0x01 gives type 1.
        if ((data & 0x01) == 0) {
            return 3;
        } else if (((data & 0x04) >> 2) == 0) {
            return 1;
        } else if (((data & 0x04) >> 2) == 1) {
            return 2;
        } else {
            throw new IllegalArgumentException();
        }
    }

	public static Frame parseFrame(byte[] data) {
		if (!isValidFrame(data)) {
			return null;
		}

		switch (getFrameType(data[1])) {
		case 1:
			return new BasicFrame(data);
		case 2:
			return new BasicFrame(data);
		case 3:
			return new ExtendedFrame(data);
		default:
			return null;
		}
	}
}
