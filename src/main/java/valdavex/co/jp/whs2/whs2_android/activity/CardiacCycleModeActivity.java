/*
 * Settings screen for one device's alarm limits and sounds: it reads the device serial number from
 * the launching intent, loads stored settings (or defaults) on each resume, and shows them in
 * switches, seek bars and four limit buttons. Tapping a limit button opens a single-choice dialog
 * backed by one of two adapters, and the chosen value is written back as the button's text. The
 * button texts are therefore the working state. The save button parses them back, rejects a lower
 * limit that is not below its upper limit, stores everything through SettingHelper, and returns to
 * MainActivity.
 */
package valdavex.co.jp.whs2.whs2_android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;

import valdavex.co.jp.whs2.whs2_android.R;
import valdavex.co.jp.whs2.whs2_android.database.SettingHelper;
import valdavex.co.jp.whs2.whs2_android.device.DeviceSettings;
import valdavex.co.jp.whs2.whs2_android.dialog.DialogUtils;
import valdavex.co.jp.whs2.whs2_android.view.dialog.FinishDialogFragment;

/**
 * Activity for the cardiac cycle mode settings.
 */
public class CardiacCycleModeActivity extends Activity {

    /**
     * Holds 601 entries from 0.0 to 60.0 in 0.1 steps, so an entry's index is its value times ten.
     */
    protected ArrayAdapter<Double> decimalAdapter;
    /**
     * Holds the 281 whole numbers 20 to 300, so an entry's index is its value minus 20.
     */
    private ArrayAdapter<Integer> heartBeatAdapter;
    /**
     * Kept as a field so choiceClickListener can dismiss the dialog once a value is picked.
     */
    protected AlertDialog alertDialog;
    private Switch heartBeatSoundSwitch;
    private Switch temperatureSoundSwitch;
    private Button heartBeatLowerLimitButton;
    private Button heartBeatUpperLimitButton;
    private Button temperatureLowerLimitButton;
    private Button temperatureUpperLimitButton;
    private SeekBar alarmSoundVolumeSeekBar;
    private Switch beepSoundSwitch;
    private SeekBar beepSoundVolumeSeekBar;
    private String serialNumber;
    private DeviceSettings settings;
    /**
     * Written by buttonClickListener and read later by choiceClickListener, which is how the
     * picked value finds the button that opened the dialog.
     */
    private Button selectedButton;
    private AudioManager audioManager;
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Builds a new dialog on every tap, preselecting the entry that matches the button's
            // current text.
            AlertDialog.Builder builder = new AlertDialog.Builder(CardiacCycleModeActivity.this);
            // Gets the clicked button.
            selectedButton = (Button) view;
            ArrayAdapter<?> adapter;
            int position;
            if (selectedButton == temperatureUpperLimitButton || selectedButton == temperatureLowerLimitButton) {
                adapter = decimalAdapter;
                // Maps the shown temperature back to its adapter index, e.g. "36.5" gives 365, and
                // decimalAdapter item 365 is 36.5.
                position = (int) (Double.parseDouble(selectedButton.getText().toString()) * 10);
            } else {
                adapter = heartBeatAdapter;
                // Maps the shown heart rate to its adapter index, e.g. "72" gives 52, and
                // heartBeatAdapter item 52 is 72.
                position = (int) Double.parseDouble(selectedButton.getText().toString()) - 20;
            }
            builder.setSingleChoiceItems(adapter, position, choiceClickListener);
            alertDialog = builder.create();
            alertDialog.show();
        }
    };
    /**
     * Copies the picked adapter entry onto the button that opened the dialog, using the same
     * temperature-or-heart-rate split as buttonClickListener.
     */
    private DialogInterface.OnClickListener choiceClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int position) {
            if (selectedButton == temperatureUpperLimitButton || selectedButton == temperatureLowerLimitButton) {
                selectedButton.setText(String.valueOf(decimalAdapter.getItem(position)));
            } else {
                selectedButton.setText(String.valueOf(heartBeatAdapter.getItem(position)));
            }
            alertDialog.dismiss();
        }
    };

    /**
     * Saves settings.
     */
    private void saveSettings() {
        // Checks input value.
        boolean invalidValue = Integer.parseInt(heartBeatLowerLimitButton.getText().toString()) >= Integer.parseInt(heartBeatUpperLimitButton.getText().toString());
        // Heart-rate texts are parsed as int, which works because both onResume and the picker put
        // only whole numbers there. Equal limits also count as invalid, e.g. 80 and 80.
        invalidValue = invalidValue || (Double.parseDouble(temperatureLowerLimitButton.getText().toString()) >= Double.parseDouble(temperatureUpperLimitButton.getText().toString()));
        if (invalidValue) {
            FinishDialogFragment
                    .newInstance(R.string.MS_S_015, false)
                    .show(getFragmentManager(), DialogUtils.dialogTag);
            // Leaves the stored settings unchanged and keeps the user on this screen.
            return;
        }
        // Updates settings.
        settings.setAverageHeartRateAlarmSound(heartBeatSoundSwitch.isChecked());
        // Heart-rate limits are shown as whole numbers but stored as doubles.
        settings.setAverageHeartRateLowerLimit(Double.parseDouble(heartBeatLowerLimitButton.getText().toString()));
        settings.setAverageHeartRateUpperLimit(Double.parseDouble(heartBeatUpperLimitButton.getText().toString()));
        settings.setBodySurfaceTemperatureAlarmSound(temperatureSoundSwitch.isChecked());
        settings.setBodySurfaceTemperatureLowerLimit(Double.parseDouble(temperatureLowerLimitButton.getText().toString()));
        settings.setBodySurfaceTemperatureUpperLimit(Double.parseDouble(temperatureUpperLimitButton.getText().toString()));
        // Seek bar progress is bounded by the maximum set in onCreate.
        settings.setAlarmSoundVolume(alarmSoundVolumeSeekBar.getProgress());
        settings.setEnableBeepSound(beepSoundSwitch.isChecked());
        settings.setBeepSoundVolume(beepSoundVolumeSeekBar.getProgress());
        // Saves settings.
        try {
            // A negative result from saveSetting is routed into the same catch as a database
            // error, so both cases show the MS_S_007 dialog and skip navigation.
            if (SettingHelper.saveSetting(getApplicationContext(), settings) < 0) {
                throw new SQLiteException();
            }
        } catch (SQLiteException e) {
            // Shows dialog.
            FinishDialogFragment
                    .newInstance(R.string.MS_S_007, false)
                    .show(getFragmentManager(), DialogUtils.dialogTag);
            return;
        }
        // Goes to main activity.
        Intent intent = new Intent(getApplication(), MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and finishes the
        // activities above it, including this one, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Initialize {@link #decimalAdapter} and {@link #heartBeatAdapter}.
     */
    private void initAdapters() {
        decimalAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice);
        // A double counter is divided by ten so entries run 0.0, 0.1, ... 60.0.
        for (double i = 0; i <= 600; i++) {
            decimalAdapter.add(i / 10);
        }
        heartBeatAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice);
        for (int i = 20; i <= 300; i++) {
            heartBeatAdapter.add(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardiac_cycle_mode);
        // Runs before the listeners are attached, so both adapters exist before any limit button
        // can be tapped.
        initAdapters();
        // Gets view components.
        heartBeatSoundSwitch = (Switch) findViewById(R.id.switch_heart_beat_sound);
        temperatureSoundSwitch = (Switch) findViewById(R.id.switch_temperature_sound);
        temperatureUpperLimitButton = (Button) findViewById(R.id.btn_temperature_upper_limit);
        temperatureUpperLimitButton.setOnClickListener(buttonClickListener);
        temperatureLowerLimitButton = (Button) findViewById(R.id.btn_temperature_lower_limit);
        temperatureLowerLimitButton.setOnClickListener(buttonClickListener);
        heartBeatUpperLimitButton = (Button) findViewById(R.id.btn_heart_beat_upper_limit);
        heartBeatUpperLimitButton.setOnClickListener(buttonClickListener);
        heartBeatLowerLimitButton = (Button) findViewById(R.id.btn_heart_beat_lower_limit);
        heartBeatLowerLimitButton.setOnClickListener(buttonClickListener);
        alarmSoundVolumeSeekBar = (SeekBar) findViewById(R.id.seek_bar_alarm_sound_volume);
        beepSoundSwitch = (Switch) findViewById(R.id.switch_beep_sound);
        beepSoundVolumeSeekBar = (SeekBar) findViewById(R.id.seek_bar_beep_sound_volume);
        Button setCardiacCycleModeButton = (Button) findViewById(R.id.button_set_cardiac_cycle_mode);
        // Sets onClickListener for Button.
        setCardiacCycleModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSettings();
            }
        });
        // Gets serial number of selected device.
        serialNumber = getIntent().getStringExtra("serial_number");
        // Sets the maximum of the volume seek bars.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Without an audio service, both volume bars get a maximum of 0 and can only report 0.
        if (audioManager == null) {
            alarmSoundVolumeSeekBar.setMax(0);
            beepSoundVolumeSeekBar.setMax(0);
        } else {
            // Both bars share the system stream's scale, so stored volumes are system-stream
            // volume steps.
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
            alarmSoundVolumeSeekBar.setMax(maxVolume);
            beepSoundVolumeSeekBar.setMax(maxVolume);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads settings of this application.
        settings = SettingHelper.loadSetting(getApplicationContext(), serialNumber);
        // Checks settings.
        if (settings.getSerialNumber() == null) {
            // No stored settings for this serial number, so defaults are used: the limits are the
            // ends of the adapters' ranges and the volumes equal the current system volume.
            settings = new DeviceSettings();
            settings.setAverageHeartRateAlarmSound(true);
            settings.setAverageHeartRateLowerLimit(20.0); // heartBeatLowerLimitButton
            settings.setAverageHeartRateUpperLimit(300.0); // heartBeatUpperLimitButton
            settings.setBodySurfaceTemperatureAlarmSound(true);
            settings.setBodySurfaceTemperatureLowerLimit(0.0); // temperatureLowerLimitButton
            settings.setBodySurfaceTemperatureUpperLimit(60.0); // temperatureUpperLimitButton
            int volumeSize = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
            settings.setAlarmSoundVolume(volumeSize);
            settings.setEnableBeepSound(true);
            settings.setBeepSoundVolume(volumeSize);
        }
        // Always set, so a later save is stored under this device's serial number even when
        // defaults were used.
        settings.setSerialNumber(serialNumber);
        // Sets default values into view components.
        heartBeatSoundSwitch.setChecked(settings.isAverageHeartRateAlarmSound());
        temperatureSoundSwitch.setChecked(settings.isBodySurfaceTemperatureAlarmSound());
        // The int cast drops any fraction so the text stays a whole number that saveSettings can
        // parse as an integer.
        heartBeatUpperLimitButton.setText(String.valueOf((int) settings.getAverageHeartRateUpperLimit()));
        heartBeatLowerLimitButton.setText(String.valueOf((int) settings.getAverageHeartRateLowerLimit()));
        // Temperatures keep their decimal text, e.g. 60.0, matching the Double entries in
        // decimalAdapter.
        temperatureUpperLimitButton.setText(String.valueOf(settings.getBodySurfaceTemperatureUpperLimit()));
        temperatureLowerLimitButton.setText(String.valueOf(settings.getBodySurfaceTemperatureLowerLimit()));
        alarmSoundVolumeSeekBar.setProgress(settings.getAlarmSoundVolume());
        beepSoundSwitch.setChecked(settings.isEnableBeepSound());
        beepSoundVolumeSeekBar.setProgress(settings.getBeepSoundVolume());
    }
}
