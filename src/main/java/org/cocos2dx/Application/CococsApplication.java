package org.cocos2dx.Application;

import android.app.Application;
import android.content.Context;

import com.brivalin.comm.XoApplication;

/**
 * The game's Application: keeps the context and the channel user for the game's Java glue.
 */
public class CococsApplication extends Application {

	public static Context context;
	public static String userName;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		XoApplication.initXoApplication(this);
	}
}
