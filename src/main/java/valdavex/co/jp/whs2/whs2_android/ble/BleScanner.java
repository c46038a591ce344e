/*
 * Scans for Bluetooth LE devices that advertise one fixed service UUID and passes each hit to a
 * ScanListener. initialize must succeed first, since it sets up the adapter, a low-latency scanner
 * with the service filter, and the callback. startScan begins a scan and posts a delayed task on a
 * Handler that ends it after the timeout. stopScan ends it early and cancels that task, and the
 * shared scanning flag makes a new start stop any scan already running.
 */
package valdavex.co.jp.whs2.whs2_android.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.ParcelUuid;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import valdavex.co.jp.whs2.whs2_android.R;
import valdavex.co.jp.whs2.whs2_android.device.BluetoothDeviceInfo;

public class BleScanner {
    private BluetoothAdapter adapter;
    private ScanCallback scanCallback;
    private ScanSettings scanSettings;
    private BluetoothLeScanner scanner;
    private boolean scanning;

    private List<ScanFilter> filters = new ArrayList<>();
    private ScanListener listener;
    private Handler handler = new Handler();
    // Stops the running scan once the timeout has elapsed
    private Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            // While Bluetooth is off this does nothing, so the scanning flag keeps its old value.
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                BleScanner.this.scanning = false;
                if (BleScanner.this.scanner != null) {
                    BleScanner.this.scanner.stopScan(BleScanner.this.scanCallback);
                }
            }
        }
    };

    private void initScanner() {
        this.scanner = this.adapter.getBluetoothLeScanner();
        this.scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        // Only advertisers carrying this service UUID are reported.
        this.filters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("63dd7335-6155-4919-8b85-8e329c8e5c79")).build());
    }

    private ScanCallback createScanCallback() {
        return new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                // Results without a device are dropped, and the listener is called with no null
                // check, so setListener must run before scanning.
                if (result != null && result.getDevice() != null) {
                    BleScanner.this.listener.onDeviceFound(new BluetoothDeviceInfo(result.getDevice(), result.getRssi()));
                }
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
            }
        };
    }

    public void stopScan() {
        if (BluetoothAdapter.getDefaultAdapter().isEnabled() && this.scanner != null) {
            this.scanner.stopScan(this.scanCallback);
            this.scanning = false;
            // Cancelling the pending timeout keeps an old task from stopping a later scan early.
            this.handler.removeCallbacks(this.stopScanTask);
        }
    }

    public void startScan(long stopTimeout) {
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            if (this.scanning) {
                // With two calls using 10000 ms, the first timeout is cancelled here, so the scan
                // stops 10 s after the second call.
                stopScan();
            }
            // stopTimeout is in milliseconds.
            this.handler.postDelayed(this.stopScanTask, stopTimeout);
            this.scanning = true;
            if (this.scanner != null) {
                this.scanner.startScan(this.filters, this.scanSettings, this.scanCallback);
            }
        }
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    public boolean initialize(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService("bluetooth");
        if (bluetoothManager == null) {
            // A missing system service fails silently, while a missing adapter shows a
            // not-supported toast.
            return false;
        }
        this.adapter = bluetoothManager.getAdapter();
        if (this.adapter == null) {
            Toast.makeText(context, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            return false;
        }
        initScanner();
        this.scanCallback = createScanCallback();
        return true;
    }
}
