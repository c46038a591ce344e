// Stand-in for the support library's AlertDialog (shrunken name b); only its Builder (b.a) is
// used, and it hands on to android.app.AlertDialog.Builder.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class b {
    private b() {
    }

    public static class a {
        private final AlertDialog.Builder builder;

        public a(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        // setTitle(int)
        public a a(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        // setCustomTitle(View)
        public a a(View customTitleView) {
            builder.setCustomTitle(customTitleView);
            return this;
        }

        // setMessage(int)
        public a b(int messageId) {
            builder.setMessage(messageId);
            return this;
        }

        // setMessage(CharSequence)
        public a b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        // setView(View)
        public a b(View view) {
            builder.setView(view);
            return this;
        }

        // setPositiveButton(int, listener): reported as DialogInterface.BUTTON_POSITIVE
        public a a(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        // setNegativeButton(int, listener): reported as DialogInterface.BUTTON_NEGATIVE
        public a b(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        // create
        public AlertDialog b() {
            return builder.create();
        }
    }
}
