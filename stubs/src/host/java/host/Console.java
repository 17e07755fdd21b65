package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The host console: stands in for the Unity engine and the user. One Robolectric session that starts
 * the app's launcher activity, follows each started activity, reads calls and commands from standard
 * input and prints what the app shows (toasts, dialogs, notifications, activities, results, errors).
 * Run by run.sh through JUnitCore; not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Console {
	private static final String EOF = "\u0000eof";
	private final List<ActivityController<?>> stack = new ArrayList<>();
	private final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
	private Application app;
	private Calls calls;
	private int toasts;
	private int dialogs;
	private boolean home;

	static synchronized void print(String line) {
		System.out.println(line);
		System.out.flush();
	}

	@Test
	public void session() throws Exception {
		Backend.start();
		app = RuntimeEnvironment.getApplication();
		Map<String, Object> specials = new java.util.HashMap<>();
		calls = new Calls(specials);
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> error("in thread " + t.getName() + ": ", e));
		BlockingQueue<String> input = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null; ) {
					input.add(line);
				}
			} catch (Exception ignored) {
			}
			input.add(EOF);
		}, "console-input");
		reader.setDaemon(true);
		reader.start();
		print("console: application " + app.getClass().getName());
		if (app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()) == null) {
			// no launcher in the manifest yet: a plain Activity stands in for it
			ComponentName plain = new ComponentName(app, Activity.class);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(plain);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(plain, filter);
		}
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle(200);
		while (true) {
			specials.put("activity", current());
			specials.put("app", app);
			String line = input.poll(200, TimeUnit.MILLISECONDS);
			if (line == null) {
				settle(0);
				continue;
			}
			if (line.equals(EOF) || line.trim().equals("quit")) {
				print("> quit");
				return;
			}
			if (line.trim().isEmpty() || line.trim().startsWith("#")) {
				continue;
			}
			print("> " + line.trim());
			try {
				command(line.trim());
			} catch (Throwable t) {
				error("", Calls.unwrap(t));
			}
			settle(200);
		}
	}

	private void command(String line) throws Throwable {
		String[] words = line.split("\\s+", 2);
		String arg = words.length > 1 ? words[1] : "";
		switch (words[0]) {
			case "click": click(arg); break;
			case "back": back(); break;
			case "home": home(); break;
			case "grant": grant(arg.split("\\s+")); break;
			case "idle": idle(Long.parseLong(arg)); break;
			case "alarms": alarms(); break;
			case "views": views(current() == null ? null : current().findViewById(android.R.id.content), ""); break;
			default:
				Object value = calls.run(line);
				if (value != Calls.VOID) {
					print("= " + Calls.show(value));
				}
		}
	}

	private Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Builds the activity an intent names, pausing the one below; prints it. */
	private void start(Intent intent) {
		ComponentName name = intent.getComponent();
		ResolveInfo info = name == null ? app.getPackageManager().resolveActivity(intent, 0) : null;
		if (info != null && info.activityInfo != null) {
			name = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		}
		Bundle extras = intent.getExtras();
		String shown = extras == null ? "{}" : extras.keySet().stream().map(k -> k + "=" + Calls.show(extras.get(k)))
				.collect(java.util.stream.Collectors.joining(", ", "{", "}"));
		if (name == null) {
			print("activity started: (outside the app) " + intent.getAction() + " " + intent.getData() + " " + shown);
			return;
		}
		print("activity started: " + name.getClassName() + " " + shown);
		ActivityController<?> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		ActivityController<? extends Activity> controller;
		try {
			controller = Robolectric.buildActivity(Class.forName(name.getClassName(), true, getClass().getClassLoader())
					.asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			print("! no activity class " + name.getClassName());
			return;
		}
		if (below != null && !home) {
			below.pause();
		}
		stack.add(controller);
		try {
			// an activity that finishes in onCreate is neither started nor resumed, as on Android
			if (!controller.create().get().isFinishing()) {
				controller.start().postCreate(null).resume().visible();
			}
		} catch (Throwable t) {
			error("", t);
			stack.remove(controller);
			if (below != null && !home) {
				below.resume();
			}
			return;
		}
		if (below != null && !home && !below.get().isFinishing()) {
			below.stop();
		}
		home = false;
	}

	/** Starts the activities asked for; drops finished ones, resuming the one below a finished top. */
	private void follow() {
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
			if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
				start(intent);
			}
		}
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			runService(intent);
		}
		for (ActivityController<?> controller : new ArrayList<>(stack)) {
			if (!controller.get().isFinishing()) {
				continue;
			}
			boolean top = controller == stack.get(stack.size() - 1);
			stack.remove(controller);
			if (top && !stack.isEmpty() && !home) {
				stack.get(stack.size() - 1).restart().resume();
			}
			controller.close();
			print("activity finished: " + controller.get().getClass().getName());
		}
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
				android.os.Process.myPid(), null);
		process.importance = stack.isEmpty() || home ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
	}

	/** Runs a started service for its intent (an IntentService handles it), then destroys it; prints it. */
	private void runService(Intent intent) {
		ComponentName name = intent.getComponent();
		print("service started: " + (name == null ? intent.getAction() : name.getClassName()));
		try {
			Class<? extends Service> type = Class.forName(name.getClassName(), true, getClass().getClassLoader())
					.asSubclass(Service.class);
			if (IntentService.class.isAssignableFrom(type)) {
				Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
			} else {
				Robolectric.buildService(type, intent).create().startCommand(0, 1).destroy();
			}
		} catch (Throwable t) {
			error("", t);
		}
	}

	/** The home key: the app goes to the background until an activity starts. */
	private void home() {
		if (!stack.isEmpty() && !home) {
			stack.get(stack.size() - 1).pause().stop();
			home = true;
			print("app in background");
		}
	}

	/**
	 * Runs the main looper while background work goes on, for ms of real time and then while AsyncTasks
	 * run (at most 5 s more), then prints what happened.
	 */
	private void settle(long ms) {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (long waited = 0; ; waited += 50) {
			try {
				ShadowLooper.idleMainLooper();
				follow();
			} catch (Throwable t) {
				error("", t);
			}
			if (waited >= ms && (tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() || waited >= ms + 5000)) {
				break;
			}
			sleep(50);
		}
		try {
			report();
		} catch (Throwable t) {
			error("", t);
		}
	}

	private void report() {
		List<android.widget.Toast> shown = shadowOf(app).getShownToasts();
		for (; toasts < shown.size(); toasts++) {
			print("toast: " + Calls.show(field(Shadow.extract(shown.get(toasts)), "text")));
		}
		List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
		for (; dialogs < shownDialogs.size(); dialogs++) {
			Dialog d = shownDialogs.get(dialogs);
			StringBuilder b = new StringBuilder("dialog:");
			texts(d.getWindow().getDecorView(), b);
			CharSequence[] items = items(d);
			print(b + (items == null ? "" : " items " + Calls.show(items)));
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (seen.add(n)) {
				print("notification: " + Calls.show(n.extras.getCharSequence(Notification.EXTRA_TITLE)) + " "
						+ Calls.show(n.extras.getCharSequence(Notification.EXTRA_TEXT)) + " channel " + n.getChannelId());
			}
		}
		Activity activity = current();
		ShadowActivity.PermissionsRequest request = activity == null ? null : shadowOf(activity).getLastRequestedPermission();
		if (request != null && seen.add(request)) {
			print("permissions requested: " + Calls.show(request.requestedPermissions) + " (answer: grant NAME..., or back)");
		}
	}

	/** The list items of an AlertDialog, or null. */
	private static CharSequence[] items(Dialog d) {
		try {
			return d instanceof AlertDialog ? shadowOf((AlertDialog) d).getItems() : null;
		} catch (NullPointerException e) {
			return null;
		}
	}

	/** The visible texts of a view tree, buttons in brackets. */
	private static void texts(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String text = ((TextView) v).getText().toString();
			b.append(' ').append(v instanceof android.widget.Button ? "[" + text + "]" : Calls.show(text));
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), b);
		}
	}

	/** The latest dialog while it shows over the current activity. */
	private Dialog activeDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		Context c = dialog.getContext();
		while (c instanceof ContextWrapper && !(c instanceof Activity)) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return !(c instanceof Activity) || c == current() ? dialog : null;
	}

	private void click(String text) {
		Dialog dialog = activeDialog();
		if (dialog != null) {
			CharSequence[] items = items(dialog);
			for (int i = 0; items != null && i < items.length; i++) {
				if (text.contentEquals(items[i])) {
					shadowOf((AlertDialog) dialog).clickOnItem(i);
					return;
				}
			}
		}
		View v = dialog != null ? find(dialog.getWindow().getDecorView(), text) : null;
		if (v == null && current() != null) {
			v = find(current().getWindow().getDecorView(), text);
		}
		if (v == null) {
			throw new IllegalArgumentException("nothing shows \"" + text + "\"");
		}
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			if (c.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int position = list.getPositionForView(c);
				list.performItemClick(c, position, list.getItemIdAtPosition(position));
				return;
			}
			if (c.hasOnClickListeners()) {
				c.performClick();
				return;
			}
		}
		v.performClick();
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())
				|| text.contentEquals(String.valueOf(v.getContentDescription()))) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The back key: cancels the showing dialog, denies a pending permission request, or goes back. */
	private void back() {
		Dialog dialog = activeDialog();
		Activity activity = current();
		ShadowActivity.PermissionsRequest request = activity == null ? null : shadowOf(activity).getLastRequestedPermission();
		if (dialog != null) {
			dialog.onBackPressed();
		} else if (request != null && seen.add(request.requestedPermissions)) {
			answer(activity, request);
		} else if (activity != null) {
			activity.onBackPressed();
		}
	}

	/** Grants the permissions; answers the current activity's pending request that names one of them, else returns to the activity as from the settings. */
	private void grant(String[] names) {
		for (int i = 0; i < names.length; i++) {
			names[i] = names[i].contains(".") ? names[i] : "android.permission." + names[i];
		}
		shadowOf(app).grantPermissions(names);
		Activity activity = current();
		ShadowActivity.PermissionsRequest request = activity == null ? null : shadowOf(activity).getLastRequestedPermission();
		if (request != null && !Collections.disjoint(List.of(request.requestedPermissions), List.of(names))
				&& seen.add(request.requestedPermissions)) {
			answer(activity, request);
		} else if (activity != null && !home) {
			// granted in the system settings: the activity is left for them and comes back
			stack.get(stack.size() - 1).pause().stop().restart().resume();
		}
	}

	private static void answer(Activity activity, ShadowActivity.PermissionsRequest request) {
		int[] results = new int[request.requestedPermissions.length];
		for (int i = 0; i < results.length; i++) {
			results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
		}
		print("permission answer: " + Calls.show(request.requestedPermissions) + " " + java.util.Arrays.toString(results));
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
	}

	/** Runs the main looper for ms of its clock, waiting alongside in real time (at most 10 s) for background work. */
	private void idle(long ms) {
		long steps = Math.max(1, Math.min(ms, 10000) / 50);
		for (long i = 0; i < steps; i++) {
			sleep(50);
			ShadowLooper.idleMainLooper(ms / steps + (i < ms % steps ? 1 : 0), TimeUnit.MILLISECONDS);
			follow();
		}
	}

	/** Fires every scheduled alarm in time order, moving the clock on to its trigger time. */
	private void alarms() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		List<ShadowAlarmManager.ScheduledAlarm> due = new ArrayList<>(alarms.getScheduledAlarms());
		Collections.sort(due);
		print("alarms: " + due.size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : due) {
			boolean wall = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
			long wait = alarm.getTriggerAtMs() - (wall ? ShadowSystemClock.currentTimeMillis() : SystemClock.elapsedRealtime());
			if (wait > 0) {
				ShadowLooper.idleMainLooper(wait, TimeUnit.MILLISECONDS);
			}
			if (alarms.getScheduledAlarms().contains(alarm)) {
				alarms.fireAlarm(alarm);
			}
			ShadowLooper.idleMainLooper();
			follow();
		}
	}

	/** Prints a view tree: class, id, text, size and RelativeLayout rules, indented. */
	private static void views(View v, String indent) {
		if (v == null) {
			print("(no activity)");
			return;
		}
		StringBuilder b = new StringBuilder(indent).append(v.getClass().getSimpleName());
		if (v.getId() != View.NO_ID) {
			try {
				b.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (RuntimeException e) {
				b.append(" #0x").append(Integer.toHexString(v.getId()));
			}
		}
		if (v instanceof TextView) {
			b.append(' ').append(Calls.show(((TextView) v).getText()));
		}
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		if (lp != null) {
			b.append(' ').append(size(lp.width)).append('x').append(size(lp.height));
		}
		if (lp instanceof RelativeLayout.LayoutParams) {
			int[] rules = ((RelativeLayout.LayoutParams) lp).getRules();
			for (Field f : RelativeLayout.class.getFields()) {
				int verb = f.getType() == int.class && Modifier.isStatic(f.getModifiers()) ? (int) field(null, f) : -1;
				if (!f.getName().equals("TRUE") && verb >= 0 && verb < rules.length && rules[verb] != 0) {
					b.append(' ').append(f.getName());
				}
			}
		}
		if (v.getVisibility() != View.VISIBLE) {
			b.append(v.getVisibility() == View.GONE ? " gone" : " invisible");
		}
		print(b.toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			views(((ViewGroup) v).getChildAt(i), indent + "  ");
		}
	}

	private static String size(int size) {
		return size == ViewGroup.LayoutParams.MATCH_PARENT ? "match" : size == ViewGroup.LayoutParams.WRAP_CONTENT ? "wrap" : String.valueOf(size);
	}

	private static Object field(Object target, Object field) {
		try {
			Field f = field instanceof Field ? (Field) field : target.getClass().getDeclaredField((String) field);
			f.setAccessible(true);
			return f.get(target);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static void error(String prefix, Throwable t) {
		StackTraceElement[] trace = t.getStackTrace();
		print("! " + prefix + t.getClass().getName() + ": " + t.getMessage() + (trace.length > 0 ? "  (at " + trace[0] + ")" : ""));
		for (Throwable c = t.getCause(); c != null && c != t; t = c, c = c.getCause()) {
			print("!   caused by " + c.getClass().getName() + ": " + c.getMessage());
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
