/*
 * Shows a scanned serial number under a custom title and, on OK, hands it to the host
 * QRReadingActivity to register. Cancellation makes that activity resume scanning instead.
 * newInstance stores the title ID and the serial in the arguments bundle, onCreate reads them
 * back, and onCreateDialog builds the dialog with a TextView as its title.
 */
package valdavex.co.jp.whs2.whs2_android.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import valdavex.co.jp.whs2.whs2_android.R;
import valdavex.co.jp.whs2.whs2_android.activity.QRReadingActivity;

/**
 * QRコード読み込み後に表示するDialog<br>
 * QRコード読み込み画面で使用する
 */

public class SerialNumberDialogFragment extends DialogFragment {

    private int titleRes;
    private String serialNumber;

    public static DialogFragment newInstance(int title, String serial) {
        SerialNumberDialogFragment fragment = new SerialNumberDialogFragment();

        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putString("serial_number", serial);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Cancelling resumes scanning without registering anything, the counterpart of the OK path. It
     * does not call super.onCancel.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (getActivity() instanceof QRReadingActivity) {
            ((QRReadingActivity)getActivity()).resumeScanning();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            titleRes = getArguments().getInt("title");
            // Stays null if the key is missing, and that null is what OK would pass on.
            serialNumber = getArguments().getString("serial_number");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Sizes are given in dp and converted to pixels for this screen. On a density of 2.0, 24
        // dp becomes 48 px and 16 dp becomes 32 px, and the int cast drops any fraction.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                24, getResources().getDisplayMetrics());
        int padding2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16, getResources().getDisplayMetrics());

        // ダイアログの土台となるBuilderを生成
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        TextView titleView = new TextView(getActivity());
        titleView.setTextColor(Color.BLACK);
        titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 24 dp on the left and right, 16 dp on top and none at the bottom.
        titleView.setPadding(padding,padding2,padding,0);
        titleView.setText(titleRes);
        // The title size is in sp, so it follows the user's font scale.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        builder.setCustomTitle(titleView)
                .setMessage(serialNumber)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The serial registered is the one read from the arguments in
                                // onCreate.
                                if (getActivity() instanceof QRReadingActivity) {
                                    ((QRReadingActivity)getActivity()).registerSerial(serialNumber);
                                }
                            }
                        });

        // タッチ、戻るボタンでキャンセル不可(閉じない)
        setCancelable(false);

        // Dialog生成
        return builder.create();
    }
}
