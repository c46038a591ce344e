/*
 * Shows a comment entry dialog and hands the typed text to the host activity, either to save a
 * measurement or to update a result comment. newInstance stores its values in the arguments
 * bundle, and onCreate copies them into fields. onCreateDialog inflates the layout and keeps its
 * views, and onStart fills those views, so onStart relies on onCreateDialog having run first. Both
 * buttons share one listener, onClick, which tells them apart by button ID.
 */
package valdavex.co.jp.whs2.whs2_android.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import valdavex.co.jp.whs2.whs2_android.R;
import valdavex.co.jp.whs2.whs2_android.activity.MeasurementActivity;
import valdavex.co.jp.whs2.whs2_android.activity.MeasurementResultActivity;

/**
 * コメント入力時に使用するDialog<br>
 * 計測画面、計測結果編集画面で使用する
 */

public class EditTextDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private TextView titleView, messageView;
    private EditText editText;
    private int titleRes, messageRes, negativeTextRes;
    /**
     * Read with getBoolean, so it is false when the key is missing; it is handed as is to the host
     * activity.
     */
    private Boolean backFlg;
    /**
     * Comment text to prefill; null leaves the field empty.
     */
    private String existComment;

    // 既定のボタン文言(破棄)で生成
    public static DialogFragment newInstance(int title, int message, Boolean flg, String comment) {
        // R.string.discard becomes negativeTextRes and is handed to builder.setPositiveButton together with this
        // listener.
        return newInstance(title, message, flg, comment, R.string.discard);
    }
    // ボタン文言を指定して生成
    public static DialogFragment newInstance(int title, int message, Boolean flg, String comment, int negative) {
        EditTextDialogFragment fragment = new EditTextDialogFragment();
        // Set directly and also put in the arguments. onCreate overwrites it from the arguments,
        // which is the copy that remains after the fragment is recreated.
        fragment.negativeTextRes = negative;

        Bundle args = new Bundle();
        // The framework keeps the arguments bundle when it recreates the fragment. onCreate reads
        // these five keys back, so the names here and there must match.
        args.putInt("title", title);
        args.putInt("message", message);
        args.putBoolean("back_flg", flg);
        args.putString("exist_comment", comment);
        args.putInt("negative", negative);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 保存・保存せずボタンのアクション設定
     *
     * @param dialog ダイアログ本体
     * @param id ボタンのインデックス(-1はPositive, -2はNegative ※ 位置は関係なし)
     */
    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The save path closes the dialog first and then reads the text. The text is an empty
        // string, not null, when nothing was typed. A host of neither activity type gets no
        // callback.
        if (id == Dialog.BUTTON_NEGATIVE) {
            getDialog().dismiss();
            if (getActivity() instanceof MeasurementActivity) {
                ((MeasurementActivity)getActivity()).saveMeasurement(editText.getText().toString(), backFlg);
            } else if (getActivity() instanceof MeasurementResultActivity) {
                ((MeasurementResultActivity)getActivity()).updateComment(editText.getText().toString());
            }
        } else if (id == Dialog.BUTTON_POSITIVE) {
            // The discard path lets a MeasurementActivity host end the measurement with backFlg,
            // then calls this fragment's onCancel, which this class does not override.
            if (getActivity() instanceof MeasurementActivity) {
                ((MeasurementActivity)getActivity()).finishMeasurement(backFlg);
            }
            onCancel(dialog);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            titleRes = getArguments().getInt("title");
            messageRes = getArguments().getInt("message");
            backFlg = getArguments().getBoolean("back_flg");
            existComment = getArguments().getString("exist_comment");
            negativeTextRes = getArguments().getInt("negative");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ダイアログの土台となるBuilderを生成（Context必須
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //Dialogのレイアウトを決定
        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_text, null);
        titleView = (TextView)layout.findViewById(R.id.text_view_dialog_title);
        messageView = (TextView)layout.findViewById(R.id.text_view_dialog_message);
        editText = (EditText)layout.findViewById(R.id.edit_text_dialog);
        builder.setView(layout);

        // ダイアログのアクションボタン
        builder.setNegativeButton(R.string.save, this);
        // The labels are crossed: save goes on the negative button, and the caller's text (discard
        // by default) goes on the positive button. This matches the two branches of onClick.
        builder.setPositiveButton(negativeTextRes, this);

        // タッチ、戻るボタンでキャンセル不可(閉じない)
        setCancelable(false);

        // Dialog生成
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // A title resource of 0 means no title, so the view is hidden instead of being set from ID
        // 0.
        if (titleRes == 0) {
            titleView.setVisibility(View.GONE);// 空ではtitleが無くなるので消す
        } else {
            titleView.setText(titleRes);
        }
        messageView.setText(messageRes);
        if (existComment != null) {
            editText.setText(existComment);
            // Puts the cursor after the last character, so typing continues the existing comment.
            editText.setSelection(existComment.length());
        }
    }
}
