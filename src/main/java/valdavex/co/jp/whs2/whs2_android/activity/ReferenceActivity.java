/*
 * Lets the user scan for BLE devices, pick one from a list and register it, ending with its serial
 * number stored in shared preferences. Scan hits arrive through onDeviceFound into devices and
 * deviceItems, which back the highlighted list. Picking a device already in the database just
 * stores its known serial. Otherwise the activity connects through the bound BluetoothLeService
 * and, driven by GATT broadcasts, sends commands 0, 14, 1 and 2 one at a time, reading the serial
 * from the reply to 14. The shared handler and retryRunnable pace the commands one second apart,
 * and a disconnect finishes the activity once registration has succeeded.
 */
package valdavex.co.jp.whs2.whs2_android.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import valdavex.co.jp.whs2.whs2_android.R;
import valdavex.co.jp.whs2.whs2_android.ble.BleScanner;
import valdavex.co.jp.whs2.whs2_android.ble.ScanListener;
import valdavex.co.jp.whs2.whs2_android.database.DeviceHelper;
import valdavex.co.jp.whs2.whs2_android.device.BluetoothDeviceInfo;
import valdavex.co.jp.whs2.whs2_android.device.CommandEncoder;
import valdavex.co.jp.whs2.whs2_android.device.DeviceInfo;
import valdavex.co.jp.whs2.whs2_android.dialog.DialogUtils;
import valdavex.co.jp.whs2.whs2_android.view.HighlightListAdapter;
import valdavex.co.jp.whs2.whs2_android.view.ItemLabel;
import valdavex.co.jp.whs2.whs2_android.view.dialog.FinishDialogFragment;

public class ReferenceActivity extends Activity implements AdapterView.OnItemClickListener, ScanListener {
    /**
     * devices and deviceItems are kept in step: addDevice appends to both and the scan button
     * clears both. deviceItems is the list the array adapter displays.
     */
    private ArrayList<BluetoothDeviceInfo> devices = new ArrayList<>();
    private ArrayList<ItemLabel> deviceItems = new ArrayList<>();  // The ListItem types required to display bluetooth devices
    private HighlightListAdapter<ItemLabel> deviceListAdapter;
    private Button scanButton;

    private BluetoothLeService bleService;
    private BleScanner scanner = new BleScanner();
    /**
     * Holds the adapter state seen by the last startScan. It starts as true, so only a real
     * off-to-on change seen by startScan initializes the scanner again.
     */
    private boolean bluetoothEnabled = true;
    private String deviceAddress;

    // cmd management
    private Handler handler = new Handler();
    /**
     * Pending command codes. The head is the command in flight and is removed only after a valid
     * response to it.
     */
    private List<Integer> commandQueue = new ArrayList<>();
    private int lastCommand;
    private int retryCount = 0;

    // save serial number management
    private String serialNumber;
    /**
     * Set once the serial from the device has been saved. The disconnect broadcast then finishes
     * the activity quietly instead of showing MS_S_016.
     */
    private boolean registered = false;

    /**
     * Set when a device with the name "WHS-2_0000000000" is seen during the current scan. That
     * device is never listed, and this flag shows the scan status text when the scan ends.
     */
    private boolean targetDeviceFound = false;

    private BroadcastReceiver gattReceiver = null;
    private boolean serviceBound = false;
    private boolean locationGranted = false;

    /**
     * Each run sends the queue head. A head equal to lastCommand counts as a retry, and a
     * different head resets the count. With retryCount at 1, 2 and 3 the command is sent, and at 4
     * the service disconnects. Because lastCommand starts at 0 and the first command is 0, the
     * first run already counts 1. An empty queue is the normal end after all four replies and
     * disconnects.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if(commandQueue.size() == 0) {
                bleService.disconnect();
                return;
            }

            if (lastCommand == commandQueue.get(0)) {
                ++retryCount;
            } else {
                // Clear the number of times processed
                retryCount = 0;
            }
            // Disconnect once the same command has been retried more than 3 times
            if (retryCount <= 3) {
                lastCommand = commandQueue.get(0);
                sendCommand(commandQueue.get(0));
            } else {
                bleService.disconnect();
            }
        }
    };

    /**
     * onReceive handles four of these five actions. ACTION_GATT_CONNECTED is registered but has no
     * branch there.
     */
    private static IntentFilter createIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("jp.co.whs2mybeatandroidsample.ACTION_GATT_CONNECTED");
        intentFilter.addAction("jp.co.whs2mybeatandroidsample.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("jp.co.whs2mybeatandroidsample.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("jp.co.whs2mybeatandroidsample.ACTION_DATA_AVAILABLE_SETTING");
        intentFilter.addAction("jp.co.whs2mybeatandroidsample.ACTION_GATT_CHARACTERISTIC_SETTING");

        return intentFilter;
    }

    private void sendCommand(int commandType) {
        // The service's own queue is replaced with this single command, so the service sends only
        // one at a time. The activity keeps the real sequence in its own commandQueue.
        bleService.commandQueue.clear();
        bleService.commandQueue.add(commandType);

        bleService.sendCommand();

        // lastCommand is what the next response is checked against, and retryRunnable compares it
        // to the head to count retries.
        lastCommand = commandType;
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            bleService = ((BluetoothLeService.LocalBinder) service).getService();
            // If the service fails to initialize, the screen closes.
            if (!bleService.initialize()) {
                finish();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bleService = null;
        }
    };

    private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Disconnecting cancels the progress dialog and any posted send. This branch also
            // handles the normal end, when retryRunnable finds the queue empty and disconnects.
            if ("jp.co.whs2mybeatandroidsample.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.d("gattUpdateReceiver", "ACTION_GATT_DISCONNECTED");
                // disconnected
                DialogUtils.cancelDialog();
                if(handler != null) {
                    handler.removeCallbacks(retryRunnable);
                }

                if(registered) {
                    // complete registering serial number
                    finish();
                }
                else {
                    FinishDialogFragment.newInstance(R.string.MS_S_016, false).show(getFragmentManager(), DialogUtils.dialogTag);
                }

            } else if ("jp.co.whs2mybeatandroidsample.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // set Notify forcibly
                bleService.setNotificationEnabled(true);
                Log.d("gattUpdateReceiver", "ACTION_GATT_SERVICES_DISCOVERED");
            } else if ("jp.co.whs2mybeatandroidsample.ACTION_GATT_CHARACTERISTIC_SETTING".equals(action)) {
                // Perform connection processing when the connection is established.
                // Start acquisition of a group of devices.
                if(commandQueue.size() == 0) {
                    // The queue is filled only when it is empty, so a repeated
                    // characteristic-setting broadcast resumes from the pending head instead of
                    // restarting the sequence.
                    enqueueCommands();
                }

                // send first command
                handler.postDelayed(retryRunnable, 1000);
            } else if ("jp.co.whs2mybeatandroidsample.ACTION_DATA_AVAILABLE_SETTING".equals(action)) {
				// Get the response and send the following command
                Log.d("gattUpdateReceiver", "ACTION_DATA_AVAILABLE_SETTING");
                String resultString = intent.getStringExtra("jp.co.valdavex.INTENT_RESULT");
                // The result extra is turned into UTF-8 bytes so that CommandEncoder can check it
                // against the command that was sent.
                byte[] responseData = resultString.getBytes(Charset.forName("UTF-8"));

                boolean result = CommandEncoder.isResponseValid(lastCommand, responseData);
                // An invalid reply leaves the head in the queue and posts no new send from this
                // branch.
                if (!result) {
                    // Failure to get retry count for interrupted processing
                    return;
                }

                // Clear the number of times processed
                retryCount = 0;
                handler.removeCallbacks(retryRunnable);

                if (lastCommand == 14) {
                    byte[] serialNumberBytes = new byte[10];
                    // The reply to command 14 carries the serial as ten bytes starting at offset
                    // 4, so bytes 4 through 13 become the serial string.
                    System.arraycopy(responseData, 4, serialNumberBytes, 0, 10);
                    serialNumber = new String(serialNumberBytes);

                    // record the serial number to a database
                    registered = saveDeviceRecord();
                }

                // The head is dropped only here. The next post sends the new head, whose code
                // differs from lastCommand, so its retry count starts from 0.
                commandQueue.remove(0);

                // send next command
                handler.postDelayed(retryRunnable, 1000);
            }
        }
    };

    /**
     * Matching is by Bluetooth address, so repeated scan callbacks for the same device add only
     * one list entry.
     */
    private boolean containsDevice(BluetoothDevice device) {
        if (devices == null || devices.size() <= 0) {
            return false;
        }

        for (BluetoothDeviceInfo d : devices) {
            if (d.getDevice().getAddress().equals(device.getAddress())) {
                return true;
            }
        }

        return false;
    }

    /**
     * The order is fixed, and the serial is saved when the reply to 14 arrives, after 0 has been
     * answered.
     */
    private void enqueueCommands() {
        commandQueue.clear();
        commandQueue.add(0);
        commandQueue.add(14);
        commandQueue.add(1);
        commandQueue.add(2);
    }

    private void addDevice(BluetoothDeviceInfo device) {
        if(devices == null) {
            devices = new ArrayList<>();
        }
        // A device with the target name only sets the flag and is left out of both lists.
        if(device.getName() != null && device.getName().equals("WHS-2_0000000000")) {
            targetDeviceFound = true;
            return;
        }

        devices.add(device);
        // The lookup uses the address because saveDeviceRecord stores the device address in the
        // record's uuid field.
        DeviceInfo deviceInfo = DeviceHelper.findDeviceByUuid(this, device.getAddress());
        String serialNumber = null;
        if(deviceInfo != null) {
            serialNumber = deviceInfo.getSerialNumber();
        }
        deviceItems.add(new ItemLabel(device, serialNumber));
        deviceListAdapter.refresh();
    }

    private void startScan() {
        // Make the button gray and disable it while scanning is in progress.
        scanButton.setBackgroundResource(R.drawable.btn_primary_pressed);
        scanButton.setEnabled(false);

        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean bluetoothEnable = adapter.isEnabled();

        // Initialize Scanner using BLE when changing from Bluetooth OFF to ON.
        if ((!bluetoothEnabled) && bluetoothEnable) {
            if (!scanner.initialize(this)) {
                finish();
                return;
            }
            scanner.setListener(this);
        }
        bluetoothEnabled = bluetoothEnable;
        targetDeviceFound = false;
        findViewById(R.id.textView_scan_status).setVisibility(View.INVISIBLE);

        scanner.startScan(10000L);

        // Make the button blue and enabled when scanning is complete
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scanButton.setBackgroundResource(R.drawable.btn_primary);
                scanButton.setEnabled(true);
                if(targetDeviceFound) {
                    findViewById(R.id.textView_scan_status).setVisibility(View.VISIBLE);
                }
            }
        }, 15000);
    }

    /**
     * With no selection it shows MS_S_014. Otherwise it maps every stored record's uuid to its
     * serial; when two records share a uuid, the later one wins. An address found in the map
     * stores its serial and finishes at once. An unknown address starts a connection under a
     * progress dialog whose timeout disconnects and shows MS_S_016.
     */
    private void registerSelectedDevice() {
        ItemLabel selectedDevice = deviceListAdapter.getSelectedItem();
        if (selectedDevice == null) {
            FinishDialogFragment.newInstance(R.string.MS_S_014, false).show(getFragmentManager(), DialogUtils.dialogTag);
            return;
        }

        Context context = getApplicationContext();
        List<DeviceInfo> records = DeviceHelper.loadDevices(context);

        Map<String, String> deviceSerialMatch = new HashMap<>();  // <UUID, SerialNumber>
        for (DeviceInfo record : records) {
            deviceSerialMatch.put(record.getUuid(), record.getSerialNumber());
        }

        BluetoothDeviceInfo deviceInfo = selectedDevice.getItem();
        if (!deviceSerialMatch.containsKey(deviceInfo.getAddress())) {
            deviceAddress = deviceInfo.getAddress();

            // The connection starts the broadcast sequence handled by gattUpdateReceiver, which
            // ends in saveDeviceRecord.
            bleService.connect(deviceAddress);

            DialogUtils.showDialog(getFragmentManager(), new DialogUtils.TimeoutCallback() {
                @Override
                public void onTimeout() {
                    try {
                        bleService.disconnect();
                        FinishDialogFragment.newInstance(R.string.MS_S_016, false).show(getFragmentManager(), DialogUtils.dialogTag);
                    } catch (Exception e) {
                        Log.d("showProgressDialog", "Exception");
                    } finally {
                        DialogUtils.cancelDialog();
                    }
                }
            });
        } else {
            serialNumber = deviceSerialMatch.get(deviceInfo.getAddress());
            saveSerialNumber(serialNumber);
        }
    }

    /**
     * Writes the same preference key as saveDeviceRecord, then finishes the activity.
     */
    private void saveSerialNumber(String serialNumber) {
        SharedPreferences prefs = getSharedPreferences("ud_previous_serial_number", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("serial_number", serialNumber);
        editor.apply();
        finish();
    }

    /**
     * Depends on serialNumber from the reply to 14 and deviceAddress from registerSelectedDevice,
     * both set before it runs. On a negative id it shows MS_S_003 and returns false. On success it
     * stores the preference but does not finish; the later disconnect does that because registered
     * is then true.
     */
    private boolean saveDeviceRecord() {
        DeviceInfo  deviceInfo = new DeviceInfo();
        deviceInfo.setSerialNumber(serialNumber);
        deviceInfo.setUuid(deviceAddress);
        deviceInfo.setName("Acme Dev");
        deviceInfo.setCreatedAt(new Date());

        long recordId = DeviceHelper.saveDevice(this.getApplicationContext(), deviceInfo);
        if (recordId < 0) {
            FinishDialogFragment.newInstance(R.string.MS_S_003, false).show(getFragmentManager(), DialogUtils.dialogTag);
            return false;
        }
        SharedPreferences prefs = getSharedPreferences("ud_previous_serial_number", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("serial_number", serialNumber);
        editor.apply();
        return true;
    }

    @Override
    public void onDeviceFound(BluetoothDeviceInfo device) {
        // Scan callbacks can repeat for one device, so only new addresses are added.
        if (!containsDevice(device.getDevice())) {
            addDevice(device);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the enable-Bluetooth intent in onCreate, which also locked the
        // orientation. The receiver is registered only if location is granted, because both
        // conditions were needed before gattReceiver was set.
        if (requestCode == 1) {
            // Back from Bluetooth enabling screen
            DialogUtils.unlockOrientation(this);
            if (resultCode == Activity.RESULT_OK) {
                // The user will choose to turn it ON
                scanner.stopScan();
                startScan();
                if(locationGranted) {
                    gattReceiver = gattUpdateReceiver;
                    registerReceiver(gattReceiver, createIntentFilter());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reference);

        // gattReceiver stays null until location is granted and Bluetooth is on. onStart and
        // onStop register and unregister it only when it is non-null. Permission is requested
        // only when both coarse and fine location are denied.
        gattReceiver = gattUpdateReceiver;
        if(checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            gattReceiver = null;
            // Only fine location is requested, with request code 2, which
            // onRequestPermissionsResult handles.
            requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        } else {
            locationGranted = true;
        }

        // Request Bluetooth ON
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // If there is no adapter, the enable request is skipped, and the scanner initialization
        // below decides whether the screen stays.
        if (adapter != null && !adapter.isEnabled()) {
            final Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, 1); // Call onActivityResult when you close the Bluetooth ON screen
            gattReceiver = null;
            DialogUtils.lockOrientation(this);
        }

        // Initialize Scanner using BLE.
        if (!scanner.initialize(this)) {
            finish();
            return;
        }
        scanner.setListener(this);

        // Start scanning when the "Scan" button is pressed.
        scanButton = (Button) findViewById(R.id.button_scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is cleared along with both lists so that a stale position cannot
                // point at a device from an earlier scan.
                deviceListAdapter.setSelectedPosition(-1);
                devices.clear();
                deviceItems.clear();
                startScan();
            }
        });
        // Start registering the device when the "Register" button is pressed.
        Button regButton = (Button) findViewById(R.id.button_registration);
        regButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerSelectedDevice();
            }
        });

        // Select a device when a list item is tapped.
        ListView listView = (ListView) findViewById(R.id.list_view_main);
        for (BluetoothDeviceInfo device : this.devices) {
            DeviceInfo deviceInfo = DeviceHelper.findDeviceByUuid(this, device.getAddress());
            String serialNumber = null;
            if(deviceInfo != null) {
                serialNumber = deviceInfo.getSerialNumber();
            }
            deviceItems.add(new ItemLabel(device, serialNumber));
        }
        final ArrayAdapter<ItemLabel> listAdapter = new ArrayAdapter<>(this,
                R.layout.list_item, deviceItems);
        // Wraps the array adapter with a selection background colour. registerSelectedDevice reads
        // the selected item from this wrapper.
        deviceListAdapter = new HighlightListAdapter<>(listAdapter , R.color.colorSelectedBackground);
        listView.setAdapter(deviceListAdapter);
        listView.setOnItemClickListener(this);

        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
        serviceBound = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The scan stops whenever the screen pauses, and onStart starts a new one.
        scanner.stopScan();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (gattReceiver != null) unregisterReceiver(gattReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            // Only the first result is checked; it answers the single permission requested in
            // onCreate.
            boolean result =  grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (!result) {
                // Permit rejection
                FinishDialogFragment.newInstance(R.string.MS_S_027, false).show(getFragmentManager(), DialogUtils.dialogTag);
            } else {
                locationGranted = true;
                // Permit the return to allow the subsequent processing to be performed
                scanner.stopScan();
                startScan();
                // startScan has just updated bluetoothEnabled, so this check uses the adapter
                // state seen by that scan.
                if(bluetoothEnabled) {
                    gattReceiver = gattUpdateReceiver;
                    registerReceiver(gattReceiver, createIntentFilter());
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A scan starts on every start, and the receiver registered here pairs with the unregister
        // in onStop.
        startScan();
        if (gattReceiver != null) registerReceiver(gattReceiver, createIntentFilter());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onCreate may have finished before binding, and the service may not have connected yet.
        if (serviceBound) unbindService(serviceConnection);
        if (bleService != null) bleService.disconnect();
        bleService = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The selected position is kept in the adapter, which highlights it and hands it to
        // registerSelectedDevice.
        deviceListAdapter.setSelectedPosition(position);
    }
}
