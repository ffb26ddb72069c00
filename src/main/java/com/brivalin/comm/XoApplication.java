/*
 * Starts the analytics SDK with IDs read through PubUtils and then runs XoSdk.DeviceInit. This
 * happens in onCreate when this class is the app's Application, or through initXoApplication when
 * the host app keeps its own Application class.
 */
package com.brivalin.comm;

import android.app.Application;

import com.tendcloud.tenddata.TalkingDataGA;
import com.jallatro.pay.util.PubUtils;

public class XoApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();
        // 日志分析统计
        TalkingDataGA.init(this, PubUtils.getTGameAnalytics(this), PubUtils.getAppID(this));

        XoSdk.DeviceInit(getApplicationContext());
    }

    /**
     * Performs the same steps as onCreate for a host Application that does not extend this class;
     * calling both would initialise twice.
     */
    public static void  initXoApplication(Application application){
        // 日志分析统计
        TalkingDataGA.init(application, PubUtils.getTGameAnalytics(application), PubUtils.getAppID(application));

        XoSdk.DeviceInit(application);
    }
}
