import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the phone: there is no device here, so this runs the app under Robolectric, outside
 * the tests, and does for a user what the Android system does: creates the Application, starts the
 * manifest's launcher activity, starts the activities and services the app starts (implicit intents
 * to the app's own components, the camera and the package installer), keeps the back stack,
 * delivers results, fires alarms and opens posted notifications. The app's System.exit ends its
 * process, not the phone: its screens and services go, its alarms and notifications stay. Commands,
 * one a line, from the file given as argument or standard input: tap|longtap <view-id-name, text or
 * word>, swipe <view-id-name or text> left|right|up|down, type <view-id-name> <text>,
 * item <list-id-name> <position>, back, wait <ms>, alarm, notification <n>, shot <file.png>, screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Phone {

	public static void main(String[] args) {
		if (args.length > 0) {
			System.setProperty("phone.commands", args[0]);
		}
		Result result = new JUnitCore().run(Phone.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.setSecurityManager(null);
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** An activity on the back stack and the request code it was started for (-1: none). */
	private static class Task {
		final ActivityController<? extends Activity> controller;
		final int requestCode;

		Task(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
	}

	/** The app called System.exit: its process ends here, the phone goes on. */
	private static class ProcessEnded extends SecurityException {
	}

	/** A command that this screen can't take: said, and the next one read. */
	private static class Refused extends RuntimeException {
		Refused(String message) {
			super(message);
		}
	}

	private final List<Task> stack = new ArrayList<>();
	private final Map<String, ServiceController<?>> services = new HashMap<>();
	private Application app;
	private int toastsSeen, startIds;

	@Test
	public void run() throws Exception {
		app = RuntimeEnvironment.getApplication();
		gallery(System.getProperty("phone.gallery", ""));
		// Its storage has room (1 GB free), for downloads.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new ProcessEnded();
			}
		});
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		startActivity(main, -1);
		settle();
		report();
		String file = System.getProperty("phone.commands");
		BufferedReader in = new BufferedReader(file == null ? new InputStreamReader(System.in, StandardCharsets.UTF_8)
				: new FileReader(file, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			try {
				try {
					command(line);
				} catch (Refused | NumberFormatException e) {
					System.out.println("  ? " + e.getMessage());
				}
				settle();
			} catch (ProcessEnded e) {
				processEnded();
			}
			report();
		}
	}

	private void command(String line) throws Exception {
		String[] words = line.split(" ", 2);
		String arg = words.length > 1 ? words[1] : "";
		switch (words[0]) {
		case "tap": {
			View view = find(arg, View.class);
			if (!tap(view, false)) {
				touch(view, 0, 0);
			}
			break;
		}
		case "longtap":
			if (!tap(find(arg, View.class), true)) {
				throw new Refused("nothing there takes a long tap");
			}
			break;
		case "swipe": {
			String[] a = arg.split(" ");
			View view = find(a[0], View.class);
			String way = a.length > 1 ? a[1] : "left";
			if (way.equals("up") || way.equals("down")) {
				touch(view, 0, (way.equals("down") ? 4 : -4) * view.getHeight() / 5);
			} else {
				touch(view, (way.equals("right") ? 1 : -1) * view.getWidth() / 2, 0);
			}
			break;
		}
		case "type": {
			String[] a = arg.split(" ", 2);
			TextView field = find(a[0], TextView.class);
			field.requestFocus();
			field.setText(a.length > 1 ? a[1] : "");
			break;
		}
		case "item": {
			String[] a = arg.split(" ");
			AdapterView<?> list = find(a[0], AdapterView.class);
			int position = Integer.parseInt(a[1]);
			if (position < 0 || position >= list.getCount()) {
				throw new Refused("no item " + position);
			}
			View row = list.getChildAt(position - list.getFirstVisiblePosition());
			if (row == null) {
				row = list.getAdapter().getView(position, null, list);
			}
			if (row.hasOnClickListeners()) { // the finger's touch is the cell's, not the list's
				row.performClick();
			} else {
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
			}
			break;
		}
		case "back": {
			View window = windows().get(windows().size() - 1);
			window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			break;
		}
		case "wait":
			for (long left = Long.parseLong(arg); left > 0; left -= 20) {
				Thread.sleep(Math.min(20, left));
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(20, left)));
				settle();
			}
			break;
		case "alarm": alarms(); break;
		case "notification": {
			int n = Integer.parseInt(arg);
			if (n < 1 || n > notifications().size()) {
				throw new Refused("no notification " + n);
			}
			notifications().get(n - 1).contentIntent.send();
			break;
		}
		case "shot": shot(arg); break;
		case "screen": screen(); break;
		default: throw new Refused("unknown command");
		}
	}

	// ---- what the system does between the user's actions

	/** Runs what is due on the main thread, then starts, finishes and resumes what the app asked for. */
	private void settle() throws Exception {
		for (boolean changed = true; changed;) {
			shadowOf(Looper.getMainLooper()).idle();
			changed = false;
			List<IntentForResult> started = new ArrayList<>();
			for (IntentForResult next; (next = shadowOf(app).getNextStartedActivityForResult()) != null;) {
				started.add(next);
			}
			shadowOf(app).clearNextStartedActivities();
			Collections.reverse(started); // Robolectric hands out the latest first
			for (IntentForResult next : started) {
				startActivity(next.intent, next.requestCode);
				changed = true;
			}
			List<Intent> startedServices = shadowOf(app).getAllStartedServices();
			shadowOf(app).clearStartedServices();
			for (Intent intent : startedServices) {
				startService(intent);
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).controller.get().isFinishing()) {
					finish(i);
					changed = true;
				}
			}
		}
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top() == null ? null : top().getComponentName();
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
	}

	private void startActivity(Intent intent, int requestCode) throws Exception {
		String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
		if (name != null && !app.getPackageName().equals(intent.getComponent().getPackageName())) {
			System.out.println("  (started " + intent.getComponent().getPackageName() + ", another app: it is not rebuilt here)");
			return;
		}
		if (name == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
				outsideActivity(intent, requestCode);
				return;
			}
			name = info.activityInfo.name;
		}
		Activity top = top();
		if (top != null && top.getClass().getName().equals(name) && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
			stack.get(stack.size() - 1).controller.newIntent(intent);
			return;
		}
		if (top != null) {
			stack.get(stack.size() - 1).controller.pause();
		}
		Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
		stack.add(new Task(Robolectric.buildActivity(cls, intent).setup(), requestCode));
		if (top != null) {
			stack.get(stack.size() - 2).controller.stop();
		}
	}

	/**
	 * An intent that no activity of the app takes: only the camera and the package installer are on
	 * this phone. The camera takes a plain picture into the requested output at once; the installer
	 * installs the package that the archive names (its package.txt), with a launcher activity.
	 */
	private void outsideActivity(Intent intent, int requestCode) throws Exception {
		if ("application/vnd.android.package-archive".equals(intent.getType())) {
			String pkg;
			try (ZipFile apk = new ZipFile(intent.getData().getPath())) {
				ZipEntry entry = apk.getEntry("package.txt");
				if (entry == null) {
					System.out.println("  (installer: " + intent.getData() + " names no package)");
					return;
				}
				pkg = new String(apk.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8).trim();
			}
			stack.get(stack.size() - 1).controller.pause().stop(); // the installer's screen is over it
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			shadowOf(app.getPackageManager()).installPackage(info);
			ComponentName launcher = new ComponentName(pkg, pkg + ".MainActivity");
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
			IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
			main.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
			System.out.println("  (installer: " + pkg + " installed)");
			stack.get(stack.size() - 1).controller.restart().resume();
			return;
		}
		Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) || output == null) {
			System.out.println("  (no app on this phone for " + intent + ")");
			return;
		}
		try (OutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
			photo.eraseColor(Color.rgb(70, 130, 180));
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  (camera: photo saved to " + output + ")");
		if (requestCode >= 0) {
			shadowOf(top()).callOnActivityResult(requestCode, Activity.RESULT_OK, null);
		}
	}

	/** The pictures in folder (the user's) are copied into the phone's gallery, Pictures/. */
	private void gallery(String folder) throws Exception {
		File[] pictures = new File(folder).listFiles((dir, name) -> name.matches("(?i).*\\.(png|jpe?g)"));
		for (int i = 0; pictures != null && i < pictures.length; i++) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, pictures[i].getName());
			values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
			Uri row = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			try (Cursor c = app.getContentResolver().query(row, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
				c.moveToFirst();
				File copy = new File(c.getString(0));
				copy.getParentFile().mkdirs();
				Files.copy(pictures[i].toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	private void finish(int i) {
		Task task = stack.remove(i);
		if (i < stack.size()) { // not the top one: already stopped
			task.controller.destroy();
			return;
		}
		task.controller.pause();
		if (!stack.isEmpty()) {
			Activity below = top();
			if (task.requestCode >= 0) {
				shadowOf(below).callOnActivityResult(task.requestCode, shadowOf(task.controller.get()).getResultCode(),
						shadowOf(task.controller.get()).getResultIntent());
			}
			stack.get(stack.size() - 1).controller.restart().resume();
		}
		task.controller.stop().destroy();
	}

	/** The app's process ended: its screens and services go; the system keeps its alarms and notifications. */
	private void processEnded() throws Exception {
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.remove(i).controller;
			if (i == stack.size()) {
				controller.pause().stop();
			}
			controller.destroy();
		}
		for (ServiceController<?> service : services.values()) {
			service.destroy();
		}
		services.clear();
		shadowOf(app).clearNextStartedActivities();
		System.out.println("  (the app's process ended)");
		settle();
	}

	private void startService(Intent intent) throws Exception {
		String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
		if (name == null) {
			ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
			if (info == null) {
				System.out.println("  (no service for " + intent + ")");
				return;
			}
			name = info.serviceInfo.name;
		}
		ServiceController<?> service = services.get(name);
		if (service == null) {
			service = Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), intent).create();
			services.put(name, service);
		}
		service.withIntent(intent).startCommand(0, ++startIds);
	}

	/** Fires every alarm set, moving the clock to its time first. */
	private void alarms() {
		ShadowAlarmManager alarmManager = shadowOf(app.getSystemService(AlarmManager.class));
		List<ShadowAlarmManager.ScheduledAlarm> alarms = alarmManager.getScheduledAlarms();
		if (alarms.isEmpty()) {
			throw new Refused("no alarm set");
		}
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
			boolean rtc = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
			long due = alarm.triggerAtTime - (rtc ? ShadowSystem.currentTimeMillis() : SystemClock.elapsedRealtime());
			if (due > 0) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(due));
			}
			alarmManager.fireAlarm(alarm);
		}
	}

	// ---- what the user sees and touches

	private Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** The top activity's windows (its own, then its dialogs and popups), bottom first. */
	private List<View> windows() {
		Activity top = top();
		if (top == null) {
			throw new Refused("no activity on screen");
		}
		List<View> windows = new ArrayList<>();
		List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		for (View root : roots) {
			Context context = root.getContext();
			while (context instanceof ContextWrapper && !(context instanceof Activity)) {
				context = ((ContextWrapper) context).getBaseContext();
			}
			if ((root == top.getWindow().getDecorView() || context == top) && root.getVisibility() == View.VISIBLE) {
				windows.add(root);
			}
		}
		return windows;
	}

	private static void visibleViews(View view, List<View> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		out.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				visibleViews(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static String idName(View view) {
		try {
			boolean resourceId = view.getId() != View.NO_ID && view.getId() >>> 24 != 0; // ids set in code (row positions) name nothing
			return resourceId ? view.getResources().getResourceEntryName(view.getId()) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * The view with that id name, text or word (content description), looked for in the topmost
	 * window first; "name #n": the n-th such view.
	 */
	private <T> T find(String target, Class<T> type) {
		int n = 1;
		if (target.matches(".+ #\\d+")) {
			n = Integer.parseInt(target.substring(target.lastIndexOf(" #") + 2));
			target = target.substring(0, target.lastIndexOf(" #"));
		}
		List<View> windows = windows();
		for (int w = windows.size() - 1; w >= 0; w--) {
			List<View> views = new ArrayList<>();
			visibleViews(windows.get(w), views);
			for (View view : views) {
				if ((target.equals(idName(view)) || target.equals(String.valueOf(view.getContentDescription()))
						|| view instanceof TextView && target.equals(((TextView) view).getText().toString()))
						&& --n == 0) {
					if (!type.isInstance(view)) {
						throw new Refused(target + " is no " + type.getSimpleName());
					}
					return type.cast(view);
				}
			}
		}
		throw new Refused("nothing on screen called " + target);
	}

	/**
	 * A touch goes to the nearest view that takes it: a clickable view or a list's row; false if none,
	 * or if a view on the way reads the touch itself (the finger's events are then its own).
	 */
	private static boolean tap(View view, boolean longPress) {
		for (View v = view;;) {
			if (!v.isEnabled()) {
				throw new Refused("disabled");
			}
			if (!longPress && (shadowOf(v).getOnTouchListener() != null
					|| v instanceof TextView && ((TextView) v).getMovementMethod() instanceof LinkMovementMethod)) {
				return false;
			}
			if (longPress ? v.isLongClickable() : v.isClickable()) {
				if (longPress) {
					v.performLongClick();
				} else {
					v.performClick();
				}
				return true;
			}
			ViewParent parent = v.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(v);
				if (!longPress) {
					list.performItemClick(v, position, list.getItemIdAtPosition(position));
				} else if (list.getOnItemLongClickListener() != null) {
					list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
				}
				return true;
			}
			if (!(parent instanceof View)) {
				return false;
			}
			v = (View) parent;
		}
	}

	/**
	 * A finger on the screen at the view's middle (a drag: centred on it), moved by dx or dy: the view's
	 * window (the activity's, a dialog's or a popup's) gets the events as from the screen, until it
	 * closes. A vertical drag goes in steps and rests before it lifts, so the list doesn't fling.
	 */
	private static void touch(View view, int dx, int dy) {
		View window = view.getRootView();
		// The screen shows the window as it is now: a drawing moves scrolls under way (a page change) on.
		window.draw(new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888)));
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float[] spot = spot(view);
		float x = at[0] + spot[0], y = at[1] + spot[1] - dy / 2f;
		int steps = dy == 0 ? 2 : 10;
		long t = SystemClock.uptimeMillis();
		List<MotionEvent> events = new ArrayList<>();
		events.add(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i < steps && (dx != 0 || dy != 0); i++) {
			events.add(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps, 0));
		}
		if (dy != 0) {
			events.add(MotionEvent.obtain(t, t + 20 * steps + 200, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		}
		events.add(MotionEvent.obtain(t, t + 20 * steps + (dy != 0 ? 220 : 0), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		for (MotionEvent event : events) {
			if (window.isAttachedToWindow()) {
				window.dispatchTouchEvent(event);
			}
		}
	}

	/** Where a finger touches a view: on its text's first link, if it has one, else in its middle. */
	private static float[] spot(View view) {
		if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned && ((TextView) view).getLayout() != null) {
			TextView text = (TextView) view;
			Spanned spanned = (Spanned) text.getText();
			ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
			if (links.length > 0) {
				int offset = spanned.getSpanStart(links[0]);
				Layout layout = text.getLayout();
				int line = layout.getLineForOffset(offset);
				return new float[] { text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset) + 2,
						text.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f };
			}
		}
		return new float[] { view.getWidth() / 2f, view.getHeight() / 2f };
	}

	private List<Notification> notifications() {
		return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	private void report() {
		System.out.println("  activity: " + (top() == null ? "(none: home screen)" : top().getClass().getName()));
		List<Toast> toasts = shadowOf(app).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			System.out.println("  toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text"));
		}
	}

	private void screen() {
		List<View> windows = top() == null ? Collections.emptyList() : windows();
		if (windows.isEmpty()) {
			System.out.println("  screen: the phone's home screen");
		}
		for (int w = 0; w < windows.size(); w++) {
			System.out.println(w == 0 ? "  screen:" : "  over it, " + windows.get(w).getClass().getSimpleName() + ":");
			List<View> views = new ArrayList<>();
			visibleViews(windows.get(w), views);
			for (View view : views) {
				String id = idName(view);
				String text = view instanceof TextView ? ((TextView) view).getText().toString()
						: view instanceof WebView ? "page " + ((WebView) view).getUrl() : "";
				boolean appId = id != null && app.getPackageName().equals(view.getResources().getResourcePackageName(view.getId()));
				if (!text.isEmpty() || appId || id != null && (view instanceof EditText || view instanceof AdapterView)) {
					System.out.println("    " + view.getClass().getSimpleName() + (id != null ? " " + id : "")
							+ (text.isEmpty() ? "" : " \"" + text + "\""));
				}
			}
		}
		if (shadowOf(app).getShownToasts().size() > 0) {
			System.out.println("  latest toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		}
		List<Notification> notifications = notifications();
		for (int n = 0; n < notifications.size(); n++) {
			System.out.println("  notification " + (n + 1) + ": " + notifications.get(n).extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " - " + notifications.get(n).extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}

	/** Draws the top activity's windows, as laid out on this screen, to a PNG. */
	private void shot(String file) throws Exception {
		DisplayMetrics metrics = app.getResources().getDisplayMetrics();
		Rect screen = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(screen.width(), screen.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		for (View root : windows()) {
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
			if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
			}
			root.measure(measureSpec(params.width, screen.width()), measureSpec(params.height, screen.height()));
			root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
			Rect frame = new Rect();
			Gravity.apply(params.gravity, root.getMeasuredWidth(), root.getMeasuredHeight(), screen, params.x, params.y, frame);
			canvas.save();
			canvas.translate(frame.left, frame.top);
			root.draw(canvas);
			canvas.restore();
		}
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  wrote " + file);
	}

	private static int measureSpec(int size, int screen) {
		return size == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.EXACTLY)
				: size == ViewGroup.LayoutParams.WRAP_CONTENT ? View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
	}
}
