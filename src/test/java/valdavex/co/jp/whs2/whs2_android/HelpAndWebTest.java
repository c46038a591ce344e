/*
 * Robolectric tests of the help screen and the in-app web viewer. The first test follows the help
 * text from MainActivity to HelpActivity and checks the version label and the two page links. It
 * then marks the network disconnected and checks that the FAQ link only shows MS_S_013. The second
 * test checks that WebViewerActivity loads its url extra and asks on each certificate error. The
 * positive button proceeds and the negative one cancels, and a viewer opened without a url
 * finishes at once.
 */
package valdavex.co.jp.whs2.whs2_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import valdavex.co.jp.whs2.whs2_android.activity.HelpActivity;
import valdavex.co.jp.whs2.whs2_android.activity.MainActivity;
import valdavex.co.jp.whs2.whs2_android.activity.WebViewerActivity;

/** HelpActivity from MainActivity's help text, and WebViewerActivity showing a page. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndWebTest {

    @Test
    public void helpOpensTheManualAndThePagesOrSaysItIsOffline() {
        TestHost.phone();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.tap(main.findViewById(R.id.text_view_help));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), started.getComponent().getClassName());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started).setup().get();
        // The label must read "ver" followed by three dot-separated numbers, for example "ver
        // 1.2.3".
        assertTrue(((TextView) help.findViewById(R.id.version_label)).getText().toString()
                .matches("ver \\d+\\.\\d+\\.\\d+"));

        TestHost.tap(help.findViewById(R.id.text_view_operating_instructions));
        Intent manual = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, manual.getAction());
        // The manual opens outside the app through ACTION_VIEW, while the FAQ opens in
        // WebViewerActivity with a url extra.
        assertEquals(Uri.parse(help.getString(R.string.url_operation_manual)), manual.getData());

        TestHost.tap(help.findViewById(R.id.text_view_faq));
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(WebViewerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(help.getString(R.string.url_faq), page.getStringExtra("url"));

        // Without a network no page opens; the user is told instead.
        ConnectivityManager connectivity = (ConnectivityManager) help.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network reports a disconnected wifi link, and the FAQ tap must then detect
        // that.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        TestHost.tap(help.findViewById(R.id.text_view_faq));
        assertEquals(help.getString(R.string.MS_S_013), TestHost.dialogMessage(help));
        // No activity is started while offline.
        assertNull(shadowOf(help).getNextStartedActivity());
    }

    @Test
    public void webViewerLoadsItsUrlAndAsksOnCertificateErrors() {
        String url = TestHost.app().getString(R.string.url_faq);
        WebViewerActivity activity = Robolectric.buildActivity(WebViewerActivity.class,
                new Intent(TestHost.app(), WebViewerActivity.class).putExtra("url", url)).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // Two certificate errors: the user continues the first and cancels the second.
        List<String> answers = new ArrayList<>();
        // This handler only records which answer it received.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        SslError error = new SslError(SslError.SSL_UNTRUSTED,
                new SslCertificate("127.0.0.1", "127.0.0.1", "20240101000000Z", "20340101000000Z"), url);
        // The same error is delivered twice, and each delivery opens a fresh dialog that must show
        // ssl_warning.
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, error);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.ssl_warning), shadowOf(dialog).getMessage().toString());
            TestHost.tap(dialog.getButton(which));
        }
        // The order proves the positive button called proceed and the negative one called cancel,
        // each exactly once.
        assertEquals(List.of("proceed", "cancel"), answers);

        // Opened without a url, the viewer closes at once.
        WebViewerActivity empty = Robolectric.buildActivity(WebViewerActivity.class,
                new Intent(TestHost.app(), WebViewerActivity.class)).setup().get();
        // Without a url extra the viewer finishes during setup.
        assertTrue(empty.isFinishing());
    }
}
