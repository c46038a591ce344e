/*
 * Receives each device, with its RSSI, that BleScanner finds.
 */
package valdavex.co.jp.whs2.whs2_android.ble;

import valdavex.co.jp.whs2.whs2_android.device.BluetoothDeviceInfo;

public interface ScanListener {
    void onDeviceFound(BluetoothDeviceInfo bluetoothDeviceInfo);
}
