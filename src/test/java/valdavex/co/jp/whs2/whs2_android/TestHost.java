package valdavex.co.jp.whs2.whs2_android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.Date;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import valdavex.co.jp.whs2.whs2_android.activity.BluetoothLeService;
import valdavex.co.jp.whs2.whs2_android.activity.LocationService;
import valdavex.co.jp.whs2.whs2_android.database.DeviceHelper;
import valdavex.co.jp.whs2.whs2_android.device.DeviceInfo;
import valdavex.co.jp.whs2.whs2_android.dialog.DialogUtils;

/** The phone around the app in a test: permissions, Bluetooth, bound services, clock and taps. */
public final class TestHost {
    private TestHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Location granted, Bluetooth on, and bindService reaching the app's BluetoothLeService and
     * LocationService as Android would.
     */
    public static BluetoothLeService phone() {
        Application app = app();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothLeService ble = Robolectric.buildService(BluetoothLeService.class).create().get();
        bind(BluetoothLeService.class, ble);
        bind(LocationService.class, Robolectric.buildService(LocationService.class).create().get());
        // Each test's clock starts afresh, but DialogUtils keeps the last tap of an earlier test in
        // this JVM: let the clock run until that tap lies behind, as between two real sessions.
        while (DialogUtils.isRapidRepeat()) {
            later(600);
        }
        return ble;
    }

    private static void bind(Class<? extends Service> type, Service service) {
        Intent intent = new Intent(app(), type);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app(), type), service.onBind(intent));
    }

    /** A sensor registered as ReferenceActivity registers one: its address is kept as its UUID. */
    public static void register(StandInSensor sensor) {
        DeviceInfo device = new DeviceInfo();
        device.setSerialNumber(sensor.serial());
        device.setUuid(sensor.address());
        device.setName("Acme Dev");
        device.setCreatedAt(new Date());
        DeviceHelper.saveDevice(app(), device);
    }

    /** How many receivers the app has registered for the sensor's disconnect broadcast. */
    public static long gattReceivers() {
        return shadowOf(app()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction("jp.co.whs2mybeatandroidsample.ACTION_GATT_DISCONNECTED")).count();
    }

    /** Lets the clock run for ms while everything due on the main looper runs. */
    public static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A user's tap: more than DialogUtils' 500 ms after the previous one, then the app reacts. */
    public static void tap(View view) {
        later(600);
        view.performClick();
        StandInSensor.idle();
    }

    /** The first view under root showing exactly this text. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog the activity shows under DialogUtils.dialogTag, or null. */
    public static DialogFragment dialog(Activity activity) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(DialogUtils.dialogTag);
    }

    /** The message text of the AlertDialog shown under DialogUtils.dialogTag. */
    public static String dialogMessage(Activity activity) {
        DialogFragment fragment = dialog(activity);
        if (fragment == null || fragment.getDialog() == null || !fragment.getDialog().isShowing()) {
            return null;
        }
        TextView message = fragment.getDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Taps one button (DialogInterface.BUTTON_*) of the dialog shown under DialogUtils.dialogTag. */
    public static void tapDialogButton(Activity activity, int which) {
        tap(((AlertDialog) dialog(activity).getDialog()).getButton(which));
    }
}
