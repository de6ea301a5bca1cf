package com.selritra.raiders;

import com.selritra.raiders.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric: the content server stand-in on loopback, MainActivity
 * launched as the launcher would, its work let finish, and what the screen shows printed.
 * Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		System.out.println("content server on 127.0.0.1:" + AppHost.server().getPort());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.settle(3000);
		System.out.println("==== screen ====");
		System.out.print(AppHost.screenText(activity.getWindow().getDecorView()));
		System.out.println("================");
	}
}
