/*
 * Exit callback from the channel SDK. When the channel has no exit screen of its own, it shows a
 * confirm dialog wired to ExitConfirmListener and ExitCancelListener. When the channel's own exit
 * flow reports a decision, it is handled directly.
 */
package payment;

import android.app.Activity;
import android.app.AlertDialog;

import com.snowfish.cn.ganga.helper.SFOnlineExitListener;

import org.cocos2dx.lua.AppActivity;

final class ExitListener implements SFOnlineExitListener {
    final Activity activity;

    ExitListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNoExiterProvide() {
        /*
         * 当前渠道没有退出实现接口时, 弹出自己的退出框
         */
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("退出").setMessage("确定退出吗？").setPositiveButton("确定", new ExitConfirmListener(this))
               .setNegativeButton("取消", new ExitCancelListener(this)).show();
    }

    @Override
    public final void onSDKExit(final boolean exit) {
        // false means the user chose to stay, so nothing happens; true runs the same
        // alarm-then-exit steps as the confirm button.
        if (exit) {
            AppActivity.context.startAlarm();
            System.exit(0);
        }
    }
}
