/*
 * Shows a message as a dialog title with a single OK button, then lets the host QRReadingActivity
 * resume scanning once the dialog goes away. The message ID passes through the arguments bundle
 * from newInstance to onCreate. The OK listener is empty; scanning resumes in onDismiss, which
 * runs on any dismissal, not only OK.
 */
package valdavex.co.jp.whs2.whs2_android.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import valdavex.co.jp.whs2.whs2_android.R;
import valdavex.co.jp.whs2.whs2_android.activity.QRReadingActivity;

/**
 * QRコード読み取り時に表示するDialog<br>
 * QRコード読み込み画面で使用する
 */

public class QrReadingMessageDialogFragment extends DialogFragment {

    private int messageRes;

    public static DialogFragment newInstance(int message) {
        QrReadingMessageDialogFragment fragment = new QrReadingMessageDialogFragment();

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
        // ダイアログの土台となるBuilderを生成（Context必須
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The resource is set as the title, not the message, so it appears in the title area.
        builder.setTitle(messageRes)
                .setPositiveButton(R.string.ok,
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

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only a QRReadingActivity host is told to resume; other hosts see nothing beyond the
        // dialog closing.
        if (getActivity() instanceof QRReadingActivity) {
            ((QRReadingActivity)getActivity()).resumeScanning();
        }
    }
}
