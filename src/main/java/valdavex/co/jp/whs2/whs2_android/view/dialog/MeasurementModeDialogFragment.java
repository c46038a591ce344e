package valdavex.co.jp.whs2.whs2_android.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import valdavex.co.jp.whs2.whs2_android.R;
import valdavex.co.jp.whs2.whs2_android.activity.MeasurementModeActivity;

/**
 * ボタンからの分岐"する・しない"を行うDialog<br>
 * 計測モード選択画面で使用する
 */
public class MeasurementModeDialogFragment extends DialogFragment {

    private int messageRes;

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

        final android.support.v7.app.b.a builder
                = new android.support.v7.app.b.a(getActivity());
        // Yes opens the cardiac cycle mode only when the host is MeasurementModeActivity. Under
        // any other host, that button just closes the dialog.
        builder.b(messageRes)
                .b(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (getActivity() instanceof MeasurementModeActivity) {
                                    ((MeasurementModeActivity)getActivity()).openCardiacCycleMode();
                                }
                            }
                        })
                .a(R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // No closes the host screen whatever its type, with no host check
                                // as on the other button.
                                getActivity().finish();
                            }
                        });

        // タッチ、戻るボタンでキャンセル不可(閉じない)
        setCancelable(false);
        // Dialog生成
        return builder.b();
    }
}
