/*
 * Holds one GATT link to a sensor and reports on it through broadcasts. initialize must find the
 * adapter before connect opens a link or reuses the current one. On connect the callback starts
 * service discovery, and discovery picks the notify and write characteristics by their properties.
 * Until that has happened, setNotificationEnabled and sendCommand return without acting.
 * Notifications pass through received, which broadcasts a parsed frame as a timestamped Recording
 * and any other bytes as UTF-8 reply text. close, which onUnbind also calls, clears the link, the
 * address and both characteristics.
 */
package valdavex.co.jp.whs2.whs2_android.activity;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import valdavex.co.jp.whs2.whs2_android.device.CommandEncoder;
import valdavex.co.jp.whs2.whs2_android.device.Frame;
import valdavex.co.jp.whs2.whs2_android.device.FrameParser;
import valdavex.co.jp.whs2.whs2_android.device.measurement.Recording;

/**
 * Keeps the GATT link to one sensor. Link changes, received frames and command replies reach the
 * bound activities as broadcasts.
 */
public class BluetoothLeService extends Service {

    /** The service the sensor advertises (the same UUID BleScanner filters on). */
    private static final UUID SERVICE_UUID = UUID.fromString("63dd7335-6155-4919-8b85-8e329c8e5c79");
    /** Client characteristic configuration descriptor, which switches notifications on. */
    private static final UUID CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Every bind gets this same binder; LocalBinder.getService hands bound clients this instance
     * so they can call its methods directly.
     */
    private final IBinder binder = new LocalBinder();

    /**
     * Commands waiting to be written. The head is the pending command: sendCommand writes it, and
     * a resend writes it again until the caller clears it.
     */
    public final List<Integer> commandQueue = new ArrayList<>();

    /**
     * Set once by initialize; connect refuses to work while it is null.
     */
    private BluetoothAdapter adapter;
    /**
     * Null when no link object exists; after a disconnect it stays set, so connect can reuse it
     * for the same address.
     */
    private BluetoothGatt gatt;
    /**
     * The address gatt was opened for; connect compares it to decide between reusing the link and
     * opening a new one.
     */
    private String address;
    /**
     * Set only by onServicesDiscovered and cleared on disconnect and close, so both are null
     * before discovery.
     */
    private BluetoothGattCharacteristic notifyCharacteristic;
    private BluetoothGattCharacteristic writeCharacteristic;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only the connected and disconnected states are handled; other states produce no
            // broadcast.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast("jp.co.whs2mybeatandroidsample.ACTION_GATT_CONNECTED");
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The characteristics are dropped but gatt is kept, so after a reconnect nothing
                // can be written until discovery sets them again.
                notifyCharacteristic = null;
                writeCharacteristic = null;
                broadcast("jp.co.whs2mybeatandroidsample.ACTION_GATT_DISCONNECTED");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            // A failed discovery or a missing service is only logged, so SERVICES_DISCOVERED is
            // never broadcast for that link.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                Log.w("BluetoothLeService", "sensor service not found: " + status);
                return;
            }
            // The code names no characteristic, so they are told apart by what they can do.
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                int properties = characteristic.getProperties();
                // A characteristic that can notify is taken as the notify one even if it can also
                // write. When several match, the last in the list wins.
                if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    notifyCharacteristic = characteristic;
                } else if ((properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                    writeCharacteristic = characteristic;
                }
            }
            // Broadcast even when neither characteristic was found; later setNotificationEnabled
            // and sendCommand calls then do nothing.
            broadcast("jp.co.whs2mybeatandroidsample.ACTION_GATT_SERVICES_DISCOVERED");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // A failed write, or a write to any other descriptor, sends no signal, so listeners
            // waiting for CHARACTERISTIC_SETTING keep waiting.
            if (status == BluetoothGatt.GATT_SUCCESS && CONFIG_DESCRIPTOR_UUID.equals(descriptor.getUuid())) {
                broadcast("jp.co.whs2mybeatandroidsample.ACTION_GATT_CHARACTERISTIC_SETTING");
            }
        }

        /** Android 12 and older (minSdk 23) call only this form; newer ones reach it by default. */
        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Reads the value currently held by the characteristic object.
            received(characteristic.getValue());
        }
    };

    public class LocalBinder extends Binder {
        BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding closes the link, so the next connect opens a new one.
        close();
        return super.onUnbind(intent);
    }

    public boolean initialize() {
        // The lookup runs only once. The result is false when the system has no Bluetooth manager
        // or no adapter.
        if (adapter == null) {
            BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager == null) {
                return false;
            }
            adapter = manager.getAdapter();
        }
        return adapter != null;
    }

    public boolean connect(String address) {
        if (adapter == null || address == null) {
            return false;
        }
        // A known link to the same sensor is reused.
        if (gatt != null && address.equals(this.address)) {
            // The result only says whether the reconnect request was accepted; the connection
            // itself is reported later through onConnectionStateChange.
            return gatt.connect();
        }
        // Any link to another sensor is closed first, so at most one sensor is held at a time.
        close();
        // With autoConnect false the system connects directly instead of waiting for the device in
        // the background.
        gatt = adapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
        // The address is stored even when connectGatt returned null; a later connect to it then
        // takes the close-and-open path, because gatt is null.
        this.address = address;
        return gatt != null;
    }

    public void disconnect() {
        if (gatt != null) {
            // Only asks the link to drop. gatt stays, and the DISCONNECTED broadcast comes from
            // the callback.
            gatt.disconnect();
        }
    }

    public void close() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        address = null;
        notifyCharacteristic = null;
        writeCharacteristic = null;
    }

    /**
     * Switches the sensor's notifications; ACTION_GATT_CHARACTERISTIC_SETTING follows once the
     * sensor has taken the setting.
     */
    public void setNotificationEnabled(boolean enabled) {
        // Without a link or a notify characteristic this returns silently, and no
        // CHARACTERISTIC_SETTING broadcast follows.
        if (gatt == null || notifyCharacteristic == null) {
            return;
        }
        // This switch is local only; the sensor itself is told through the descriptor write below.
        gatt.setCharacteristicNotification(notifyCharacteristic, enabled);
        BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(CONFIG_DESCRIPTOR_UUID);
        // When the characteristic has no configuration descriptor, only the local switch happens
        // and no confirmation is broadcast.
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Writes the pending command. Without a link, or with nothing pending, nothing is written.
     */
    public void sendCommand() {
        if (gatt == null || writeCharacteristic == null || commandQueue.isEmpty()) {
            return;
        }
        // Only the head is encoded, with null as the second argument. It is read and not removed,
        // so with a queue of [a, b] every call writes a until the caller removes it.
        writeCharacteristic.setValue(CommandEncoder.buildCommand(commandQueue.get(0), null));
        gatt.writeCharacteristic(writeCharacteristic);
    }

    /**
     * A notification is either a measurement frame or the reply to a command.
     */
    private void received(byte[] value) {
        // Empty or missing values are dropped and broadcast nothing.
        if (value == null || value.length == 0) {
            return;
        }
        Frame frame = FrameParser.parseFrame(value);
        // A null result from the parser means the bytes are not a measurement frame, so they are
        // treated as a command reply.
        if (frame != null) {
            Recording recording = frame.toMeasurement();
            // The timestamp is the phone's time on receipt.
            recording.setTimestamp(System.currentTimeMillis());
            Intent intent = new Intent("jp.co.whs2mybeatandroidsample.ACTION_DATA_AVAILABLE_MEASURE");
            intent.putExtra("jp.co.valdavex.INTENT_RECEIVED_OBJ", recording);
            sendBroadcast(intent);
        } else {
            Intent intent = new Intent("jp.co.whs2mybeatandroidsample.ACTION_DATA_AVAILABLE_SETTING");
            // The reply bytes are decoded as UTF-8 text.
            intent.putExtra("jp.co.valdavex.INTENT_RESULT", new String(value, Charset.forName("UTF-8")));
            sendBroadcast(intent);
        }
    }

    /**
     * These intents carry the action only, with no extras.
     */
    private void broadcast(String action) {
        sendBroadcast(new Intent(action));
    }
}
