/*
 * Shows an optional spinner dialog while a POST request runs and dismisses it when the request
 * ends in either outcome. The constructor shows the dialog and hides the soft keyboard for an
 * Activity context, so the callback should be built just as the request starts.
 */
package com.LorvoVia.sdk.callback;

import android.app.Activity;
import android.content.Context;

import com.LorvoVia.sdk.bean.Auto_BeanHttpError;
import com.LorvoVia.sdk.dialog.Auto_c_my_dialog;
import com.LorvoVia.sdk.helper.Auto_PhoneHelper;

/**
 * 增加一个Dialog显示
 *
 */
public class Auto_HttpPostSimpleCallback implements Auto_HttpPostCallback {
    /**
     * Null unless showing was requested with a non-null context and the dialog factory returned
     * one.
     */
    private Auto_c_my_dialog dialog;
    private boolean isShowDialog;

    public Auto_HttpPostSimpleCallback(Context context, boolean isShowDialog) {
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

    @Override
    public void onFailure(Auto_BeanHttpError httpError) {
        // An override of either method that skips the super call leaves the spinner on screen.
        if (isShowDialog)
            if (dialog != null)
                dialog.dismiss();
    }

    @Override
    public void onSuccess(Object object) {
        if (isShowDialog)
            if (dialog != null)
                dialog.dismiss();
    }

}
