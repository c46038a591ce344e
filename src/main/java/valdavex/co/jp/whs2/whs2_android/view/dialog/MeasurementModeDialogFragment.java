/*
 * Asks a yes-or-no question on the measurement mode screen. Yes sends the host
 * MeasurementModeActivity into cardiac cycle mode, and no finishes the host activity. The message
 * resource ID passes through the arguments bundle from newInstance to onCreate.
 */
package valdavex.co.jp.whs2.whs2_android.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import valdavex.co.jp.whs2.whs2_android.R;
import valdavex.co.jp.whs2.whs2_android.activity.MeasurementModeActivity;

/**
 * ボタンからの分岐"する・しない"を行うDialog<br>
 * 計測モード選択画面で使用する
 */
public class MeasurementModeDialogFragment extends DialogFragment {

    private int messageRes;

    /**
     * Returns the concrete fragment type. The message ID goes into the arguments so that it
     * survives recreation.
     */
    public static MeasurementModeDialogFragment newInstance(int message) {
        MeasurementModeDialogFragment fragment = new MeasurementModeDialogFragment();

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
        // Yes sits on the negative button and no on the positive one, so the action follows the
        // button slot, not the label.
        builder.setMessage(messageRes)
                .setNegativeButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The yes action needs a MeasurementModeActivity host; any other
                                // host gets no call.
                                if (getActivity() instanceof MeasurementModeActivity) {
                                    ((MeasurementModeActivity)getActivity()).openCardiacCycleMode();
                                }
                            }
                        })
                .setPositiveButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The no action has no type check and finishes whatever activity
                                // hosts the dialog.
                                getActivity().finish();
                            }
                        });

        // タッチ、戻るボタンでキャンセル不可(閉じない)
        setCancelable(false);
        // Dialog生成
        return builder.create();
    }
}
