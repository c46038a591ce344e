package valdavex.co.jp.whs2.whs2_android.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The PQRST readouts (temperature with one decimal, accelerations with two) round the sensor's
 * 1/16 °C and 1/32 g steps with 5 going toward zero and 6 away from it, alike for both signs.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadoutFormatTest {

    @Test
    public void readoutsRoundFiveDownSixUp() {
        assertEquals("36.6", MeasurementActivity.formatDecimal1(36.5625));
        assertEquals("36.2", MeasurementActivity.formatDecimal1(36.25));
        assertEquals("-0.2", MeasurementActivity.formatDecimal1(-0.25));

        assertEquals("0.12", MeasurementActivity.formatDecimal2(0.125));
        assertEquals("0.16", MeasurementActivity.formatDecimal2(0.15625));
        assertEquals("-0.12", MeasurementActivity.formatDecimal2(-0.125));
    }
}
