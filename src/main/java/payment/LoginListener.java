/*
 * Login callback from the channel SDK that keeps SdkFacade's shared state matched to the current
 * account. Failure and logout both clear the initialized flag on SdkFacade.core and call
 * manager.login again, so the login prompt comes back. Success compares the channel user id with
 * SdkFacade.extraInfo, which holds the last id seen, with an empty string meaning no one has
 * logged in yet.
 */
package payment;

import android.app.Activity;
import android.os.Message;
import android.widget.Toast;

import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import org.cocos2dx.Application.CococsApplication;
import org.cocos2dx.lua.AppActivity;

final class LoginListener implements SFOnlineLoginListener {

    final Activity activity;

    final SdkFacade manager;

    LoginListener(final SdkFacade manager, final Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    /**
     * 登陆失败的回调
     */
    @Override
    public final void onLoginFailed(final String reason, final Object customParams) {
        // No null check here, so SdkFacade.core must already exist when this callback fires.
        SdkFacade.core.setInitialized(false);
        manager.login(activity);
        Toast.makeText(activity, "登录失败", Toast.LENGTH_LONG).show();
    }

    /**
     * 登录成功后的回调, 首次登录或切换账号时通知游戏
     */
    @Override
    public final void onLoginSuccess(final SFOnlineUser pSFOnlineUser, final Object customParams) {
        // Empty extraInfo means first login: the id is stored, message 111 with "0" goes to the
        // game's handler, then startLogin runs. A different id means an account switch: createFlag
        // is reset to "0" and the message carries "1". The same id again does nothing. extraInfo
        // must be non-null.
        if (SdkFacade.extraInfo.equals("")) {
            SdkFacade.extraInfo = pSFOnlineUser.getChannelUserId();
            CococsApplication.userName = pSFOnlineUser.getChannelUserId();
            /* 发消息给游戏 */
            Message msg = AppActivity.context.getHandler().obtainMessage();
            msg.obj = "0";
            msg.what = 111;
            AppActivity.context.getHandler().sendMessage(msg);
            // The game is told about the login before startLogin runs.
            SdkFacade.startLogin();
        } else if (!SdkFacade.extraInfo.equals(pSFOnlineUser.getChannelUserId())) {
            SdkFacade.extraInfo = pSFOnlineUser.getChannelUserId();
            SdkFacade.createFlag = "0";
            /* 发消息给游戏 */
            CococsApplication.userName = pSFOnlineUser.getChannelUserId();
            Message msg = AppActivity.context.getHandler().obtainMessage();
            msg.obj = "1";
            msg.what = 111;
            AppActivity.context.getHandler().sendMessage(msg);
            SdkFacade.startLogin();
        }
    }

    /**
     * 退出登陆的回调
     */
    @Override
    public final void onLogout(final Object customParams) {
        SdkFacade.core.setInitialized(false);
        manager.login(activity);
    }
}
