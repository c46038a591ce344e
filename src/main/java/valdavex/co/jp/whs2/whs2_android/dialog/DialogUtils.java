/*
 * Static helpers shared by every caller: a progress dialog with a 15-second timeout, dismissing a
 * dialog fragment, locking orientation, checking connectivity, rejecting calls repeated within 500
 * ms, and a latitude and longitude pair. All state is static, so there is one tracked progress
 * dialog, one pending timeout and one debounce timestamp. showDialog records the fragment, sets
 * dialogShown and posts the timeout. cancelDialog removes that timeout and clears dialogShown.
 * cancelDialog reads timeoutHandler without a null check, so showDialog has to be called first.
 */
package valdavex.co.jp.whs2.whs2_android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import valdavex.co.jp.whs2.whs2_android.view.dialog.ProgressDialogFragment;

public class DialogUtils {
    /**
     * showDialog adds its progress fragment under indicatorTag, while dismissDialog searches for
     * dialogTag.
     */
    public static String indicatorTag = "indicator_tag";
    public static String dialogTag = "dialog_tag";

    private static Handler timeoutHandler;
    private static Runnable timeoutRunnable;
    private static DialogFragment dialogFragment;
    private static boolean dialogShown;
    /**
     * Time in ms of the last call isRapidRepeat accepted; it is 0 until the first call.
     */
    private static long lastCallTime;

    private static double latitude;
    private static double longitude;

    public static double getLatitude() {
        return latitude;
    }

    public static void setLatitude(double latitude) {
        DialogUtils.latitude = latitude;
    }

    // Locks the activity to its current orientation
    public static void lockOrientation(Activity activity) {
        // Any orientation other than landscape, including undefined, locks to portrait.
        int mode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mode = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        activity.setRequestedOrientation(mode);
    }

    /**
     * Returns quietly on a null manager or when no fragment carries dialogTag.
     */
    public static void dismissDialog(FragmentManager manager) {

        if (manager == null) {
            return;
        }

        Fragment prev = manager.findFragmentByTag(DialogUtils.dialogTag);
        if (prev == null) {
            return;
        }

        if (prev instanceof DialogFragment) {
            DialogFragment dialogFragment = (DialogFragment) prev;
            Dialog dialog = dialogFragment.getDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialogFragment.onDismiss(dialog);
            }
        }

        // commitAllowingStateLoss lets the removal go through after the activity has saved its
        // state. executePendingTransactions applies the removal before returning, so a later
        // lookup by tag no longer finds it.
        FragmentTransaction ft = manager.beginTransaction();
        ft.remove(prev);
        ft.commitAllowingStateLoss();
        manager.executePendingTransactions();
    }

    /**
     * Must run on a Looper thread, because new Handler() binds to it. Only the latest dialog and
     * timeout are tracked, and another call replaces them; the earlier timeout is removed.
     */
    public static void showDialog(FragmentManager manager, final TimeoutCallback callback) {
        // Drops the earlier timeout, because dialogShown is set true again below and would
        // otherwise let that timeout fire during this dialog.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }

        dialogFragment = ProgressDialogFragment.newInstance();
        dialogFragment.show(manager, DialogUtils.indicatorTag);
        dialogShown = true;

        timeoutHandler = new Handler();
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {

                // Don't do anything if the dialog has been already dismissed
                if (!dialogShown) return;

                // The timeout only notifies and does not close the dialog; with a null callback it
                // does nothing.
                if (callback != null) {
                    callback.onTimeout();
                }
            }
        };

        // Post timeout task after 15 seconds
        timeoutHandler.postDelayed(timeoutRunnable, 15 * 1000);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static double getLongitude() {
        return longitude;
    }

    public static void setLongitude(double longitude) {
        DialogUtils.longitude = longitude;
    }

    public static void unlockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * A call within 500 ms of the last accepted call returns true and leaves the timestamp alone.
     * Example: a call accepted at 1000 sets the base, a call at 1300 returns true, and a call at
     * 1600 is 600 ms on, so it returns false and becomes the new base.
     */
    public static boolean isRapidRepeat() {

        try {
            long timeNow = System.currentTimeMillis();

            // The gap is checked both ways, so a clock set back by under 500 ms still counts as a
            // repeat.
            if (timeNow - lastCallTime < 500 && timeNow - lastCallTime > -500) {
                return true;
            }

            lastCallTime = timeNow;
        } catch (Exception ex) {
            lastCallTime = 0;
        }

        return false;
    }

    public static void cancelDialog() {
        // The timeout is removed before the dialogShown check, so it is dropped even when the
        // dialog was already cancelled.
        timeoutHandler.removeCallbacks(timeoutRunnable);

        if (!dialogShown) return;
        dialogShown = false;

        if (dialogFragment != null && dialogFragment.getShowsDialog()) {
            dialogFragment.onDismiss(dialogFragment.getDialog());
        }
    }

    public interface TimeoutCallback {
        void onTimeout();
    }

}
