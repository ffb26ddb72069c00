/*
 * Checks under Robolectric that the app starts as its manifest declares: the Application is a
 * CococsApplication that stores itself in a static field, the launcher intent resolves to
 * AppActivity, and a message sent to the activity's handler shows up on the scene's message line.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.cocos2dx.Application.CococsApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void manifestLauncherStartsTheGameScene() throws Exception {
		// The runner builds the Application from the manifest, so this fails if the manifest names
		// another application class.
		assertTrue(RuntimeEnvironment.getApplication() instanceof CococsApplication);
		assertSame(RuntimeEnvironment.getApplication(), CococsApplication.context);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) on an empty result throws IndexOutOfBoundsException instead of failing the
		// assertion below.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		assertEquals(AppActivity.class.getName(), launcher.activityInfo.name);
		Activity activity = Robolectric.buildActivity(AppActivity.class, main).setup().get();
		assertSame(activity, AppActivity.context);
		AppActivity.context.getHandler().obtainMessage(111, "0").sendToTarget();
		// The message is only queued, so the main looper must run before the view is read.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		// The content view's first child is a scroll view, whose first child is the scene; the
		// scene's first child is the message TextView.
		android.view.ViewGroup scroll = (android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		TextView line = (TextView) ((android.view.ViewGroup) scroll.getChildAt(0)).getChildAt(0);
		assertTrue(line.getText().toString().contains("[111:0]"));
	}
}
