/*
 * Gives Auto_IAsyncCallback the same spinner handling as the POST callback. Static helpers report
 * fixed failures: each builds an Auto_BeanHttpError with its own id and description and passes it
 * to onFailure as the only array element. Each helper does nothing for a null callback, and
 * receivers read the error from obs[0].
 */
package com.LorvoVia.sdk.callback;

import android.app.Activity;
import android.content.Context;

import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.dialog.Auto_c_my_dialog;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;
import com.LorvoVia.sdk.helper.http.Auto_JsonParseHelper;

public class Auto_HttpSimpleAsyncCallback implements Auto_IAsyncCallback {
    /**
     * Null unless showing was requested with a non-null context and the factory returned a dialog;
     * that dialog is already showing when the constructor returns.
     */
    private Auto_c_my_dialog dialog;
    private boolean isShowDialog;

    public Auto_HttpSimpleAsyncCallback(Context context, boolean isShowDialog) {
        this.isShowDialog = isShowDialog;
        if (isShowDialog && context != null) {
            dialog = Auto_c_my_dialog.getWeakSpinnerDialog(context);
            if (dialog != null && context != null && context instanceof Activity) {//隐藏软键盘
                Auto_PhoneHelper.inputMethodHide((Activity) context);
            }
            if (dialog != null)
                dialog.show();
        }
    }

    /**
     * The helpers use these ids: 101 for bad request parameters, 103 for empty JSON, 104 for a
     * timeout, 105 for a lost network and -1 for a general request failure. The last three
     * descriptions are in Chinese and read "network disconnected", "request failed" and "request
     * timed out".
     */
    public static void callbackJsonNull(Auto_IAsyncCallback callback) {
        if (callback != null) {
            Auto_BeanHttpError httpError = new Auto_BeanHttpError();
            httpError.id = 103;
            httpError.description = "Json is NULL！";
            callback.onFailure(new Object[]{httpError});
        }
    }

    public static void callbackNetWorkError(Auto_IAsyncCallback callback) {
        if (callback != null) {
            Auto_BeanHttpError httpError = new Auto_BeanHttpError();
            httpError.id = 105;
            httpError.description = "网络已断开！";
            callback.onFailure(new Object[]{httpError});
        }
    }

    /**
     * Unlike the other helpers, this one takes its error object from
     * Auto_JsonParseHelper.parseFailJson applied to the server's response text, not from a fixed
     * id.
     */
    public static void callbackRequestFails(String jsonStr, Auto_IAsyncCallback callback) {
        if (callback != null) {
            callback.onFailure(new Object[]{Auto_JsonParseHelper
                    .parseFailJson(jsonStr)});
        }
    }

    public static void callbackRequestHttpError(Auto_IAsyncCallback callback) {
        if (callback != null) {
            Auto_BeanHttpError httpError = new Auto_BeanHttpError();
            httpError.id = -1;
            httpError.description = "请求失败";
            callback.onFailure(new Object[]{httpError});
        }
    }

    public static void callbackRequestHttpTimeOut(Auto_IAsyncCallback callback) {
        if (callback != null) {
            Auto_BeanHttpError httpError = new Auto_BeanHttpError();
            httpError.id = 104;
            httpError.description = "请求超时";
            callback.onFailure(new Object[]{httpError});
        }
    }

    public static void callbackRequestParamError(Auto_IAsyncCallback callback) {
        if (callback != null) {
            Auto_BeanHttpError httpError = new Auto_BeanHttpError();
            httpError.id = 101;
            httpError.description = "request param error!";
            callback.onFailure(new Object[]{httpError});
        }
    }

    /**
     * Dismisses the dialog on failure as well as on success, so an override must call super for
     * the spinner to close.
     */
    @Override
    public void onFailure(Object[] obs) {
        if (isShowDialog)
            if (dialog != null)
                dialog.dismiss();
    }

    @Override
    public void onSuccess(Object[] obs) {
        if (isShowDialog)
            if (dialog != null)
                dialog.dismiss();
    }
}
