package com.selritra.raiders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selritra.raiders.server.ContentServer;
import com.selritra.raiders.service.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone's part for the tests and the start: the content server on loopback,
 * reached through the JVM's proxy settings, and the main looper run while work finishes.
 */
public class AppHost {
	private static ContentServer sServer;
	private static final String[] SINGLETONS = { "biz.GiftBiz", "biz.RaiderBiz", "biz.UserBiz", "biz.UtilBiz",
			"biz.VideoBiz", "db.base.SQLiteHelper", "db.base.SQLiteDatabaseConfig", "replace.Advert", "third.Cyan",
			"third.QQ", "third.Sina", "third.WeChat", "ui.fragment.NavigationSubject", "utility.ApiUtil",
			"utility.FileUtil" };

	/**
	 * Starts the content server stand-in once per JVM and points the JVM's proxy at it. Each test
	 * is a new run of the app, as a new process on a phone: the app's singletons, which keep the
	 * context of the run that made them, are dropped.
	 */
	public static ContentServer server() {
		for (String name : SINGLETONS) {
			try {
				for (Field field : Class.forName("com.selritra.raiders." + name).getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
							&& !field.getType().isPrimitive()) {
						field.setAccessible(true);
						field.set(null, null);
					}
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		if (sServer == null) {
			sServer = ContentServer.start();
		}
		sServer.useAsProxy();
		return sServer;
	}

	/** Points the proxy at a closed port: every request fails as with no network. */
	public static void networkDown() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
	}

	/** Starts DownloadService as MainActivity does, and plays the system's part of binding to it. */
	public static ServiceController<DownloadService> bindDownloadService() {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class).create()
				.startCommand(0, 1);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
				controller.get().onBind(null));
		return controller;
	}

	/** The path the video player stand-in was last given. */
	public static String lastPlayed() {
		String path = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BVideoView")) {
			if (item.msg.startsWith("setVideoPath: ")) {
				path = item.msg.substring("setVideoPath: ".length());
			}
		}
		return path;
	}

	/** Runs the main looper, with background tasks going on, for about the given time. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(20);
		}
	}

	/** Runs the main looper until the condition holds or ten seconds pass; answers the condition. */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(20);
		}
		return condition.getAsBoolean();
	}

	/** The text of a TextView on the screen. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A finger put on the view, drawn dy pixels down (up when negative) and lifted. */
	public static void pull(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		int[] ys = { 200, 200 + dy / 2, 200 + dy, 200 + dy };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent event = MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** The texts a person sees on the screen, one shown TextView a line. */
	public static String screenText(View root) {
		StringBuilder text = new StringBuilder();
		collect(root, text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), text);
			}
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
