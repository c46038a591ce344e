/*
 * Pairs an Android BluetoothDevice with an int rssi value and passes the name and address through
 * to the device.
 */
package valdavex.co.jp.whs2.whs2_android.device;

import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceInfo {
	private BluetoothDevice device;

	private int rssi;

	/**
	 * Leaves device null, so getName and getAddress then throw NullPointerException.
	 */
	public BluetoothDeviceInfo() {

	}

	public BluetoothDeviceInfo(BluetoothDevice device, int rssi) {
		this.device = device;
		this.rssi = rssi;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public String getName() {
		return device.getName();
	}

	public String getAddress() {
		return device.getAddress();
	}
}
