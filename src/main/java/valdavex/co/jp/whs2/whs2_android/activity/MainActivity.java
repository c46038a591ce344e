/*
 * Main screen that lists registered measuring devices, remembers which one the user picked and
 * runs a BLE scan to confirm that device is in range before it opens the measurement screens.
 * onResume reloads the device list and reselects the serial number stored in shared preferences
 * through onSelectionChanged, which records the device's address and calls refreshBluetoothState
 * to start a scan. onDeviceFound sets macAddress once that address is seen, and the mode and
 * measurement buttons refuse to continue while macAddress is null. The activity also asks on
 * resume about temporary measurement details left over, then saves them as a session or discards
 * them, and tracks location-permission requests made from the buttons.
 */
package valdavex.co.jp.whs2.whs2_android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import valdavex.co.jp.whs2.whs2_android.R;
import valdavex.co.jp.whs2.whs2_android.ble.BleScanner;
import valdavex.co.jp.whs2.whs2_android.ble.ScanListener;
import valdavex.co.jp.whs2.whs2_android.database.DetailTmpHelper;
import valdavex.co.jp.whs2.whs2_android.database.DeviceHelper;
import valdavex.co.jp.whs2.whs2_android.database.MeasurementDetailHelper;
import valdavex.co.jp.whs2.whs2_android.database.MeasurementHelper;
import valdavex.co.jp.whs2.whs2_android.dialog.DialogUtils;
import valdavex.co.jp.whs2.whs2_android.device.BluetoothDeviceInfo;
import valdavex.co.jp.whs2.whs2_android.device.DeviceInfo;
import valdavex.co.jp.whs2.whs2_android.device.MeasurementRecord;
import valdavex.co.jp.whs2.whs2_android.device.SessionRecord;
import valdavex.co.jp.whs2.whs2_android.view.ItemWrapper;
import valdavex.co.jp.whs2.whs2_android.view.LabelListAdapter;
import valdavex.co.jp.whs2.whs2_android.view.dialog.FinishDialogFragment;
import valdavex.co.jp.whs2.whs2_android.view.dialog.MainConfirmDialogFragment;

/**
 * Receives scan results as the ScanListener and list selection and deletion events as the
 * LabelSelectionListener, keeping all selection state in the fields below.
 */
public class MainActivity extends AppCompatActivity implements ScanListener, LabelListAdapter.LabelSelectionListener {

    /**
     * One scanner per activity, initialized in onCreate and initialized again when Bluetooth is
     * switched back on.
     */
    private final BleScanner bluetoothScanner = new BleScanner();

    /**
     * Starts as true, so refreshBluetoothState initializes the scanner again only after it has
     * once seen the adapter disabled and then sees it enabled.
     */
    private boolean wasBluetoothEnabled = true;

    /**
     * Set before each button's permission check so onRequestPermissionsResult knows whether the
     * request came from a button press.
     */
    private boolean measurementPending = false; // Measurement Activity遷移保留フラグ
    /**
     * Address of the chosen list item. It is not yet confirmed in range until a scan reports it.
     */
    private String selectedAddress = null; // リストで選択されたデバイスのMACアドレス
    private String serialNumber;
    /**
     * Non-null only after onDeviceFound has matched selectedAddress during a scan. The two
     * measurement buttons require it.
     */
    private String macAddress;
    private LabelListAdapter<ItemWrapper> selectionList;
    private ListView listView;
    private SharedPreferences serialPrefs;
    /**
     * Keeps the leftover-data prompt from showing on every resume. It is reset once the data is
     * saved or deleted.
     */
    private boolean lastSaveShown = false;
    /**
     * Shared with the ArrayAdapter built in onResume, so it is cleared and refilled in place
     * rather than replaced.
     */
    ArrayList<ItemWrapper> items = new ArrayList<>();


    /**
     * 端末のBluetooth有効/無効状態が変わっていた場合、状態を同期する。
     */
    private void refreshBluetoothState(String serial) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean newStatus = adapter.isEnabled();
        boolean oldStatus = wasBluetoothEnabled;

        // Only a change from disabled to enabled needs a new initialization. Enabled to enabled,
        // or any change to disabled, just records the new state.
        if (!oldStatus && newStatus) {
            // 無効→有効 に変わった場合：Bluetooth利用準備が必要
            boolean ready = bluetoothScanner.initialize(this);
            if(!ready) {
                // 初期化失敗の場合、アプリ終了
                finish();
                return;
            }
            bluetoothScanner.setListener(this);
        }

        // Recorded here so that a later disabled-to-enabled change is detected on the next call.
        wasBluetoothEnabled = newStatus;

        //リスト内で選択された測定装置が自動検索された測定装置と異なる場合
        if (macAddress != null && selectedAddress != null) {
            if (!macAddress.equals(selectedAddress)) {
                macAddress = null;
            }
        }

        // BLEスキャン開始（タイムアウト時間:15秒）
        bluetoothScanner.startScan(15 * 1000);

    }

    /**
     * 選択項目の削除処理
     *
     * @param id : 削除対象の選択項目
     */
    @Override
    public void onItemChanged(String id) {

        int position = -1;


        // No break, so if several items match id, the last matching index is used.
        for (int i = 0; i < items.size(); i++) {
            ItemWrapper iw = items.get(i);
            if(iw.toString().equals(id)) {
                position = i;
            }
        }

        //選択解除
        selectionList.setSelectedPosition(-1);

        //DBから削除
        DeviceHelper.deleteDevice(getApplicationContext(), Integer.toString(items.get(position).getItem().getId()));

        //リスト更新
        List<DeviceInfo> devices = DeviceHelper.loadDevices(getApplicationContext());
        items.clear();
        for (DeviceInfo d : devices) {
            items.add(new ItemWrapper(d));
        }
        // The wrapped list is refilled from the database after the delete, so the adapter shows
        // exactly the stored devices.
        selectionList.refresh();

        //端末情報の削除
        serialPrefs = getSharedPreferences("ud_previous_serial_number", MODE_PRIVATE);
        SharedPreferences.Editor editor = serialPrefs.edit();
        // Writes an empty string instead of removing the key, so onResume no longer matches the
        // deleted device's serial.
        editor.putString("serial_number", "");
        editor.apply();

        serialNumber = "";

        //選択デバイスを解除し、BluetoothLEスキャンを停止
        macAddress = null;
        selectedAddress = null;
        bluetoothScanner.stopScan();
    }

    @Override
    public void onDeviceFound(BluetoothDeviceInfo btDevInfo) {

        // While no device is selected, selectedAddress is null and equals returns false, so scan
        // results are ignored.
        if (btDevInfo.getAddress().equals(selectedAddress)) {
            // 選択中デバイスをスキャン中に検知できたので接続準備完了
            bluetoothScanner.stopScan();
            macAddress = selectedAddress;
        }
    }

    /**
     * 選択された製造番号を「現在選択中」と表示し、
     * 自動検索を開始する。
     */
    @Override
    public void onSelectionChanged(int position) {
        // 選択状態を変更する
        selectionList.setSelectedPosition(position);

        // If the adapter reports no selected item, nothing is stored and no scan starts.
        ItemWrapper selected = selectionList.getSelectedItem();

        if (selected == null) {
            return;
        }
        serialNumber = selected.getItem().getSerialNumber();
        // The stored uuid value is the address that onDeviceFound compares with scanned device
        // addresses.
        selectedAddress = selected.getItem().getUuid();
        //現在の選択デバイスを記憶
        serialPrefs = getSharedPreferences("ud_previous_serial_number", MODE_PRIVATE);

        SharedPreferences.Editor editor = serialPrefs.edit();
        // The serial number saved here is what onResume reads back to restore the selection.
        editor.putString("serial_number", serialNumber);
        editor.apply();

        // Bluetooth状態を取得する
        refreshBluetoothState(selectedAddress);

    }

    public void validateMeasurementDates() {
        //一時保存されたDetailからセッション開始・終了日時を作成
        Date operationStop = ((MeasurementRecord) DetailTmpHelper.queryDetails(getApplicationContext(), false).get(0)).getReceivedAt();
        List<MeasurementRecord> tmpRecords = DetailTmpHelper.queryDetails(getApplicationContext(), true);
        Date operationStart = tmpRecords.get(0).getReceivedAt();

        //Session Record作成
        SessionRecord session = new SessionRecord();
        // Serial number and mode are taken from the first record of the start-ordered query.
        session.setDeviceSerialNumber(tmpRecords.get(0).getDeviceSerialNumber());
        session.setMode(tmpRecords.get(0).getOperationMode());
        session.setStart(operationStart);
        session.setStop(operationStop);
        session.setUpdatedAt(new Date());

        // A negative id from saveMeasurement means the session was not stored. The temporary
        // details are then kept and lastSaveShown stays true.
        long mid = MeasurementHelper.saveMeasurement(getApplicationContext(), session);

        if (mid < 0) {
            DialogUtils.cancelDialog();
            FinishDialogFragment.newInstance(R.string.MS_S_009, false)
                    .show(getFragmentManager(), DialogUtils.dialogTag);
            return;
        } else {
            // After the session row exists, the temporary details are flushed. On failure the
            // error message is shown, but the progress dialog is still closed and the flag is
            // still reset.
            Boolean deleteSuccess = MeasurementDetailHelper.flushTemporaryDetails(getApplicationContext());
            if (!deleteSuccess) {
                FinishDialogFragment.newInstance(R.string.MS_S_009, false)
                        .show(getFragmentManager(), DialogUtils.dialogTag);
            }
            DialogUtils.cancelDialog();
            // Cleared so that a later resume asks again if temporary records still remain.
            lastSaveShown = false;
            return;
        }
    }

    public void deleteSaveData() {
        // Discards the temporary details without creating a session, then allows the prompt to
        // appear again.
        DetailTmpHelper.deleteDetails(getApplicationContext());
        lastSaveShown = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the Bluetooth-enable request from onCreate. Orientation was unlocked
        // before that request and is locked again on return.
        if (requestCode == 1) {
            DialogUtils.lockOrientation(this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Page margins of the list adapter depend on the screen configuration, so they are
        // recomputed after rotation.
        selectionList.computePageMargin();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //位置情報利用を許可しているかポップアップで確認
        boolean permissionCheck = (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED);
        if (permissionCheck) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        } else if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            FinishDialogFragment.newInstance(R.string.MS_S_024, false)
                    .show(getFragmentManager(), DialogUtils.dialogTag);
        }

        // BluetoothAdapterを取得
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // デバイスBluetoothがOFFになっている場合、ONにするよう促す
        if (adapter != null && !adapter.isEnabled()) {
            // BluetoothをONにするようにユーザーに促す
            Intent intentActionRequestEnable =
                    new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The result comes back to onActivityResult with code 1. Scanner setup below goes
            // ahead without waiting for it.
            startActivityForResult(intentActionRequestEnable, 1);
            DialogUtils.unlockOrientation(this);
        }

        // If initialization fails, the activity finishes and none of the button listeners are set.
        boolean ready = bluetoothScanner.initialize(this);
        if (!ready) {
            // 初期化失敗の場合、アプリ終了
            finish();
            return;
        }
        // コールバック先のインスタンス（自分）を登録する
        bluetoothScanner.setListener(this);

        TextView help = (TextView) findViewById(R.id.text_view_help);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every button handler first drops taps that come too quickly one after another.
                if (DialogUtils.isRapidRepeat()) {
                    return;
                }
                Intent intent = new Intent(getApplication(), HelpActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // 検索ボタンのリスナ設定
        Button search = (Button) findViewById(R.id.button_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DialogUtils.isRapidRepeat()) {
                    return;
                }
                Intent intent = new Intent(getApplication(), ReferenceActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // モード設定ボタンのリスナ設定
        Button modeButton = (Button) findViewById(R.id.button_measurement_mode);
        modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DialogUtils.isRapidRepeat()) {
                    return;
                }
                // Marked before the check, so a denial that follows shows MS_S_026. It is cleared
                // again once permission is known to be present.
                measurementPending = true;
                if ((checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                        (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                    return;
                }
                measurementPending = false;
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // デバイスBluetoothがOFFになっている場合、メッセージを表示する
                if (!adapter.isEnabled()) {
                    FinishDialogFragment.newInstance(R.string.MS_S_022, false)
                            .show(getFragmentManager(), DialogUtils.dialogTag);
                    return;
                }

                if (selectionList.getSelectedPosition() == -1) {
                    // 未選択時
                    FinishDialogFragment.newInstance(R.string.MS_S_014, false)
                            .show(getFragmentManager(), DialogUtils.dialogTag);
                    return;
                }
                if (macAddress == null) {
                    // 選択した装置の接続がない
                    FinishDialogFragment.newInstance(R.string.MS_S_001, false)
                            .show(getFragmentManager(), DialogUtils.dialogTag);
                    return;
                }
                Intent intent = new Intent(getApplication(), MeasurementModeActivity.class);
                intent.putExtra("serial_number", serialNumber);
                intent.putExtra("mac_address", macAddress);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // 測定ボタンのリスナ設定
        Button measurement = (Button) findViewById(R.id.button_measurement);
        measurement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DialogUtils.isRapidRepeat()) {
                    return;
                }
                measurementPending = true;
                if ((checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                        (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                    return;
                }

                // Unlike the mode button, the measurement button also refuses when only coarse
                // location is granted.
                boolean permissionCheck = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
                if (permissionCheck) {
                    FinishDialogFragment.newInstance(R.string.MS_S_024, false)
                            .show(getFragmentManager(), DialogUtils.dialogTag);
                    return;
                }

                measurementPending = false;
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // デバイスBluetoothがOFFになっている場合、メッセージを表示する
                if (!adapter.isEnabled()) {
                    FinishDialogFragment.newInstance(R.string.MS_S_022, false)
                            .show(getFragmentManager(), DialogUtils.dialogTag);
                    return;
                }

                if (selectionList.getSelectedPosition() == -1) {
                    // 未選択時
                    FinishDialogFragment.newInstance(R.string.MS_S_014, false)
                            .show(getFragmentManager(), DialogUtils.dialogTag);
                    return;
                }
                if (macAddress == null) {
                    // 選択した装置の接続がない
                    FinishDialogFragment.newInstance(R.string.MS_S_001, false)
                            .show(getFragmentManager(), DialogUtils.dialogTag);
                    return;
                }
                Intent intent = new Intent(getApplication(), MeasurementActivity.class);
                // The measurement screen receives the serial number and the scan-confirmed address
                // as extras.
                intent.putExtra("serial_number", serialNumber);
                intent.putExtra("mac_address", macAddress);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // 測定結果ボタンのリスナ設定
        Button measurementResult = (Button) findViewById(R.id.button_measurement_result);
        measurementResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DialogUtils.isRapidRepeat()) {
                    return;
                }
                Intent intent = new Intent(getApplication(), MeasurementResultActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        //前回選択した測定装置のシリアルナンバー取得
        serialPrefs = getSharedPreferences("ud_previous_serial_number", MODE_PRIVATE);
        //測定装置リスト
        listView = (ListView) findViewById(R.id.list_view_main);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any running scan so it does not go on in the background. onResume starts a new one
        // through the restored selection.
        bluetoothScanner.stopScan();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode 2 は位置情報の権限要求
        if (2 == requestCode) {
            // An empty result array, as when the request is cancelled, counts as denied.
            boolean canUseGPS = (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
            // The denial message appears only for requests made from a button, not for the request
            // made in onCreate.
            if (measurementPending && !canUseGPS) {
                FinishDialogFragment.newInstance(R.string.MS_S_026, false)
                        .show(getFragmentManager(), DialogUtils.dialogTag);
            }
            measurementPending = false;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any temporary detail records left over trigger the save-or-discard prompt, once until
        // they are handled.
        if (DetailTmpHelper.countDetails(getApplicationContext()) > 0 && lastSaveShown == false) {
            lastSaveShown = true;
            MainConfirmDialogFragment.newInstance(R.string.last_save_confirmation).show(getFragmentManager(), DialogUtils.dialogTag);
        }

        List<DeviceInfo> devices = DeviceHelper.loadDevices(getApplicationContext());

        items.clear();
        for (DeviceInfo d : devices) {
            items.add(new ItemWrapper(d));
        }

        // A new adapter is built on every resume, so the earlier selection is lost and is restored
        // below from the stored serial.
        ArrayAdapter<ItemWrapper> itemsAdapter = new ArrayAdapter<>(this, R.layout.list_item, items);
        selectionList = new LabelListAdapter<>(itemsAdapter, R.color.colorSelectedBackground);
        listView.setAdapter(selectionList);
        selectionList.setListener(this);
        serialNumber = serialPrefs.getString("serial_number", null);
        //TODO : ↑のstringがnullの時はどうするのか?　
        for (int i = 0; i < items.size(); i++) {
            ItemWrapper iw = items.get(i);
            if(iw.toString().equals(serialNumber)) {
                listView.setSelection(i);
                // Reuses the selection handler, so restoring a selection also saves it again and
                // starts the scan.
                onSelectionChanged(i);
                break;
            }
        }
    }
}
