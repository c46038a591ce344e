/*
 * Runs one measurement session against a Bluetooth LE device. onCreate registers gattReceiver and
 * binds BluetoothLeService and LocationService through one shared ServiceConnection, which
 * connects to the MAC address passed in the Intent. Incoming frames go from gattReceiver to
 * handleMeasurement, which adds an RriMeasurementFragment or PqrstMeasurementFragment on the first
 * frame, and then to updateMeasurement, which starts the timers and feeds that fragment. On a
 * disconnect, a one-shot reconnect task rebinds the services while progressTick advances the
 * charts every 25 ms, and the next connected broadcast adds the gap as a time offset. The end
 * button toggles between a paused state with a stop dialog and a resumed state, and
 * saveMeasurement or finishMeasurement then resets or closes the screen.
 */
package valdavex.co.jp.whs2.whs2_android.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.time.DurationFormatUtils;

import valdavex.co.jp.whs2.whs2_android.R;
import valdavex.co.jp.whs2.whs2_android.device.FrameParser;
import valdavex.co.jp.whs2.whs2_android.device.measurement.MeasurementData;
import valdavex.co.jp.whs2.whs2_android.device.measurement.MeasurementSummary;
import valdavex.co.jp.whs2.whs2_android.device.measurement.Recording;
import valdavex.co.jp.whs2.whs2_android.device.measurement.SignalLevel;
import valdavex.co.jp.whs2.whs2_android.dialog.DialogUtils;
import valdavex.co.jp.whs2.whs2_android.view.dialog.EditTextDialogFragment;
import valdavex.co.jp.whs2.whs2_android.view.dialog.FinishDialogFragment;

public class MeasurementActivity extends AppCompatActivity {
    /**
     * Non-null only while timerTick is scheduled; updateMeasurement treats null as "timers not
     * running" and starts them on the next frame.
     */
    private Handler timerHandler = null;
    /**
     * Used only to show zero elapsed time; onCreate switches it to UTC so that format(0) renders
     * as 0:00:00 and not the local offset.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm:ss", Locale.US);
    /**
     * Wall-clock milliseconds taken in startTimers; every elapsed value is computed against it, so
     * it restarts from zero after each pause and resume.
     */
    private long startTime = 0L;
    /**
     * Last elapsed offset, in ms, handed to the fragment. A value of 0 means no frame has been
     * processed since start or reset, and showConnectionLost relies on this.
     */
    private long elapsedTime = 0L;
    /**
     * Snapshot of elapsedTime at the moment of disconnect, subtracted in finishReconnect.
     */
    private long disconnectTime = 0L;
    private long reconnectDuration = 0L;
    /**
     * Set when the user stops measuring; while true, frames, progress ticks and disconnect
     * broadcasts are ignored.
     */
    private boolean paused = false;

    /**
     * Each handler is non-null only while its runnable is scheduled, so the stop methods can test
     * for null and repeated calls do nothing.
     */
    private Handler tempSaveHandler = null;
    private Handler reconnectHandler = null;
    private Handler progressHandler = null;

    private TextView timerText;
    private Button measurementButton;
    private ImageView batteryImage;
    private TextView noticeText;
    /**
     * Last level drawn, so the battery image is only replaced when the level actually changes.
     */
    private SignalLevel batteryLevel;
    private String serialNumber;
    private String macAddress;

    private BluetoothLeService bluetoothService;
    private LocationService locationService;

    private int mode = -1;
    /**
     * Frame type read from byte index 1 of the latest recording. It stays -1 until the first
     * frame, which limits setDisplayMode(3) to service connections made before any data has
     * arrived.
     */
    private int measureType = -1;
    /**
     * True only when the activity starts without saved state; cleared by the first frame so the
     * fragment is added once.
     */
    private boolean initialSetup = false;
    /**
     * Set when saving fails; it makes the next button press take the pause branch again instead of
     * resuming.
     */
    private boolean measurementFailed = false;
    /**
     * Once true, gattReceiver drops every broadcast so the teardown cannot be undone by late
     * events.
     */
    private boolean finished = false;
    private Date startDate;
    /**
     * Kept so that reconnectTask can rebind the same service Intent.
     */
    private Intent serviceIntent;

    /**
     * One connection object serves both bindings, so the connected component is identified by the
     * suffix of its class name.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            String name = componentName.getClassName();
            if (name.endsWith("LocationService")) {
                locationService = ((LocationService.LocationBinder) service).getService();
            } else if (name.endsWith("BluetoothLeService")) {
                bluetoothService = ((BluetoothLeService.LocalBinder) service).getService();
                // If initialization fails, the screen closes, because every later step needs a
                // working bluetoothService.
                if (bluetoothService.initialize()) {
                    bluetoothService.connect(macAddress);
                    // Only sent before the first frame is parsed; reconnect rebinds after data has
                    // flowed leave the display mode unchanged.
                    if (measureType < 0) {
                        setDisplayMode(3);
                    }
                } else {
                    finish();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            String name = componentName.getClassName();
            if (name.endsWith("LocationService")) {
                locationService = null;
            } else if (name.endsWith("BluetoothLeService")) {
                bluetoothService = null;
            }
        }
    };

    /**
     * Dispatches the five actions from createGattIntentFilter; broadcasts are delivered on the
     * main thread, so they never run at the same time as the Handler runnables.
     */
    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (finished)
                return;

            String action = intent.getAction();
            String tag = null;
            if ("jp.co.whs2mybeatandroidsample.ACTION_GATT_CONNECTED".equals(action)) {
                Log.d("gattUpdateReceiver", "ACTION_GATT_CONNECTED");
                // Connection restored: cancel the pending reconnect and credit the outage to the
                // fragment, then hide the notice and stop zero-filling.
                finishReconnect();
                noticeText.setVisibility(View.INVISIBLE);
                stopProgressTick();
            } else if ("jp.co.whs2mybeatandroidsample.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.d("gattUpdateReceiver", "ACTION_GATT_DISCONNECTED");
                // A disconnect while paused is expected after the user stops, so it neither
                // reconnects nor shows a notice.
                if (!paused) {
                    // onDisconnected must run first because it records disconnectTime and posts
                    // reconnectTask, which showConnectionLost may cancel straight away.
                    onDisconnected();
                    noticeText.setText(R.string.connection_missing);
                    noticeText.setVisibility(View.VISIBLE);
                    showConnectionLost();
                }
            } else if ("jp.co.whs2mybeatandroidsample.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                tag = "ACTION_GATT_SERVICES_DISCOVERED";
                bluetoothService.setNotificationEnabled(true);
            } else if ("jp.co.whs2mybeatandroidsample.ACTION_DATA_AVAILABLE_MEASURE".equals(action)) {
                tag = "ACTION_DATA_AVAILABLE_MEASURE";
                // The recording's data array must hold at least two elements, because index 1 is
                // read as the frame type.
                Recording recording = (Recording) intent.getSerializableExtra("jp.co.valdavex.INTENT_RECEIVED_OBJ");
                // handleMeasurement must run before updateMeasurement so that the fragment exists;
                // measureType is refreshed afterwards from the same byte.
                handleMeasurement(recording);
                updateMeasurement(recording);
                measureType = FrameParser.getFrameType(recording.getData()[1]);
            } else if ("jp.co.whs2mybeatandroidsample.ACTION_DATA_AVAILABLE_SETTING".equals(action)) {
                tag = "ACTION_DATA_AVAILABLE_SETTING";
            }
            if (tag != null) {
                Log.d("gattUpdateReceiver", tag);
            }
        }
    };

    /**
     * Redraws the elapsed time every 1000 ms and reposts itself until stopTimers removes it; for
     * example, 3725000 ms renders as 1:02:05.
     */
    private Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            String timeString = MeasurementActivity.formatElapsed(startTime, System.currentTimeMillis());
            timerText.setText(timeString);
            timerHandler.postDelayed(this, 1000L);
        }
    };

    /**
     * Reposts itself before saving, so a save that throws does not stop the 10-second cycle.
     * Because startTimers posts it without a delay, the first save happens at start.
     */
    private Runnable tempSaveTick = new Runnable() {
        @Override
        public void run() {
            tempSaveHandler.postDelayed(this, 10000L);
            saveTempData();
        }
    };

    // Re-registers the receiver and rebinds the services, then reconnects to the device
    private Runnable reconnectTask = new Runnable() {
        // Runs once per disconnect and does not repost itself. Unbinding and rebinding makes
        // onServiceConnected run again, which calls initialize and connect once more.
        @Override
        public void run() {
            Log.d("connectRunnable", "run start.");
            // Unregistering before registering again keeps a single registration of gattReceiver.
            unregisterReceiver(gattReceiver);
            unbindService(MeasurementActivity.this.serviceConnection);
            registerReceiver(gattReceiver, MeasurementActivity.createGattIntentFilter());
            // The flag value 1 is Context.BIND_AUTO_CREATE.
            bindService(MeasurementActivity.this.serviceIntent, MeasurementActivity.this.serviceConnection, 1);
            bindService(new Intent(MeasurementActivity.this, LocationService.class), MeasurementActivity.this.serviceConnection, 1);
            // Uses the bluetoothService reference held from the earlier binding, since the rebind
            // completes asynchronously.
            bluetoothService.connect(macAddress);
        }
    };

    /**
     * While the connection is lost, advances the charts about every 25 ms with no device data so
     * that time keeps moving on screen.
     */
    private Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            MeasurementActivity.this.updateProgress();
            progressHandler.postDelayed(this, 25L);
        }
    };

    // Rounds to two decimal places using the digit below the third decimal
    public static String formatDecimal2(double value) {
        // d is the value in thousandths, kept to one decimal; for 1.2367 this gives 1236.7, and
        // its last integer digit is the third decimal.
        double d = (double) Math.round(value * 10000.0D) / 10.0D;
        int intValue = (int) d % 10;
        if (d > 0.0D ? intValue > 5 : intValue <=5) {
            d = Math.round(d / 10.0D);
        } else {
            d = Math.floor(d / 10.0D);
        }
        d /= 100.0D;
        return String.format(Locale.JAPAN, "%.2f", d);
    }

    /**
     * Chooses the fragment from the first frame's type: 1 or 2 gives the RRI view and 3 the PQRST
     * view. Any other type returns after initialSetup has already been cleared, so no fragment is
     * added for the rest of the session.
     */
    private void handleMeasurement(Recording recording) {
        Fragment frag;
        if (initialSetup) {
            initialSetup = false;
            measureType = FrameParser.getFrameType(recording.getData()[1]);
            switch (measureType){
                case 1:
                case 2:
                    frag = RriMeasurementFragment.newInstance(serialNumber);
                    break;
                case 3:
                    frag = PqrstMeasurementFragment.newInstance(serialNumber);
                    break;
                default:
                    return;
            }
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            ft.add(R.id.linear_layout_container, frag);
            ft.commit();
        }
    }

    // Rounds to one decimal place using the digit below the second decimal
    public static String formatDecimal1(double value) {
        double d = (double) Math.round(value * 1000.0D) / 10.0D;
        int intValue = (int) d % 10;
        if (d > 0.0D ? intValue > 5 : intValue <=5) {
            d = Math.round(d / 10.0D);
        } else {
            d = Math.floor(d / 10.0D);
        }
        d /= 10.0D;
        return String.format(Locale.JAPAN, "%.1f", d);
    }

    /**
     * Uses commons-lang DurationFormatUtils; formatPeriod measures from time1 to time2 in the
     * H:mm:ss pattern.
     */
    private static String formatElapsed(long time1, long time2) {
        return DurationFormatUtils.formatPeriod(time1, time2, "H:mm:ss");
    }

    /**
     * backEnabled is true from the back key and false from the end button.
     */
    private void showStopDialog(Boolean backEnabled) {
        EditTextDialogFragment.newInstance(
                R.string.measurement_dialog_title,
                R.string.measurement_dialog_message,
                backEnabled,
                null).show(getFragmentManager(), DialogUtils.dialogTag);
    }

    /**
     * Feeds one frame to the current fragment and updates the battery icon. The stored elapsed
     * time is reused by reconnect accounting and updateProgress.
     */
    private void updateMeasurement(Recording recording) {
        // Placed before the paused and fragment checks, so every received frame reaches
        // DialogUtils.cancelDialog, pairing with the showDialog calls in onCreate and on resume.
        DialogUtils.cancelDialog();
        Fragment frag = this.getSupportFragmentManager().findFragmentById(R.id.linear_layout_container);
        if (this.paused || frag == null || recording == null) {
            return;
        }
        // The first frame after start or resume starts the timers, so elapsed time counts from
        // that frame.
        if (this.timerHandler == null) {
            startTimers();
        }
        long time = System.currentTimeMillis() - startTime;
        // A second frame within the same millisecond is dropped, which keeps chart timestamps
        // strictly increasing.
        if (this.elapsedTime == time) {
            return;
        }
        this.elapsedTime = time;
        Log.d("MeasurementActivity", "bleMeasurement start.");
        SignalLevel level = SignalLevel.EMPTY;
        // The RRI fragment receives elapsed seconds as a float, and the PQRST fragment receives
        // milliseconds.
        if (recording instanceof MeasurementSummary) {
            RriMeasurementFragment rriMeasurementFragment = (RriMeasurementFragment) frag;
            rriMeasurementFragment.onMeasurementData(recording, this.elapsedTime / 1000.0F);
            level = ((MeasurementSummary) recording).getLevel();
        } else if (recording instanceof MeasurementData) {
            PqrstMeasurementFragment PqrstMeasurementFragment = (PqrstMeasurementFragment) frag;
            PqrstMeasurementFragment.addMeasurement(recording, this.elapsedTime);
            level = ((MeasurementData) recording).getLevel();
        }
        // Maps LEVEL1 to the 30% image and LEVEL2 to the 60% image; FULL shows full, and any other
        // level shows empty.
        if (this.batteryLevel != level) {
            this.batteryLevel = level;
            ImageView imageView;
            switch (level) {
                case LEVEL1:
                    imageView = this.batteryImage;
                    imageView.setImageResource(R.drawable.battery_30percent);
                    break;
                case LEVEL2:
                    imageView = this.batteryImage;
                    imageView.setImageResource(R.drawable.battery_60percent);
                    break;
                case FULL:
                    imageView = this.batteryImage;
                    imageView.setImageResource(R.drawable.battery_full);
                    break;
                default:
                    imageView = this.batteryImage;
                    imageView.setImageResource(R.drawable.battery_empty);
                    break;
            }

        }
    }

    /**
     * Clears the command queue so only this mode is pending, then sends it. bluetoothService must
     * already be bound.
     */
    private void setDisplayMode(int mode) {
        bluetoothService.commandQueue.clear();
        bluetoothService.commandQueue.add(mode);
        bluetoothService.sendCommand();
        this.mode = mode;
    }

    /**
     * Used both at creation and in reconnectTask, so the two registrations listen to the same
     * actions.
     */
    private static IntentFilter createGattIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.co.whs2mybeatandroidsample.ACTION_GATT_CONNECTED");
        filter.addAction("jp.co.whs2mybeatandroidsample.ACTION_GATT_DISCONNECTED");
        filter.addAction("jp.co.whs2mybeatandroidsample.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("jp.co.whs2mybeatandroidsample.ACTION_DATA_AVAILABLE_MEASURE");
        filter.addAction("jp.co.whs2mybeatandroidsample.ACTION_DATA_AVAILABLE_SETTING");
        return filter;
    }

    /**
     * Example: a disconnect at elapsed 30000 ms stores 30000 and immediately posts a single
     * reconnect attempt.
     */
    private void onDisconnected() {
        this.disconnectTime = this.elapsedTime;
        this.reconnectHandler = new Handler();
        this.reconnectHandler.post(this.reconnectTask);
    }

    /**
     * Only acts if a reconnect is pending. Example: disconnect at 30000 and reconnect when
     * updateProgress has pushed elapsedTime to 42999 gives 12999 ms, and integer division credits
     * 12 seconds. The PQRST fragment gets no offset.
     */
    private void finishReconnect() {
        if (this.reconnectHandler != null) {
            this.reconnectHandler.removeCallbacks(this.reconnectTask);
            this.reconnectHandler = null;
            this.reconnectDuration = this.elapsedTime - this.disconnectTime;
            Fragment frag = this.getSupportFragmentManager().findFragmentById(R.id.linear_layout_container);
            if (frag instanceof RriMeasurementFragment) {
                ((RriMeasurementFragment) frag).addTimeOffset(this.reconnectDuration / 1000L);
            } else {
                if (frag instanceof PqrstMeasurementFragment) {
                }
            }
        }
    }

    /**
     * When no frame has arrived yet (elapsedTime is 0), the session is abandoned; otherwise
     * zero-filling starts. Because onDisconnected posted reconnectTask in this same main-thread
     * callback, finishReconnect removes it before it can run.
     */
    private void showConnectionLost() {
        Fragment frag = this.getSupportFragmentManager().findFragmentById(R.id.linear_layout_container);
        if (this.elapsedTime == 0L) {
            try {
                stopTimers();
                finishReconnect();
                bluetoothService.disconnect();
                finished = true;
                FinishDialogFragment.newInstance(R.string.MS_S_016, true)
                        .show(getFragmentManager(), DialogUtils.dialogTag);
                return;
            } catch (Exception exception) {
                Log.d("showProgressDialog", "Exception");
            }
        }

        // The PQRST fragment resets its elapsed state before the progress ticks start feeding it.
        if (!paused && frag != null) {
            if (frag instanceof PqrstMeasurementFragment) {
                ((PqrstMeasurementFragment) frag).resetElapsed();
            }
            this.progressHandler = new Handler();
            progressHandler.post(progressTick);
        }
    }

    /**
     * Called on reconnect and on every button press; besides stopping the tick, it resets the
     * fragment's temperature axis or range.
     */
    private void stopProgressTick() {
        if (this.progressHandler != null) {
            this.progressHandler.removeCallbacks(this.progressTick);
            this.progressHandler = null;
        }
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.linear_layout_container);
        if (frag instanceof  RriMeasurementFragment) {
            ((RriMeasurementFragment) frag).resetTemperatureAxis();
        } else if (frag instanceof PqrstMeasurementFragment) {
            ((PqrstMeasurementFragment) frag).resetTemperatureRange();
        }

    }

    /**
     * Both runnables are posted without delay. The temp-save handler is only created if missing,
     * so a second call does not schedule another save cycle.
     */
    private void startTimers() {
        this.startDate = new Date();
        this.startTime = System.currentTimeMillis();
        this.timerHandler = new Handler();
        this.timerHandler.post(this.timerTick);
        if (this.tempSaveHandler == null) {
            this.tempSaveHandler = new Handler();
            this.tempSaveHandler.post(this.tempSaveTick);
        }
    }

    /**
     * Removing the callbacks before nulling matters: the runnables reschedule themselves through
     * these handlers.
     */
    private void stopTimers() {
        if (this.timerHandler != null) {
            this.timerHandler.removeCallbacks(this.timerTick);
            this.timerHandler = null;
        }
        if (this.tempSaveHandler != null) {
            this.tempSaveHandler.removeCallbacks(this.tempSaveTick);
            this.tempSaveHandler = null;
        }
    }

    /**
     * The local elapsedTime shadows the field. A tick within 25 ms of the last stored value is
     * skipped; for example, stored 10000 and now 10020 gives 10020 - 25 = 9995, which is below
     * 10000, so it returns.
     */
    private void updateProgress() {
        Fragment frag = this.getSupportFragmentManager().findFragmentById(R.id.linear_layout_container);
        if (this.paused || frag == null) {
            return;
        }
        long elapsedTime = System.currentTimeMillis() - this.startTime;
        if (this.elapsedTime > elapsedTime - 25.0F) {
            return;
        }
        this.elapsedTime = elapsedTime;
        // The RRI fragment appends zero samples up to the current second mark, and the PQRST
        // fragment just redraws at the current millisecond offset.
        if (frag instanceof RriMeasurementFragment) {
            ((RriMeasurementFragment) frag).appendZeroSamples(this.elapsedTime / 1000.0F);
        } else if (frag instanceof PqrstMeasurementFragment) {
            PqrstMeasurementFragment PqrstMeasurementFragment = (PqrstMeasurementFragment) frag;
            PqrstMeasurementFragment.updateCharts(this.elapsedTime);
        }
    }

    /**
     * Both fragment types report a negative timestamp on failure, which shows the MS_S_016 finish
     * dialog; the log line is written in every case.
     */
    private void saveTempData() {
        Fragment frag = this.getSupportFragmentManager().findFragmentById(R.id.linear_layout_container);
        if (frag != null) {
            if (frag instanceof RriMeasurementFragment) {
                RriMeasurementFragment rriMeasurementFragment = (RriMeasurementFragment) frag;
                long timestamp = rriMeasurementFragment.flushTmpRecords(this.getApplicationContext());
                if(timestamp < 0) {
                    FinishDialogFragment.newInstance(R.string.MS_S_016, true)
                            .show(getFragmentManager(), DialogUtils.dialogTag);
                }
            } else if(frag instanceof PqrstMeasurementFragment) {
                PqrstMeasurementFragment PqrstClinicalFragment = (PqrstMeasurementFragment)frag;
                long timestamp = PqrstClinicalFragment.saveDetails(this.getApplicationContext());
                if(timestamp < 0) {
                    FinishDialogFragment.newInstance(R.string.MS_S_016, true)
                            .show(getFragmentManager(), DialogUtils.dialogTag);
                }
            }
        }
        Log.i("MeasurementActivity", "Save temp data");
    }

    /**
     * Clears the charts and shows 0:00:00. Setting elapsedTime to 0 also makes a later disconnect
     * before the next frame end the session in showConnectionLost.
     */
    private void resetMeasurement() {
        Fragment frag = this.getSupportFragmentManager().findFragmentById(R.id.linear_layout_container);
        if (frag == null) {
            return;
        }
        if (frag instanceof RriMeasurementFragment) {
            ((RriMeasurementFragment) frag).reset();
        } else if (frag instanceof PqrstMeasurementFragment) {
            PqrstMeasurementFragment PqrstMeasurementFragment = (PqrstMeasurementFragment) frag;
            PqrstMeasurementFragment.clearCharts();
        }
        this.timerText.setText(this.timeFormat.format(0));
        this.elapsedTime = 0L;
    }

    /**
     * Discards the fragment's temporary records before closing or resetting. A null argument would
     * throw on unboxing.
     */
    public void finishMeasurement(Boolean finish) {
        Fragment frag = this.getSupportFragmentManager().findFragmentById(R.id.linear_layout_container);
        if (frag != null) {
            if (frag instanceof RriMeasurementFragment) {
                RriMeasurementFragment rriMeasurementFragment = (RriMeasurementFragment) frag;
                rriMeasurementFragment.clearTmpRecords(this.getApplicationContext());
            } else if(frag instanceof PqrstMeasurementFragment) {
                PqrstMeasurementFragment PqrstClinicalFragment = (PqrstMeasurementFragment)frag;
                PqrstClinicalFragment.clearStoredDetails(this.getApplicationContext());
            }
        }
        if (finish) {
            finish();
        } else {
            resetMeasurement();
        }
    }

    /**
     * Only the RRI save receives measureType. With no fragment, success stays false and the
     * failure path runs.
     */
    public void saveMeasurement(String comment, Boolean finishing){
        boolean success = false;
        Fragment frag = this.getSupportFragmentManager().findFragmentById(R.id.linear_layout_container);
        if (frag != null) {
            if (frag instanceof RriMeasurementFragment) {
                RriMeasurementFragment rriMeasurementFragment = (RriMeasurementFragment) frag;
                success = rriMeasurementFragment.saveMeasurement(this.getApplicationContext(), comment, startDate, measureType);
            } else if (frag instanceof PqrstMeasurementFragment) {
                PqrstMeasurementFragment PqrstClinicalFragment = (PqrstMeasurementFragment)frag;
                success = PqrstClinicalFragment.saveMeasurement(this.getApplicationContext(), comment, startDate);
            }
        }
        // On failure the button is put back to its stop appearance, and measurementFailed makes
        // the next press pause again so the user can retry.
        if (!success) {
            Log.i("I/MeasurementActivity","Fail Measurement");
            FinishDialogFragment.newInstance(R.string.MS_S_009, false)
                    .show(getFragmentManager(), DialogUtils.dialogTag);
            measurementFailed = true;
            measurementButton.setText(R.string.measurement_stop);
            measurementButton.setBackgroundResource(R.drawable.btn_danger_stateful);
        } else if (finishing) {
            finish();
        } else {
            resetMeasurement();
        }
    }

    /**
     * Without a fragment, or while paused, there is nothing to save and the screen closes;
     * otherwise the stop dialog opens with back enabled.
     */
    @Override
    public void onBackPressed() {
        if (this.getSupportFragmentManager().findFragmentById(R.id.linear_layout_container) == null) {
            finish();
            return;
        }
        if (!paused) {
            showStopDialog(true);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout を設定
        setContentView(R.layout.activity_measurement);
        // ダイアログ表示
        DialogUtils.showDialog(getFragmentManager(), new DialogUtils.TimeoutCallback() {
            @Override
            public void onTimeout() {
                try {
                    stopTimers();
                    finishReconnect();
                    bluetoothService.disconnect();
                    finished = true;
                    FinishDialogFragment.newInstance(R.string.MS_S_016, true)
                            .show(getFragmentManager(), DialogUtils.dialogTag);
                    return;
                } catch (Exception exception) {
                    Log.d("showProgressDialog", "Exception");
                }
            }
        });

        Intent intent = getIntent();
        this.serialNumber = intent.getStringExtra("serial_number");
        this.macAddress = intent.getStringExtra("mac_address");
        // With saved state the fragment manager restores the existing fragment, so no new one is
        // added.
        this.initialSetup = savedInstanceState == null;
        this.timerText = (TextView) findViewById(R.id.text_view_timer);
        // Without UTC, format(0) would show the local time at the epoch and not 0:00:00.
        this.timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.timerText.setText(this.timeFormat.format(0));
        this.batteryImage = (ImageView) findViewById(R.id.image_view_battery);
        this.batteryImage.setImageResource(R.drawable.battery_empty);
        this.batteryLevel = SignalLevel.EMPTY;
        this.noticeText = (TextView) findViewById(R.id.text_view_notice);

        this.measurementButton = (Button) findViewById(R.id.button_measurement_end);
        // Toggles between resume and pause; the timers themselves restart only on the next frame,
        // through updateMeasurement.
        this.measurementButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignores presses that DialogUtils treats as rapid repeats.
                if (DialogUtils.isRapidRepeat())
                    return;

                stopProgressTick();
                // Resume only if the last save did not fail; the waiting dialog with its timeout
                // teardown is shown again.
                if (paused && !measurementFailed) {
                    paused = false;
                    measurementButton.setText(R.string.measurement_stop);
                    measurementButton.setBackgroundResource(R.drawable.btn_danger_stateful);
                    DialogUtils.showDialog(getFragmentManager(), new DialogUtils.TimeoutCallback() {
                        @Override
                        public void onTimeout() {
                            try {
                                stopTimers();
                                finishReconnect();
                                bluetoothService.disconnect();
                                finished = true;
                                FinishDialogFragment.newInstance(R.string.MS_S_016, true)
                                        .show(getFragmentManager(), DialogUtils.dialogTag);
                                return;
                            } catch (Exception exception) {
                                Log.d("showProgressDialog", "Exception");
                            }
                        }
                    });

                } else {
                    // Pause: the failure flag is cleared here so that, after a failed save, the
                    // following press can resume.
                    paused = true;
                    measurementFailed = false;
                    measurementButton.setText(R.string.measurement_start);
                    measurementButton.setBackgroundResource(R.drawable.btn_success_stateful);
                    noticeText.setVisibility(View.INVISIBLE);
                    Fragment frag = getSupportFragmentManager().findFragmentById(R.id.linear_layout_container);
                    if (frag == null) {
                        resetMeasurement();
                    } else {
                        showStopDialog(false);
                    }
                    // Resetting the stored battery level to EMPTY makes the first frame after
                    // resume redraw the icon.
                    stopTimers();
                    batteryImage.setImageResource(R.drawable.battery_empty);
                    batteryLevel = SignalLevel.EMPTY;
                }
            }
        });

        registerReceiver(gattReceiver, createGattIntentFilter());
        serviceIntent = new Intent(this, BluetoothLeService.class);
        // Flag 1 is BIND_AUTO_CREATE; both services share serviceConnection and are told apart in
        // onServiceConnected.
        bindService(serviceIntent, this.serviceConnection, 1);
        bindService(new Intent(this, LocationService.class), serviceConnection, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All runnables are stopped before the receiver is unregistered; a pending reconnectTask
        // would otherwise register it again and rebind after destruction.
        stopTimers();
        stopProgressTick();
        finishReconnect();
        unregisterReceiver(this.gattReceiver);
        unbindService(this.serviceConnection);
        // The service may not have connected yet.
        if (bluetoothService != null) {
            bluetoothService.disconnect();
        }
        // Dropping the references keeps late callbacks from using unbound services.
        bluetoothService = null;
        locationService = null;
    }
}
