/*
 * Tests the first screen. Its list shows the six section titles, tapping a row starts the home
 * activity with the row index as clicked_item, and the underlined site name opens the site in a
 * view intent.
 */
package com.evsabex.radiotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void listsTheSixSectionsAndOpensTheTappedOneAndTheSite() {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.main_list);
		ListAdapter adapter = list.getAdapter();
		String[] titles = {"ข่าว", "ถ่ายทอดสด", "รายการย้อนหลัง", "ผังรายการ", "องค์ความรู้", "BOOKMARKS"};
		assertEquals(6, adapter.getCount());
		for (int i = 0; i < 6; i++)
			assertEquals(titles[i], ((TextView) adapter.getView(i, null, list).findViewById(R.id.text)).getText().toString());

		list.performItemClick(adapter.getView(3, null, list), 3, 3);
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// Row 3 gives clicked_item 3, the tab the home activity opens on. The default of -1 tells
		// a missing extra apart from tab 0.
		assertEquals(3, home.getIntExtra("clicked_item", -1));

		TextView site = activity.findViewById(R.id.site_name);
		assertEquals("www.broadcast.example", site.getText().toString());
		// Exactly one underline span must cover the site name text.
		assertEquals(1, ((Spanned) site.getText()).getSpans(0, site.length(), UnderlineSpan.class).length);
		site.performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.broadcast.example/main.php", browser.getDataString());
		// Only the presence of a click listener on website_txt is checked, not what the listener
		// starts.
		assertTrue(activity.findViewById(R.id.website_txt).hasOnClickListeners());
	}
}
