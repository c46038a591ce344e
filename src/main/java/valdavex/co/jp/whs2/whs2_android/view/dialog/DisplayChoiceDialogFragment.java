/*
 * Asks whether to show something and, on the affirmative answer, tells the host
 * MeasurementResultActivity to open its graph. The message resource ID travels in the arguments
 * bundle from newInstance to onCreate, and onCreateDialog builds the dialog from it. The other
 * answer only closes the dialog.
 */
package valdavex.co.jp.whs2.whs2_android.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import valdavex.co.jp.whs2.whs2_android.R;
import valdavex.co.jp.whs2.whs2_android.activity.MeasurementResultActivity;

/**
 * 表示する・しないを選択するDialog<br>
 * 計測結果編集画面で使用する
 */

public class DisplayChoiceDialogFragment extends DialogFragment {

    /**
     * String resource ID for the message; it stays 0 if no arguments were set.
     */
    private int messageRes;

    public static DialogFragment newInstance(int message) {
        DisplayChoiceDialogFragment fragment = new DisplayChoiceDialogFragment();

        Bundle args = new Bundle();
        args.putInt("message", message);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The value is read from the arguments rather than passed to a constructor, so it survives
        // when the framework recreates the fragment.
        if (getArguments() != null) {
            messageRes = getArguments().getInt("message");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ダイアログの土台となるBuilderを生成
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // ダイアログのメッセージと処理を設定
        builder.setMessage(messageRes)
                .setNegativeButton(R.string.display,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The display action sits on the negative button and the
                                // do-not-display action on the positive one, so the callback
                                // follows the button slot, not its label. A host of any other
                                // activity type gets no call.
                                if (getActivity() instanceof MeasurementResultActivity) {
                                    ((MeasurementResultActivity) getActivity()).openGraph();
                                }
                            }
                        })
                .setPositiveButton(R.string.notDisplay,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

        // タッチ、戻るボタンでキャンセル不可(閉じない)
        setCancelable(false);
        // Dialog生成
        return builder.create();
    }
}
