/*
 * Negative-button handler of the exit dialog: it only cancels the dialog, so the app keeps
 * running.
 */
package payment;

import android.content.DialogInterface;

final class ExitCancelListener implements DialogInterface.OnClickListener {
    final ExitListener exitListener;

    ExitCancelListener(final ExitListener exitListener) {
        this.exitListener = exitListener;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
