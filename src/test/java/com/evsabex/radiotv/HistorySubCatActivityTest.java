/*
 * Tests the screen that lists the sub-categories of a history category. Its intent comes from
 * tapping a row of the home activity's tab 2, and the local open builds the screen and waits for
 * its loading view to go. One test follows the data from category to sub-category to the video
 * list. The other switches the Api helpers between up, offline and down to show that the screen
 * reads a cache offline and shows a toast when a fetch fails.
 */
package com.evsabex.radiotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistorySubCatActivityTest {

	private static HistorySubCatActivity open(Intent intent) {
		// Each call builds a fresh screen from the same intent, so each call repeats the fetch or
		// cache read under whatever Api state is set.
		HistorySubCatActivity activity = Robolectric.buildActivity(HistorySubCatActivity.class, intent).setup().get();
		Api.idleUntil(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
		return activity;
	}

	@Test
	public void listsTheSubCategoriesOfTheTappedHistoryCategoryAndOpensTheirVideos() {
		Api.up();
		HomeActivity home = HomeActivityTest.openHome(2);
		// Row 0 of tab 2 carries cat_id 10, and the screen's header shows that category's title.
		Intent intent = HomeActivityTest.tap(home, HomeActivityTest.pageList(home, 2), 0);
		assertEquals("10", intent.getStringExtra("cat_id"));
		HistorySubCatActivity activity = open(intent);
		assertEquals("Archive Films", ((TextView) activity.findViewById(R.id.category_txt)).getText().toString());
		ListView list = activity.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Railways", HomeActivityTest.title(list, 1));

		// Tapping a sub-category starts the video list, and video_cat joins parent and child
		// titles with " < ".
		Intent videos = HomeActivityTest.tap(home, list, 0);
		assertEquals(VideoListActivity.class.getName(), videos.getComponent().getClassName());
		assertEquals("11", videos.getStringExtra("cat_id"));
		assertEquals("Archive Films < Old Town", videos.getStringExtra("video_cat"));
	}

	@Test
	public void offlineReadsTheCacheAndAFailedFetchShowsTheToast() {
		Api.up();
		HomeActivity home = HomeActivityTest.openHome(2);
		Intent intent = HomeActivityTest.tap(home, HomeActivityTest.pageList(home, 2), 1);
		// The first fetch, made online for row 1, gives one row, and that row is what the offline
		// open reads back.
		assertEquals(1, ((ListView) open(intent).findViewById(R.id.list)).getAdapter().getCount());

		Api.offline();
		ListView cached = open(intent).findViewById(R.id.list);
		assertEquals("Artists", HomeActivityTest.title(cached, 0));

		Api.online();
		Api.down();
		ShadowToast.reset();
		// With the API down while online, the list gets no adapter and the toast shows. Going
		// offline afterwards still reads the row cached by the first fetch, so the failed fetch
		// did not clear it.
		assertNull(((ListView) open(intent).findViewById(R.id.list)).getAdapter());
		assertEquals("No Category available.", ShadowToast.getTextOfLatestToast());
		Api.offline();
		assertEquals("Artists", HomeActivityTest.title(open(intent).findViewById(R.id.list), 0));
	}
}
