/*
 * Shows a one-button alert and, if the caller asked for it, finishes the host activity when OK is
 * pressed. newInstance stores the message ID and the flag in the arguments bundle, and onCreate
 * reads them back before onCreateDialog uses them.
 */
package valdavex.co.jp.whs2.whs2_android.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import valdavex.co.jp.whs2.whs2_android.R;

/**
 * アラート表示後、フラグ指定時に画面を終了するDialog
 */

public class FinishDialogFragment extends DialogFragment {

    private int messageRes;
    /**
     * Set from getBoolean, which gives false when the key is missing.
     */
    private Boolean finishFlg;

    public static DialogFragment newInstance(int message, Boolean flg) {
        FinishDialogFragment fragment = new FinishDialogFragment();

        Bundle args = new Bundle();
        args.putInt("message", message);
        args.putBoolean("finish_flg", flg);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            messageRes = getArguments().getInt("message");
            finishFlg = getArguments().getBoolean("finish_flg");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ダイアログの土台となるBuilderを生成
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(messageRes)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // With the flag false, OK only closes the dialog and the activity
                                // stays open.
                                if (finishFlg) {
                                    getActivity().finish();
                                }
                            }
                        });

        // タッチ、戻るボタンでキャンセル不可(閉じない)
        setCancelable(false);

        // Dialog生成
        return builder.create();
    }
}
