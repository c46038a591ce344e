/*
 * Runs the measurement-mode screen. It binds to BluetoothLeService, connects to the device whose
 * MAC address came in the launching intent, and reacts to GATT broadcasts from that service. Once
 * notifications are set up, it starts a measurement command if the hosted ModeSelectionFragment
 * has no mode selected, then resends that command every second through a Handler until the counter
 * runs out or stopTimer cancels it. Setting replies go to the fragment together with the command
 * value last sent, and disconnects and timeouts end in a finish dialog.
 */
package valdavex.co.jp.whs2.whs2_android.activity;

import android.app.DialogFragment;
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

import valdavex.co.jp.whs2.whs2_android.R;
import valdavex.co.jp.whs2.whs2_android.dialog.DialogUtils;
import valdavex.co.jp.whs2.whs2_android.view.dialog.FinishDialogFragment;

public class MeasurementModeActivity extends AppCompatActivity {

    private BluetoothLeService bluetoothService;
    private String macAddress;
    private String serialNumber;
    /**
     * Command value last passed to startMeasurement; it stays -1 until the first call and goes to
     * the fragment with each setting reply.
     */
    private int measurementIndex = -1;
    /**
     * Counts polls since the last start; startMeasurement and stopTimer reset it to 0 so each
     * command gets its full set of retries.
     */
    private int tickCount = 0;
    private static final int POLL_INTERVAL_MS = 1000;
    private static final int MAX_TICKS = 3;

    private Handler handler = new Handler();
    // Resends the pending command up to MAX_TICKS times, then reports a timeout.
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            tickCount++;
            if (tickCount <= MAX_TICKS) {
                bluetoothService.sendCommand();
                handler.postDelayed(this, POLL_INTERVAL_MS);
            } else {
                showTimeoutError();
            }
        }
    };

    /**
     * The connection completes only after bindService in onCreate, so bluetoothService is null
     * until onServiceConnected runs.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bluetoothService = ((BluetoothLeService.LocalBinder) service).getService();
            // If the service cannot initialize, the screen closes instead of connecting; otherwise
            // it connects to the MAC address read in onCreate.
            if (!bluetoothService.initialize()) {
                MeasurementModeActivity.this.finish();
            } else {
                bluetoothService.connect(macAddress);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bluetoothService = null;
        }
    };

    /**
     * Dispatches on the action string; actions with no branch here are received and ignored.
     */
    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("jp.co.whs2mybeatandroidsample.ACTION_GATT_DISCONNECTED".equals(action)) {
                // Stops the retry loop first so no command is resent to a device that is gone.
                handler.removeCallbacks(pollRunnable);
                Log.d("gattUpdateReceiver", "ACTION_GATT_DISCONNECTED");
                DialogFragment dialog = FinishDialogFragment.newInstance(R.string.MS_S_016, true);
                DialogUtils.cancelDialog();
                DialogUtils.dismissDialog(MeasurementModeActivity.this.getFragmentManager());
                dialog.show(MeasurementModeActivity.this.getFragmentManager(), DialogUtils.dialogTag);

            } else if ("jp.co.whs2mybeatandroidsample.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // Notifications are enabled once services are discovered; the
                // characteristic-setting broadcast that follows drives the first command.
                bluetoothService.setNotificationEnabled(true);
                Log.d("gattUpdateReceiver", "ACTION_GATT_SERVICES_DISCOVERED");

            } else if ("jp.co.whs2mybeatandroidsample.ACTION_GATT_CHARACTERISTIC_SETTING".equals(action)) {
                Fragment frag = MeasurementModeActivity.this.getSupportFragmentManager()
                        .findFragmentById(R.id.linear_layout_container);
                if (frag instanceof ModeSelectionFragment) {
                    ModeSelectionFragment selectionFrag = (ModeSelectionFragment) frag;
                    // A negative selected mode means no mode was picked, so the measurement starts
                    // automatically with value 0; nothing happens if another fragment is in the
                    // container.
                    if (selectionFrag.getSelectedMode() < 0) {
                        MeasurementModeActivity.this.startMeasurement(0);
                    }
                }

            } else if ("jp.co.whs2mybeatandroidsample.ACTION_DATA_AVAILABLE_MEASURE".equals(action)) {
                Log.d("gattUpdateReceiver", "ACTION_DATA_AVAILABLE_MEASURE");

            } else if ("jp.co.whs2mybeatandroidsample.ACTION_DATA_AVAILABLE_SETTING".equals(action)) {
                // The reply arrives as a string extra and is forwarded unchanged, or as null if
                // the extra is absent.
                String jsonResult = intent.getStringExtra("jp.co.valdavex.INTENT_RESULT");
                passResultToFragment(jsonResult);
                Log.d("gattUpdateReceiver", "ACTION_DATA_AVAILABLE_SETTING");

            }
        }
    };

    /**
     * Delivers a reply only while ModeSelectionFragment is in the container, paired with
     * measurementIndex so the fragment knows which command it answers.
     */
    private void passResultToFragment(String jsonResult) {
        Fragment frag = MeasurementModeActivity.this.getSupportFragmentManager()
                .findFragmentById(R.id.linear_layout_container);
        if (frag instanceof ModeSelectionFragment) {
            ((ModeSelectionFragment) frag).onResponse(jsonResult, measurementIndex);
        }
    }

    /**
     * Every action the receiver handles must be listed here, or those broadcasts never reach it.
     */
    private static IntentFilter createGattIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.co.whs2mybeatandroidsample.ACTION_GATT_CONNECTED");
        filter.addAction("jp.co.whs2mybeatandroidsample.ACTION_GATT_DISCONNECTED");
        filter.addAction("jp.co.whs2mybeatandroidsample.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("jp.co.whs2mybeatandroidsample.ACTION_DATA_AVAILABLE_MEASURE");
        filter.addAction("jp.co.whs2mybeatandroidsample.ACTION_DATA_AVAILABLE_SETTING");
        filter.addAction("jp.co.whs2mybeatandroidsample.ACTION_GATT_CHARACTERISTIC_SETTING");
        return filter;
    }

    /**
     * Example with value 0: the command goes out at once, pollRunnable resends it at about 1, 2
     * and 3 seconds, and the timeout dialog appears at about 4 seconds unless stopTimer runs
     * first.
     */
    public void startMeasurement(int intervalMs) {
        tickCount = 0;
        // Cancelling any earlier poll and clearing the queue keeps two retry loops, or stale
        // commands, from running side by side.
        handler.removeCallbacks(pollRunnable);
        bluetoothService.commandQueue.clear();
        bluetoothService.commandQueue.add(intervalMs);
        bluetoothService.sendCommand();
        measurementIndex = intervalMs;
        handler.postDelayed(pollRunnable, POLL_INTERVAL_MS);
    }

    /**
     * Cancels polling before showing the finish dialog so the timeout is reported once; dialogs
     * tracked by DialogUtils are cleared first, and the new one uses the same tag.
     */
    public void showTimeoutError() {
        handler.removeCallbacks(pollRunnable);
        DialogFragment dialog = FinishDialogFragment.newInstance(R.string.MS_S_006, true);
        dismissDialogs();
        DialogUtils.dismissDialog(MeasurementModeActivity.this.getFragmentManager());
        dialog.show(MeasurementModeActivity.this.getFragmentManager(), DialogUtils.dialogTag);
    }

    /**
     * Only the serial number is passed on to the next screen.
     */
    public void openCardiacCycleMode() {
        Intent intent = new Intent(getApplication(), CardiacCycleModeActivity.class);
        intent.putExtra("serial_number", serialNumber);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * On timeout it shows the same finish message as a disconnect; a failure to show it is caught
     * and logged, so it does not crash the activity.
     */
    public void showProgressDialog() {
        DialogUtils.showDialog(getFragmentManager(),
                new DialogUtils.TimeoutCallback() {
                    @Override
                    public void onTimeout() {
                        try {
                            FinishDialogFragment.newInstance(R.string.MS_S_016, true)
                                    .show(MeasurementModeActivity.this.getFragmentManager(),
                                            DialogUtils.dialogTag);
                        } catch (Exception e) {
                            Log.d("showProgressDialog", "Exception");
                        }
                    }
                }
        );
    }

    public void dismissDialogs() {
        DialogUtils.cancelDialog();
        DialogUtils.dismissDialog(MeasurementModeActivity.this.getFragmentManager());
    }

    public void stopTimer() {
        tickCount = 0;
        handler.removeCallbacks(pollRunnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measurement_mode);

        // The fragment must sit in this container, because the receiver and passResultToFragment
        // look it up by this id.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.linear_layout_container, ModeSelectionFragment.newInstance());
        ft.commit();

        Intent intent = getIntent();
        serialNumber = intent.getStringExtra("serial_number");
        macAddress = intent.getStringExtra("mac_address");

        // Registered once for the screen's life; onDestroy unregisters it.
        registerReceiver(gattReceiver, createGattIntentFilter());
        // Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if it is not already
        // running.
        bindService(new Intent(this, BluetoothLeService.class), serviceConnection, 1);
        // The progress dialog stays until dismissDialogs, a disconnect, the timeout error or its
        // own timeout callback replaces it.
        showProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Polling is cancelled before the service is unbound and closed, so a pending tick cannot
        // send through a released service.
        handler.removeCallbacks(pollRunnable);
        DialogUtils.cancelDialog();
        unregisterReceiver(gattReceiver);
        unbindService(serviceConnection);
        // The field may already be null if the service disconnected or never connected.
        if (bluetoothService != null) {
            bluetoothService.close();
        }
        bluetoothService = null;
    }
}
