package valdavex.co.jp.whs2.whs2_android;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * A stand-in for the wearable heart sensor (WHS-2), the device the app talks to over Bluetooth LE.
 * It is no part of the app: it drives Robolectric's Bluetooth shadows the way the real sensor
 * would answer. It advertises the sensor service to the app's LE scans, takes the GATT link the
 * app opens, answers each written command by CommandEncoder's reply rules and, when a run asks,
 * encodes the readings it is given into frames by BasicFrame's (types 1, 2) and ExtendedFrame's
 * (type 3) offsets. Everything it sends is computed from what the run gives it: address, 10-digit
 * serial, mode, battery level and the readings.
 */
public final class StandInSensor {
    /** The advertised service (BleScanner filters on it). */
    public static final UUID SERVICE = UUID.fromString("63dd7335-6155-4919-8b85-8e329c8e5c79");
    // The app names no characteristic; it tells them apart by their properties.
    private static final UUID NOTIFY = UUID.fromString("63dd7336-6155-4919-8b85-8e329c8e5c79");
    private static final UUID WRITE = UUID.fromString("63dd7337-6155-4919-8b85-8e329c8e5c79");
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Modes, numbered as ModeSelectionFragment.parseMode and the frame types number them. */
    public static final int RRI_AVERAGE = 1, RRI_PEAK = 2, PQRST = 3;
    /** C1/C2 mode digits per mode (index = mode). */
    private static final String[] MODE_DIGITS = {null, "20", "21", "10"};

    private final String address;
    private final String serial;
    private final int battery;
    private int mode;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<String> commands = new ArrayList<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private boolean connected;
    private boolean notifying;
    private int sequence;
    private long nextFrameAt;

    /**
     * @param mode RRI_AVERAGE, RRI_PEAK or PQRST
     * @param battery 0 (empty) .. 3 (full), sent in bits 6-7 of each frame's second byte
     */
    public StandInSensor(String address, String serial, int mode, int battery) {
        if (serial.length() != 10 || mode < RRI_AVERAGE || mode > PQRST || battery < 0 || battery > 3) {
            throw new IllegalArgumentException();
        }
        this.address = address;
        this.serial = serial;
        this.mode = mode;
        this.battery = battery;
    }

    public String address() { return address; }
    public String serial() { return serial; }
    public int mode() { return mode; }
    /** The texts of the commands written to it so far, e.g. "AA", "F7", "C1,20". */
    public List<String> commands() { return Collections.unmodifiableList(commands); }
    public boolean connected() { return connected; }
    public boolean notifying() { return connected && notifying; }

    /** The advertised name: the sensor's serial behind "WHS-2_". */
    public String name() { return "WHS-2_" + serial; }

    /**
     * Brings the sensor into range: switches the phone's Bluetooth on, takes the link whenever the
     * app calls connectGatt for its address, and advertises to the running LE scans and to every
     * later one.
     */
    public StandInSensor inRange() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name());
        shadowOf(device).setGattConnectionInterceptor(this::attach);
        ScanResult advertisement = new ScanResult(device, ScanRecord.parseFromBytes(advertisingData()),
                -60, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        scanner.addScanResult(advertisement);
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(scanner.getActiveScans())) {
            ScanCallback callback = scan.scanCallback();
            if (callback != null && (scan.scanFilters().isEmpty()
                    || scan.scanFilters().stream().anyMatch((ScanFilter f) -> f.matches(advertisement)))) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
            }
        }
        return this;
    }

    /** The sensor drops the link; the app sees the disconnection. */
    public void dropLink() {
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    /** Runs the main looper (app, service and sensor all live on it) until nothing is due. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One heartbeat (RRI modes, frame types 1 and 2): sent rrMs after the previous frame, carrying
     * the RR interval, the temperature and the accelerations measured during the beat, given as
     * one or more x,y,z triples in g. Leads 1-3 carry the largest x, y, z, leads 4-6 the smallest.
     */
    public void sendBeat(int rrMs, double celsius, double... xyz) {
        if (mode == PQRST || xyz.length == 0 || xyz.length % 3 != 0) {
            throw new IllegalStateException("a beat needs an RRI mode and x,y,z triples");
        }
        byte[] frame = new byte[14];
        frame[0] = 0x0f;
        frame[1] = (byte) (battery << 6 | 0x01 | (mode == RRI_PEAK ? 0x04 : 0));
        putWord(frame, 4, rrMs);
        putWord(frame, 6, (int) Math.round(celsius * 16));
        for (int axis = 0; axis < 3; axis++) {
            double max = xyz[axis], min = xyz[axis];
            for (int i = axis; i < xyz.length; i += 3) {
                max = Math.max(max, xyz[i]);
                min = Math.min(min, xyz[i]);
            }
            frame[8 + axis] = g(max);
            frame[11 + axis] = g(min);
        }
        schedule(rrMs, frame);
    }

    /**
     * One PQRST frame (type 3), 50 ms after the previous one: two ECG samples 25 ms apart, each
     * with its x,y,z acceleration in g, the temperature, and the next sequence number.
     */
    public void sendEcg(int ecg1, double[] xyz1, int ecg2, double[] xyz2, double celsius) {
        if (mode != PQRST) {
            throw new IllegalStateException("ECG frames need PQRST mode");
        }
        byte[] frame = new byte[16];
        frame[0] = 0x0f;
        frame[1] = (byte) (battery << 6);
        frame[3] = (byte) sequence;
        sequence = (sequence + 1) & 0xff;
        putWord(frame, 4, ecg1);
        putWord(frame, 9, ecg2);
        for (int axis = 0; axis < 3; axis++) {
            frame[6 + axis] = g(xyz1[axis]);
            frame[11 + axis] = g(xyz2[axis]);
        }
        putWord(frame, 14, (int) Math.round(celsius * 16));
        schedule(50, frame);
    }

    // --- the GATT side ----------------------------------------------------------------------

    private void attach(BluetoothGatt newGatt) {
        gatt = newGatt;
        connected = false;
        notifying = false;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifyCharacteristic = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyCharacteristic);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notifyCharacteristic);
        shadow.setGattCallback(new Link());
        // The link comes up a moment later, as over the air.
        main.post(() -> shadow.notifyConnection(address));
    }

    /** Sits between the shadow and the app's callback: sees what the app writes, forwards all. */
    private final class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            boolean up = newState == BluetoothProfile.STATE_CONNECTED;
            if (up != connected) {
                // A new link starts with notifications off, as the sensor forgets the 0x2902 setting.
                connected = up;
                notifying = false;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (CONFIG.equals(descriptor.getUuid())) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] reply = answer(characteristic.getValue());
            main.post(() -> notifyApp(reply));
            app.onCharacteristicWrite(g, characteristic, status);
        }
    }

    /** The reply to one command `[count][text][CR]`, framed the same way; refusals start with 2. */
    private byte[] answer(byte[] command) {
        boolean wellFormed = command != null && command.length >= 2
                && command[0] == command.length - 1 && command[command.length - 1] == 0x0d;
        String text = wellFormed ? new String(command, 1, command.length - 2, StandardCharsets.US_ASCII) : "";
        commands.add(text);
        switch (text) {
            case "AA":
            case "ZZ":
            case "SS":
                return framed(text + ",OK");
            case "F7":
                return framed("F7," + serial);
            case "C2":
                return framed("C2," + MODE_DIGITS[mode]);
            default:
                if (text.startsWith("C1,")) {
                    int newMode = Arrays.asList(MODE_DIGITS).indexOf(text.substring(3));
                    if (newMode > 0) {
                        mode = newMode;
                    }
                    return framed("C1,OK");
                }
                byte[] refused = framed(text);
                refused[0] = 2;
                return refused;
        }
    }

    private static byte[] framed(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(text.length() + 1);
        out.writeBytes(text.getBytes(StandardCharsets.US_ASCII));
        out.write(0x0d);
        return out.toByteArray();
    }

    /** Frames follow each other at the device's pace, one interval after the previous one. */
    private void schedule(long afterMs, byte[] frame) {
        nextFrameAt = Math.max(nextFrameAt, SystemClock.uptimeMillis()) + afterMs;
        main.postAtTime(() -> notifyApp(frame), nextFrameAt);
    }

    /** A notification reaches the app only over a live link with notifications switched on. */
    private void notifyApp(byte[] value) {
        if (!notifying()) {
            return;
        }
        notifyCharacteristic.setValue(value);
        app.onCharacteristicChanged(gatt, notifyCharacteristic, value);
    }

    private static void putWord(byte[] frame, int at, int value) {
        frame[at] = (byte) (value >> 8);
        frame[at + 1] = (byte) value;
    }

    /** Signed byte in steps of 1/32 g. */
    private static byte g(double value) {
        return (byte) Math.max(-128, Math.min(127, Math.round(value * 32)));
    }

    /** Flags, the complete list of 128-bit service UUIDs, and the complete local name. */
    private byte[] advertisingData() {
        byte[] name = name().getBytes(StandardCharsets.US_ASCII);
        ByteBuffer data = ByteBuffer.allocate(3 + 18 + 2 + name.length).order(ByteOrder.LITTLE_ENDIAN);
        data.put(new byte[] {2, 0x01, 0x06});
        data.put((byte) 17).put((byte) 0x07);
        data.putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits());
        data.put((byte) (name.length + 1)).put((byte) 0x09).put(name);
        return data.array();
    }
}
