/*
 * Help screen that shows a version label and four tappable text views. One opens the operating
 * manual in an external viewer, and the FAQ, product specification and license pages open in
 * WebViewerActivity. Each tap first checks network access, showing a dialog when offline, and then
 * ignores the tap when DialogUtils.isRapidRepeat reports a repeat.
 */
package valdavex.co.jp.whs2.whs2_android.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import valdavex.co.jp.whs2.whs2_android.R;
import valdavex.co.jp.whs2.whs2_android.dialog.DialogUtils;
import valdavex.co.jp.whs2.whs2_android.view.dialog.FinishDialogFragment;

/**
 * A Help Activity of this Application.<br>
 */
public class HelpActivity extends Activity {

    /**
     * Checks internet connection and shows a dialog when not connected.
     *
     * @return true : connect, false : not connect
     */
    private boolean checkConnection() {
        // When offline, the MS_S_013 dialog is shown here, so callers only need the boolean
        // result.
        if (!DialogUtils.isNetworkConnected(getApplicationContext())) {
            FinishDialogFragment
                    .newInstance(R.string.MS_S_013, false)
                    .show(getFragmentManager(), DialogUtils.dialogTag);
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ((TextView) findViewById(R.id.version_label)).setText("ver 2.1.2");
        // Sets onClickListener for operating instructions.
        findViewById(R.id.text_view_operating_instructions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes to HTML.
                if (checkConnection() && !DialogUtils.isRapidRepeat()) {
                    // The operating manual URL goes to whatever app handles ACTION_VIEW, not to
                    // the in-app viewer.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_operation_manual)));
                    startActivity(intent);
                    // Replaces the default activity transition with a fade.
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });
        // The FAQ page is passed to WebViewerActivity through the "url" extra, as are the two
        // pages below.
        findViewById(R.id.text_view_faq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes to WebViewer.
                if (checkConnection() && !DialogUtils.isRapidRepeat()) {
                    Intent intent = new Intent(getApplication(), WebViewerActivity.class);
                    intent.putExtra("url", getString(R.string.url_faq));
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });
        findViewById(R.id.text_view_whs2_product_specification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes to WebViewer.
                if (checkConnection() && !DialogUtils.isRapidRepeat()) {
                    Intent intent = new Intent(getApplication(), WebViewerActivity.class);
                    intent.putExtra("url", getString(R.string.url_product_specifications));
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });
        findViewById(R.id.text_view_licenses).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes to WebViewer.
                if (checkConnection() && !DialogUtils.isRapidRepeat()) {
                    Intent intent = new Intent(getApplication(), WebViewerActivity.class);
                    intent.putExtra("url", getString(R.string.url_licenses));
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });
    }
}
