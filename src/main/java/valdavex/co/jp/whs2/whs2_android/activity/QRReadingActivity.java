/*
 * Reads a device serial number from a QR code with the camera, confirms it in a dialog and stores
 * it as a new device record. The barcode view decodes continuously. barcodeResult ignores any text
 * that is not a ten-digit string; otherwise it pauses scanning and opens
 * SerialNumberDialogFragment. The public methods registerSerial and resumeScanning continue from
 * that pause. A serial already in the database resumes scanning, and a new one is saved and
 * remembered in shared preferences, which ends the activity.
 */
package valdavex.co.jp.whs2.whs2_android.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import valdavex.co.jp.whs2.whs2_android.R;
import valdavex.co.jp.whs2.whs2_android.dialog.DialogUtils;
import valdavex.co.jp.whs2.whs2_android.database.DeviceHelper;
import valdavex.co.jp.whs2.whs2_android.device.DeviceInfo;
import valdavex.co.jp.whs2.whs2_android.view.dialog.QrReadingMessageDialogFragment;
import valdavex.co.jp.whs2.whs2_android.view.dialog.SerialNumberDialogFragment;

public class QRReadingActivity extends Activity implements BarcodeCallback {

    /**
     * Stores the serial under "serial_number" in the private "ud_previous_serial_number"
     * preferences with apply, which writes asynchronously, and then finishes. It is therefore the
     * last step of a successful registration.
     */
    private void saveSerialNumber(String serialNumber) {
        SharedPreferences prefs = getSharedPreferences("ud_previous_serial_number", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("serial_number", serialNumber);
        editor.apply();
        finish();
    }

    private DecoratedBarcodeView barcodeView;

    private boolean isValidSerial(String serial) {
        // Null or wrong length fails here. For example, "12345" is rejected on length, while
        // "012345678A" passes this check but fails the digit pattern below.
        if(serial == null || serial.length() != 10){
            return false;
        }
        final Pattern pattern = Pattern.compile("^[0-9]*$");
        Matcher matcher = pattern.matcher(serial);
        return matcher.matches();
    }


    public void resumeScanning() {
        barcodeView.resume();
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        String serial = result.getText();
        if(!this.isValidSerial(serial)){
            return;
        }

        // Scanning pauses before the dialog opens so that continuous decoding does not call this
        // method again for the same code while the dialog is showing.
        barcodeView.pause();
        SerialNumberDialogFragment.newInstance(R.string.succeed_serial_number, serial).show(getFragmentManager(), DialogUtils.dialogTag);
    }

    public void registerSerial(String serial) {
        Context context = getApplicationContext();
        DeviceInfo newDevice = DeviceHelper.findDeviceBySerial(context, serial);
        // A found record is recognized by its non-null serial number. In that case nothing is
        // saved and scanning resumes for another code.
        if(newDevice.getSerialNumber() != null) {
            barcodeView.resume();
            return;
        }

        try {
            // Save new device
            DeviceInfo  deviceInfo = new DeviceInfo();
            deviceInfo.setSerialNumber(serial);
            // Every device registered through this screen gets the same fixed UUID string, not a
            // scanned Bluetooth address.
            deviceInfo.setUuid("63dd7335-6155-4919-8b85-8e329c8e5c79");
            deviceInfo.setCreatedAt(new Date());

            long recordId = DeviceHelper.saveDevice(context, deviceInfo);
            // A negative id is turned into an SQLiteException so that a rejected insert and a
            // database error both show MS_S_003. The activity then stays open instead of
            // finishing.
            if (recordId < 0) {
                throw new SQLiteException();
            }
            saveSerialNumber(serial);
        } catch (SQLiteException e) {
            QrReadingMessageDialogFragment.newInstance(R.string.MS_S_003).show(getFragmentManager(), DialogUtils.dialogTag);
        }
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_reading);

        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The camera permission is requested with request code 3. The barcode view is set up
            // below whatever the answer is.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 3);
        }

        barcodeView = (DecoratedBarcodeView) findViewById(R.id.qr_view);
        barcodeView.decodeContinuous(this);

        DialogUtils.lockOrientation(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The resume here pairs with the pause in onPause. The status view is hidden again after
        // each resume.
        barcodeView.resume();
        barcodeView.findViewById(R.id.zxing_status_view).setVisibility(View.INVISIBLE);
    }
}
