/*
 * Shows a non-cancelable progress dialog using the dialog_progress layout and the
 * NoDimDialogFragmentStyle theme. When a window is available, the dialog has no title, fullscreen
 * flags and a transparent window background.
 */
package valdavex.co.jp.whs2.whs2_android.view.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import valdavex.co.jp.whs2.whs2_android.R;

/**
 * 処理待ちで表示するプログレスDialog
 */

public class ProgressDialogFragment extends DialogFragment {

    public static DialogFragment newInstance() {
        return new ProgressDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // タッチ、戻るボタンでキャンセル不可(閉じない)
        setCancelable(false);

        // Dialog生成
        Dialog alertDialog = new Dialog(getActivity(), R.style.NoDimDialogFragmentStyle);
        // Without a window only the layout is set; both branches end with the same content view.
        if (alertDialog.getWindow() == null) {
            alertDialog.setContentView(R.layout.dialog_progress);
            return alertDialog;
        } else {
            // requestFeature has to come before setContentView, because Android rejects feature
            // requests once content has been added. That is why the layout is set last here.
            alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//透過
            alertDialog.setContentView(R.layout.dialog_progress);
            return alertDialog;
        }
    }
}
