/*
 * Positive-button handler of the exit dialog: it calls startAlarm on the shared activity and then
 * ends the process.
 */
package payment;

import android.content.DialogInterface;

import org.cocos2dx.lua.AppActivity;

final class ExitConfirmListener implements DialogInterface.OnClickListener {
    final ExitListener exitListener;

    ExitConfirmListener(final ExitListener exitListener) {
        this.exitListener = exitListener;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        AppActivity.context.startAlarm();
        // startAlarm has to come first, because nothing runs after System.exit.
        System.exit(0);
    }
}
