/*
 * Asks a yes-or-no question on the main screen. Yes makes the host MainActivity validate
 * measurement dates, and no makes it delete saved data. The message resource ID goes from
 * newInstance through the arguments bundle to onCreate and then to onCreateDialog. Neither action
 * runs unless the host is a MainActivity.
 */
package valdavex.co.jp.whs2.whs2_android.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import valdavex.co.jp.whs2.whs2_android.R;
import valdavex.co.jp.whs2.whs2_android.activity.MainActivity;
import valdavex.co.jp.whs2.whs2_android.dialog.DialogUtils;

/**
 * ボタンからの分岐"する・しない"を行うDialog<br>
 * メイン画面で使用する
 */

public class MainConfirmDialogFragment extends DialogFragment {

    private int messageRes;

    public static DialogFragment newInstance(int message) {
        MainConfirmDialogFragment fragment = new MainConfirmDialogFragment();

        Bundle args = new Bundle();
        args.putInt("message", message);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            messageRes = getArguments().getInt("message");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Yes is attached to the negative button and no to the positive one, so which callback
        // runs follows the button slot, not the label.
        builder.setMessage(messageRes)
                .setNegativeButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (getActivity() instanceof MainActivity) {
                                    // DialogUtils.showDialog is called with the fragment manager
                                    // and a null argument before validateMeasurementDates, so
                                    // whatever it shows is requested before validation starts.
                                    DialogUtils.showDialog(getFragmentManager(), null);
                                    ((MainActivity)getActivity()).validateMeasurementDates();
                                }
                            }
                        })
                .setPositiveButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Other hosts get no call, so no only closes the dialog.
                                if (getActivity() instanceof MainActivity) {
                                    ((MainActivity)getActivity()).deleteSaveData();
                                }
                            }
                        });

        // タッチ、戻るボタンでキャンセル不可(閉じない)
        setCancelable(false);
        // Dialog生成
        return builder.create();
    }
}
