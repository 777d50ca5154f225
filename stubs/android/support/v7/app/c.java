// Stand-in for the support library's AlertDialog.Builder under its renamed name c.a, as the
// app's code calls it; each member hands on to android.support.v7.app.AlertDialog.Builder.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class c {

    public static class a {

        private final AlertDialog.Builder builder;

        public a(final Context context) {
            builder = new AlertDialog.Builder(context);
        }

        /** The message. */
        public a b(final CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        /** The positive button, OK. */
        public a a(final DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(android.R.string.ok, listener);
            return this;
        }

        /** The negative button, Cancel. */
        public a b(final DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(android.R.string.cancel, listener);
            return this;
        }

        /** Creates the dialog. */
        public AlertDialog d() {
            return builder.create();
        }
    }
}
