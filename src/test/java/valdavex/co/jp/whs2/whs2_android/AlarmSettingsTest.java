/*
 * Robolectric tests of CardiacCycleModeActivity's alarm settings. open starts the screen with a
 * serial extra, and pick taps a limit button and chooses a value from the single-choice list it
 * opens. SettingHelper seeds stored settings and reads back what the Set button saved. The first
 * test covers stored values, defaults, edits, a save kept per serial and the move to MainActivity.
 * The second checks that a lower limit not below its upper limit gives MS_S_015 and saves nothing.
 */
package valdavex.co.jp.whs2.whs2_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import valdavex.co.jp.whs2.whs2_android.activity.CardiacCycleModeActivity;
import valdavex.co.jp.whs2.whs2_android.activity.MainActivity;
import valdavex.co.jp.whs2.whs2_android.database.SettingHelper;
import valdavex.co.jp.whs2.whs2_android.device.DeviceSettings;

/** CardiacCycleModeActivity, opened for a sensor's serial, edits and stores its alarm settings. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsTest {

    /** As MeasurementModeActivity.openCardiacCycleMode starts the screen. */
    private static CardiacCycleModeActivity open(String serial) {
        Intent intent = new Intent(TestHost.app(), CardiacCycleModeActivity.class).putExtra("serial_number", serial);
        // setup runs create, start and resume, so the views are filled before the assertions read
        // them.
        return Robolectric.buildActivity(CardiacCycleModeActivity.class, intent).setup().get();
    }

    private static String text(CardiacCycleModeActivity activity, int id) {
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    /** Taps a limit button and picks value from the list it opens, which marks the current one. */
    private static void pick(CardiacCycleModeActivity activity, int id, String value) {
        // The label is read before the tap so the dialog's checked item can be compared with it.
        String current = text(activity, id);
        TestHost.tap(activity.findViewById(id));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        assertEquals(current, list.getAdapter().getItem(list.getCheckedItemPosition()).toString());
        int index = 0;
        // Linear search by label. If value is not offered, the index runs past the end and getItem
        // fails the test.
        while (!value.equals(list.getAdapter().getItem(index).toString())) {
            index++;
        }
        shadowOf(dialog).clickOnItem(index);
        // 100 ms of looper time lets the click close the dialog and update the button label.
        TestHost.later(100);
        assertFalse(dialog.isShowing());
        assertEquals(value, text(activity, id));
    }

    /**
     * The seeded record uses mode 2, heart-rate sound off, temperature sound on, alarm volume 4,
     * and beep on at volume 2; only the four limits vary.
     */
    private static DeviceSettings settings(String serial, double hrLow, double hrHigh, double tLow, double tHigh) {
        DeviceSettings s = new DeviceSettings();
        s.setSerialNumber(serial);
        s.setMode(2);
        s.setAverageHeartRateAlarmSound(false);
        s.setAverageHeartRateLowerLimit(hrLow);
        s.setAverageHeartRateUpperLimit(hrHigh);
        s.setBodySurfaceTemperatureAlarmSound(true);
        s.setBodySurfaceTemperatureLowerLimit(tLow);
        s.setBodySurfaceTemperatureUpperLimit(tHigh);
        s.setAlarmSoundVolume(4);
        s.setEnableBeepSound(true);
        s.setBeepSoundVolume(2);
        return s;
    }

    @Test
    public void editsAndStoresTheSettingsOfEachSensor() {
        Context app = TestHost.app();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_SYSTEM, 5, 0);
        SettingHelper.saveSetting(app, settings("6100000001", 50, 150, 35.5, 38.5));

        // A sensor with stored settings shows them.
        CardiacCycleModeActivity stored = open("6100000001");
        // The seeded limits 50, 150, 35.5 and 38.5 appear as button labels.
        assertEquals("50", text(stored, R.id.btn_heart_beat_lower_limit));
        assertEquals("150", text(stored, R.id.btn_heart_beat_upper_limit));
        assertEquals("35.5", text(stored, R.id.btn_temperature_lower_limit));
        assertEquals("38.5", text(stored, R.id.btn_temperature_upper_limit));
        assertFalse(((Switch) stored.findViewById(R.id.switch_heart_beat_sound)).isChecked());
        assertEquals(4, ((SeekBar) stored.findViewById(R.id.seek_bar_alarm_sound_volume)).getProgress());

        // A sensor without settings starts from the defaults; the user edits and saves them.
        CardiacCycleModeActivity activity = open("6200000002");
        // Defaults for an unsaved serial: heart rate 20 to 300, temperature 0.0 to 60.0, with
        // temperatures always shown to one decimal place.
        assertEquals("20", text(activity, R.id.btn_heart_beat_lower_limit));
        assertEquals("300", text(activity, R.id.btn_heart_beat_upper_limit));
        assertEquals("0.0", text(activity, R.id.btn_temperature_lower_limit));
        assertEquals("60.0", text(activity, R.id.btn_temperature_upper_limit));
        assertTrue(((Switch) activity.findViewById(R.id.switch_temperature_sound)).isChecked());
        assertEquals(5, ((SeekBar) activity.findViewById(R.id.seek_bar_beep_sound_volume)).getProgress());
        pick(activity, R.id.btn_heart_beat_lower_limit, "45");
        pick(activity, R.id.btn_heart_beat_upper_limit, "170");
        pick(activity, R.id.btn_temperature_lower_limit, "34.5");
        pick(activity, R.id.btn_temperature_upper_limit, "38.2");
        // The temperature and beep switches start checked, so these taps turn them off; the
        // untouched heart-rate switch is saved as on.
        TestHost.tap(activity.findViewById(R.id.switch_temperature_sound));
        TestHost.tap(activity.findViewById(R.id.switch_beep_sound));
        ((SeekBar) activity.findViewById(R.id.seek_bar_alarm_sound_volume)).setProgress(3);
        // Set stores the settings for this serial and starts MainActivity.
        TestHost.tap(activity.findViewById(R.id.button_set_cardiac_cycle_mode));

        DeviceSettings saved = SettingHelper.loadSetting(app, "6200000002");
        assertEquals(45, saved.getAverageHeartRateLowerLimit(), 0);
        assertEquals(170, saved.getAverageHeartRateUpperLimit(), 0);
        // Decimal limits are compared within 1e-9, since they are doubles.
        assertEquals(34.5, saved.getBodySurfaceTemperatureLowerLimit(), 1e-9);
        assertEquals(38.2, saved.getBodySurfaceTemperatureUpperLimit(), 1e-9);
        assertTrue(saved.isAverageHeartRateAlarmSound());
        assertFalse(saved.isBodySurfaceTemperatureAlarmSound());
        assertFalse(saved.isEnableBeepSound());
        assertEquals(3, saved.getAlarmSoundVolume());
        assertEquals(5, saved.getBeepSoundVolume());
        // The first serial still holds its upper limit of 150, so each save touches only its own
        // serial's record.
        assertEquals(150, SettingHelper.loadSetting(app, "6100000001").getAverageHeartRateUpperLimit(), 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void refusesALowerLimitNotBelowTheUpperOne() {
        CardiacCycleModeActivity activity = open("6300000003");
        // A lower limit of 300 equals the default upper limit of 300, so it is not below it and
        // Set refuses.
        pick(activity, R.id.btn_heart_beat_lower_limit, "300");
        TestHost.tap(activity.findViewById(R.id.button_set_cardiac_cycle_mode));
        assertEquals(activity.getString(R.string.MS_S_015), TestHost.dialogMessage(activity));
        // Dismissing the message keeps the edited values on screen.
        TestHost.tapDialogButton(activity, DialogInterface.BUTTON_POSITIVE);

        // Heart rate is now valid (60 below 300), but a temperature of 39.0 over 37.0 raises the
        // same message.
        pick(activity, R.id.btn_heart_beat_lower_limit, "60");
        pick(activity, R.id.btn_temperature_lower_limit, "39.0");
        pick(activity, R.id.btn_temperature_upper_limit, "37.0");
        TestHost.tap(activity.findViewById(R.id.button_set_cardiac_cycle_mode));
        assertEquals(activity.getString(R.string.MS_S_015), TestHost.dialogMessage(activity));

        // For a serial that was never saved, loadSetting returns a record whose serial is null.
        assertNull(SettingHelper.loadSetting(TestHost.app(), "6300000003").getSerialNumber());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
