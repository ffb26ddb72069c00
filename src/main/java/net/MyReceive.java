/*
 * Turns the "data" extra of a broadcast into a system notification that opens AppActivity when
 * tapped.
 */
package net;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.ryhy.lzd.guopan.R;

import org.cocos2dx.lua.AppActivity;

public class MyReceive extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent broadcast) {
		Bundle bundle = broadcast.getExtras();
		String data = (String)bundle.getCharSequence("data");
		Intent intent = new Intent(context, AppActivity.class);
		// With SINGLE_TOP, an AppActivity already on top is reused instead of a new copy being
		// stacked on it.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent.
		PendingIntent contentintent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);  
        builder.setSmallIcon(R.drawable.icon)  
        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))  
        .setTicker("hi,你的恐龙想你了!")  
        .setContentTitle("龙之岛")  
        .setContentText(data)  
        .setContentIntent(contentintent)   
        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);  
        
        // The fixed id 1 makes each new notification replace the previous one instead of adding
        // another.
        notificationManager.notify(1, builder.getNotification());

	}

}
