/*
 * Tests the tabbed home screen and supplies the helpers the other screen tests share. The home
 * activity is started with clicked_item naming a tab. pageList finds that tab's list among the
 * pager's children by comparing the first row's title with a fixed table. A tap is read back as
 * the intent the activity recorded, and the tests compare its class and extras.
 */
package com.evsabex.radiotv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.viewpagertabs.ViewPagerTabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * This waits until the tab's list exists and shows its expected first row, so callers can tap
	 * rows at once.
	 */
	static HomeActivity openHome(int tab) {
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("clicked_item", tab);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		Api.idleUntil(() -> pageList(home, tab) != null);
		return home;
	}

	/** The list of the given tab, once the pager has made its page. */
	static ListView pageList(HomeActivity home, int tab) {
		ViewPager pager = home.findViewById(R.id.pager);
		// Only pages the pager has built are children, so a tab that has not been built yet gives
		// null. Every child is cast to ListView, so each page must be a list.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = (ListView) pager.getChildAt(i);
			if (list.getAdapter() != null && isTab(list, tab))
				return list;
		}
		return null;
	}

	private static boolean isTab(ListView list, int tab) {
		String[] first = {"Local News", "TV One Live", "Archive Films", "TV One", "Science", "ข่าว"};
		// Tabs are told apart by the title of their first row, indexed by tab; for example, tab 2
		// must begin with Archive Films. An empty list never matches.
		return list.getAdapter().getCount() > 0 && first[tab].equals(title(list, 0));
	}

	static String title(ListView list, int row) {
		// Builds a fresh row view, with no recycled view, and reads its text field.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.text)).getText().toString();
	}

	static Intent tap(Activity activity, ListView list, int row) {
		// The row index serves as both the position and the id of the click.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void opensOnTheClickedTabListsItsSectionAndOpensACategory() throws Exception {
		Api.up();
		HomeActivity home = openHome(3);
		ViewPager pager = home.findViewById(R.id.pager);
		// clicked_item 3 makes the pager open on tab 3.
		assertEquals(3, pager.getCurrentItem());
		ViewPagerTabs tabs = home.findViewById(R.id.tabs);
		String[] titles = {"ข่าว", "ถ่ายทอดสด", "รายการย้อนหลัง", "ผังรายการ", "องค์ความรู้", "BOOKMARKS"};
		assertEquals(6, tabs.getChildCount());
		for (int i = 0; i < 6; i++)
			assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());

		ListView schedule = pageList(home, 3);
		assertEquals(3, schedule.getAdapter().getCount());
		Intent opened = tap(home, schedule, 1);
		assertEquals(ScheduleListActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("2", opened.getStringExtra("cat_id"));
		assertEquals("Radio One", opened.getStringExtra("schedule_cat"));

		// Clicking the title of tab 0 moves the pager, and the wait covers the building of that
		// page's list.
		tabs.getChildAt(0).performClick();
		Api.idleUntil(() -> pageList(home, 0) != null);
		opened = tap(home, pageList(home, 0), 0);
		assertEquals(NewsListActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("1", opened.getStringExtra("cat_id"));
		assertEquals("Local News", opened.getStringExtra("news_cat"));
	}

	@Test
	public void apiDownStillBuildsTheTabsWithEmptyLists() {
		// With the API down, the pager and all six tabs still appear and only the lists are empty.
		// openHome is not used here because its wait needs a first row.
		Api.down();
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("clicked_item", 0);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		ViewPager pager = home.findViewById(R.id.pager);
		Api.idleUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		assertEquals(6, ((ViewPagerTabs) home.findViewById(R.id.tabs)).getChildCount());
		assertEquals(0, ((ListView) pager.getChildAt(0)).getAdapter().getCount());
	}
}
