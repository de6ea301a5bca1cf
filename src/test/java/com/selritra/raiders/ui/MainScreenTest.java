/*
 * Builds the main screen and checks three things. The bottom bar's labels match the type_name
 * array in order. The container holds one tab per name with only the first visible. A volume key
 * is not consumed.
 */
package com.selritra.raiders.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selritra.raiders.AppHost;
import com.selritra.raiders.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import yingxiongtuan.hbook.us.R;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void mainScreenShowsFiveTabsAndTheFirstTabsFragment() {
		AppHost.server();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.settle(500);

		String[] names = activity.getResources().getStringArray(R.array.type_name);
		ViewGroup bottom = (ViewGroup) activity.findViewById(R.id.am_ft_bottom);
		StringBuilder tabs = new StringBuilder();
		for (int i = 0; i < bottom.getChildCount(); i++) {
			tabs.append(((TextView) bottom.getChildAt(i).findViewById(R.id.ibn_tv_text)).getText()).append(' ');
		}
		// Every label is followed by a space, so the expected string joins the names with spaces
		// and adds one more at the end.
		assertEquals(String.join(" ", names) + " ", tabs.toString());

		ViewGroup container = (ViewGroup) activity.findViewById(R.id.am_ll_container);
		assertEquals(names.length, container.getChildCount());
		for (int i = 0; i < container.getChildCount(); i++) {
			// The message names the failing tab. Visibility must be true for tab 0 and false for
			// every other tab.
			assertEquals("tab " + i, i == 0, container.getChildAt(i).getVisibility() == View.VISIBLE);
		}
		// keys other than back, such as the volume, are left to the system
		assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}
}
