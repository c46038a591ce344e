/*
 * Feeds hand-built notification bytes to FrameParser and checks the decoded values. Byte 1 chooses
 * the frame type and battery level, the 0x0f header decides whether the bytes are a frame at all,
 * and each frame type maps to MeasurementSummary or MeasurementData. Expected values are worked
 * out by hand from the bytes, so a change in byte order, signedness or scale shows up as a wrong
 * number.
 */
package valdavex.co.jp.whs2.whs2_android.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import valdavex.co.jp.whs2.whs2_android.device.measurement.MeasurementData;
import valdavex.co.jp.whs2.whs2_android.device.measurement.MeasurementSummary;
import valdavex.co.jp.whs2.whs2_android.device.measurement.SignalLevel;

/** How a notification becomes the Recording that MeasurementActivity and its fragments read. */
public class FrameParserTest {

    /**
     * Lets frames be written as unsigned values 0 to 255; the cast keeps the low eight bits, so
     * 0xFF is stored as -1.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void byte1PicksTheFrameTypeAndBattery() {
        // Bit 0 clear = 3; otherwise bit 2 picks 1 or 2.
        assertEquals(3, FrameParser.getFrameType((byte) 0x00));
        assertEquals(1, FrameParser.getFrameType((byte) 0x01));
        assertEquals(2, FrameParser.getFrameType((byte) 0x05));

        SignalLevel[] byBits76 = { SignalLevel.EMPTY, SignalLevel.LEVEL1, SignalLevel.LEVEL2, SignalLevel.FULL };
        for (int level = 0; level < 4; level++) {
            // 0x25 sets bits 0, 2 and 5, and level << 6 fills bits 7 and 6; level 2 gives 0xA5,
            // which must read as LEVEL2.
            assertEquals(byBits76[level], FrameParser.decodeBatteryLevel((byte) (level << 6 | 0x25)));
        }

        // Only a 0x0f header is a frame; a command reply (its count byte first) is not.
        assertNull(FrameParser.parseFrame(bytes(0x06, 'C', '1', ',', 'O', 'K', 0x0d)));
        // Types 1 and 2 come in 14-byte frames and give a summary; a 16-byte frame with byte 1
        // zero is type 3 and gives PQRST data.
        assertTrue(FrameParser.parseFrame(new byte[] { 0x0f, 0x01, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 })
                .toMeasurement() instanceof MeasurementSummary);
        assertTrue(FrameParser.parseFrame(new byte[] { 0x0f, 0x05, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 })
                .toMeasurement() instanceof MeasurementSummary);
        byte[] pqrst = new byte[16];
        pqrst[0] = 0x0f;
        assertTrue(FrameParser.parseFrame(pqrst).toMeasurement() instanceof MeasurementData);
    }

    @Test
    public void rriFrameHandsRrTemperatureAndAccelerations() {
        // type 2, bit 5 set, battery LEVEL2; RR 0x9C40 = 40000 (unsigned); 0xFFF0 = -16/16 °C;
        // six signed 1/32 g bytes.
        byte[] frame = bytes(0x0f, 0xA5, 0, 0, 0x9C, 0x40, 0xFF, 0xF0, 0x40, 0x80, 0xFF, 0x10, 0x7F, 0x00);
        // RR read as signed would be -25536, so 40000 proves it is unsigned. Temperature 0xFFF0 is
        // -16 signed, and -16 / 16 gives -1.0. Accelerations are byte / 32 in the order +X, +Y,
        // +Z, -X, -Y, -Z: 0x80 = -128 gives -4.0, and 0x7F = 127 gives 3.96875.
        MeasurementSummary s = (MeasurementSummary) FrameParser.parseFrame(frame).toMeasurement();

        assertEquals(40000, s.getRrInterval());
        assertEquals(-1.0, s.getTemperature(), 0);
        assertEquals(SignalLevel.LEVEL2, s.getLevel());
        double[] accelerations = { s.getAccelerationPlusX(), s.getAccelerationPlusY(), s.getAccelerationPlusZ(),
                s.getAccelerationMinusX(), s.getAccelerationMinusY(), s.getAccelerationMinusZ() };
        assertArrayEquals(new double[] { 2.0, -4.0, -0.03125, 0.5, 3.96875, 0.0 }, accelerations, 0);
        // The readouts show, per axis, whichever of + and - has the larger magnitude.
        assertEquals(2.0, s.getDominantAccelerationX(), 0);
        // On Y, -4.0 beats 3.96875 by magnitude and keeps its sign; on Z, -0.03125 beats 0.
        assertEquals(-4.0, s.getDominantAccelerationY(), 0);
        assertEquals(-0.03125, s.getDominantAccelerationZ(), 0);
    }

    @Test
    public void pqrstFrameHandsTwoEcgSamplesAccelerationsAndTemperature() {
        // type 3, battery LEVEL1; sequence 250; ECG 0x8001 and 0x012C; 1/32 g bytes; 0xFF70 = -9.0 °C.
        byte[] frame = bytes(0x0f, 0x40, 0, 0xFA, 0x80, 0x01, 0x20, 0xC0, 0x08, 0x01, 0x2C, 0x7F, 0x81, 0x00, 0xFF, 0x70);
        // 0x40 puts 01 in bits 7-6 for LEVEL1 and leaves bit 0 clear for type 3. ECG 0x8001 gives
        // 32769, so it is read unsigned. The acceleration bytes 0x20, 0xC0, 0x08 give 1.0, -2.0
        // and 0.25, and 0x7F, 0x81, 0x00 give 3.96875, -3.96875 and 0. Temperature 0xFF70 is -144,
        // and -144 / 16 gives -9.0.
        MeasurementData d = (MeasurementData) FrameParser.parseFrame(frame).toMeasurement();

        assertEquals(250, d.getSequenceNumber());
        assertEquals(32769, d.getEcgBefore());
        assertEquals(300, d.getEcgAfter());
        double[] accelerations = { d.getAccelerationXBefore(), d.getAccelerationYBefore(), d.getAccelerationZBefore(),
                d.getAccelerationXAfter(), d.getAccelerationYAfter(), d.getAccelerationZAfter() };
        assertArrayEquals(new double[] { 1.0, -2.0, 0.25, 3.96875, -3.96875, 0.0 }, accelerations, 0);
        assertEquals(-9.0, d.getTemperature(), 0);
        assertEquals(SignalLevel.LEVEL1, d.getLevel());
    }
}
