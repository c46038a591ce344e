/*
 * Opens the page given in the "url" intent extra in a WebView that allows pinch zoom but shows no
 * on-screen zoom buttons. On an SSL error it asks the user whether to continue, and onDestroy
 * stops and destroys the WebView.
 */
package valdavex.co.jp.whs2.whs2_android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import valdavex.co.jp.whs2.whs2_android.R;

public class WebViewerActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_viewer);

        String url = getIntent().getStringExtra("url");
        // Without a url the activity ends before the WebView is set up, which is why onDestroy
        // checks for null.
        if(url == null) { finish(); return; }

        webView = (WebView)findViewById(R.id.webView);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // The load waits on handler until the user chooses: continue calls proceed, and
                // cancel calls cancel.
                AlertDialog.Builder builder = new AlertDialog.Builder(WebViewerActivity.this);
                builder.setMessage(R.string.ssl_warning);
                builder.setPositiveButton(R.string.ssl_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
                builder.setNegativeButton(R.string.ssl_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back on key release cancels the load and closes the dialog, and
                        // returning true consumes the key. Other keys return false and keep the
                        // dialog's default handling.
                        if (event.getAction() == KeyEvent.ACTION_UP &&
                                keyCode == KeyEvent.KEYCODE_BACK) {
                            handler.cancel();
                            dialog.dismiss();
                            return true;
                        }

                        return false;
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(webView == null) { return; }

        // Both clients are cleared before destroy so no callback reaches this finishing activity.
        // The field is then nulled so that a later call returns at the check above.
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.destroy();
        webView = null;
    }
}
