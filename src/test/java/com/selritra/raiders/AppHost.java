package com.selritra.raiders;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selritra.raiders.server.ContentServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone's part for the tests and the start: the content server on loopback,
 * reached through the JVM's proxy settings, and the main looper run while work finishes.
 */
public class AppHost {
	private static ContentServer sServer;

	/** Starts the content server stand-in once per JVM and points the JVM's proxy at it. */
	public static ContentServer server() {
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
