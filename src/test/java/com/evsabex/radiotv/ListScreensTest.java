/*
 * Tests the paged list screens of news, knowledge, schedule and history videos. open builds a
 * screen from key-value extras and waits for its loading view to go. rows counts adapter rows
 * minus footers, and scroll makes the activity's scroll listener report that the list shows its
 * end, which starts the next page load. The tests check page sizes, the footer, the refresh menu,
 * search, the cache across a failed fetch, and row recycling.
 */
package com.evsabex.radiotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

	static <T extends Activity> T open(Class<T> screen, String... extras) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// Extras are read in pairs, key then value, so an odd count throws an index error on the
		// last key.
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		Api.idleUntil(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
		return activity;
	}

	static int rows(Activity activity) {
		ListView list = activity.findViewById(R.id.news_list);
		// The footer counts as an adapter row, so it is taken off; for example, five rows plus a
		// footer give a count of 6 and a result of 5.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	static String row(Activity activity, int position, int field) {
		ListView list = activity.findViewById(R.id.news_list);
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(field)).getText().toString();
	}

	static int footers(Activity activity) {
		return ((ListView) activity.findViewById(R.id.news_list)).getFooterViewsCount();
	}

	/** Tells the screen that its list shows its last row, as the list does on a scroll. */
	private static void scroll(Activity activity) {
		ListView list = activity.findViewById(R.id.news_list);
		int total = list.getAdapter().getCount();
		((AbsListView.OnScrollListener) activity).onScroll(list, 0, total, total);
	}

	/** Scrolls the list to its end and waits for the next page. */
	private static void scrollToEnd(Activity activity, int expected_rows) {
		scroll(activity);
		// The wait is on the row count because the next page arrives on a later turn of the UI
		// thread.
		Api.idleUntil(() -> rows(activity) == expected_rows);
	}

	/**
	 * At the end of a loaded list the footer goes; a refresh from the menu shows page 1, and
	 * scrolling loads page 2 again.
	 */
	private static void endThenRefresh(Activity activity, int first_page, int two_pages) {
		// Passing the current count makes scrollToEnd wait for no new rows, and the footer must be
		// gone right after.
		scrollToEnd(activity, rows(activity));
		assertEquals(0, footers(activity));
		// Refresh from the options menu reloads page 1 only, so the count falls back to first_page
		// before the next scroll brings it to two_pages.
		shadowOf(activity).clickMenuItem(R.id.refresh);
		Api.idleUntil(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
		assertEquals(first_page, rows(activity));
		scrollToEnd(activity, two_pages);
	}

	/** A category of whole pages: the empty page after them ends the list, with no footer and no load running. */
	private static void endsAfterWholePages(Activity activity, int all, BooleanSupplier loading) {
		assertEquals(all, rows(activity));
		scroll(activity);
		// The wait ends when the footer is gone and no load is running. The count is then checked
		// again to show that the empty page added nothing.
		Api.idleUntil(() -> footers(activity) == 0 && !loading.getAsBoolean());
		assertEquals(all, rows(activity));
	}

	@Test
	public void newsListsTheCategoryAndLoadsTheNextPageOnceOnTheUiThread() throws InterruptedException {
		Api.up();
		NewsListActivity news = open(NewsListActivity.class, "cat_id", "1", "news_cat", "Local News");
		assertEquals(5, rows(news));
		assertEquals("Harbour bridge reopens", row(news, 0, R.id.news_text));
		ListView list = news.findViewById(R.id.news_list);
		ImageView picture = list.getAdapter().getView(0, null, list).findViewById(R.id.news_img);
		Api.idleUntil(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap() != null);
		// Two scroll events at the end start one load, whose rows change only on the UI thread.
		scroll(news);
		scroll(news);
		// For about half a second (25 times 20 ms) the count must stay at 5 while the load runs.
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			assertEquals(5, rows(news));
		}
		// Once loadingMore clears, page 2 has added its two rows, taking the count from 5 to 7.
		Api.idleUntil(() -> !news.loadingMore);
		assertEquals(7, rows(news));
		assertEquals("Market moves indoors", row(news, 5, R.id.news_text));
		assertEquals("Park gets new trees", row(news, 6, R.id.news_text));
		endThenRefresh(news, 5, 7);
	}

	@Test
	public void knowledgeLoadsThePageAfterARefresh() {
		Api.up();
		KnowledgeListActivity knowledge = open(KnowledgeListActivity.class, "cat_id", "1", "knowledge_cat", "Science");
		assertEquals(10, rows(knowledge));
		shadowOf(knowledge).clickMenuItem(R.id.refresh);
		Api.idleUntil(() -> knowledge.findViewById(R.id.loading).getVisibility() == View.GONE);
		// After a refresh the footer is back, showing that more pages remain.
		assertEquals(1, footers(knowledge));
		scrollToEnd(knowledge, 12);
		endThenRefresh(knowledge, 10, 12);
		// jarray holds the items in list order, so the last item of page 1 and the first of page 2
		// carry consecutive ids.
		assertEquals(knowledge.jarray.optJSONObject(9).optString("nId"), "110");
		assertEquals(knowledge.jarray.optJSONObject(10).optString("nId"), "111");
	}

	@Test
	public void scheduleLoadsEveryPageInTurn() {
		Api.up();
		ScheduleListActivity schedule = open(ScheduleListActivity.class, "cat_id", "1", "schedule_cat", "TV One");
		assertEquals("08:00", row(schedule, 0, R.id.start_time));
		// Schedule pages hold five rows: the scrolls take the count from 5 to 10, then to 12,
		// where the last page is short.
		scrollToEnd(schedule, 10);
		scrollToEnd(schedule, 12);
		assertEquals("Closing Prayer", row(schedule, 11, R.id.news_text));
		endThenRefresh(schedule, 5, 10);
	}

	@Test
	public void historyVideosLoadEveryPageInTurn() {
		Api.up();
		VideoListActivity videos = open(VideoListActivity.class, "cat_id", "11", "video_cat", "Archive Films < Old Town");
		assertEquals("Archive Films < Old Town", ((TextView) videos.findViewById(R.id.category_txt)).getText().toString());
		assertEquals(5, rows(videos));
		scrollToEnd(videos, 10);
		// Video pages also hold five rows, so the count goes from 5 to 10, then to 11.
		scrollToEnd(videos, 11);
		assertEquals("The clock tower", row(videos, 10, R.id.news_text));
		endThenRefresh(videos, 5, 10);
	}

	@Test
	public void aCategoryOfWholePagesEndsWithoutFooterOrLoading() {
		Api.up();
		NewsListActivity news = open(NewsListActivity.class, "cat_id", "4", "news_cat", "Business");
		// Each lambda reads the live loadingMore field, so the wait sees the load finish.
		endsAfterWholePages(news, 5, () -> news.loadingMore);
		KnowledgeListActivity knowledge = open(KnowledgeListActivity.class, "cat_id", "3", "knowledge_cat", "Nature");
		endsAfterWholePages(knowledge, 10, () -> knowledge.loadingMore);
		ScheduleListActivity schedule = open(ScheduleListActivity.class, "cat_id", "3", "schedule_cat", "TV Two");
		endsAfterWholePages(schedule, 5, () -> schedule.loadingMore);
	}

	@Test
	public void searchAsksForTheKeyword() {
		Api.up();
		NewsListActivity news = open(NewsListActivity.class, "cat_id", "1", "news_cat", "Local News");
		((EditText) news.findViewById(R.id.search_box)).setText("harbour");
		news.findViewById(R.id.search_button).performClick();
		// The search replaces the list, and the wait is on the new count, 2 for harbour.
		Api.idleUntil(() -> rows(news) == 2);
		assertEquals("Harbour festival starts", row(news, 1, R.id.news_text));

		VideoListActivity videos = open(VideoListActivity.class, "cat_id", "11", "video_cat", "Old Town");
		((EditText) videos.findViewById(R.id.search_box)).setText("market square");
		videos.findViewById(R.id.search_button).performClick();
		Api.idleUntil(() -> rows(videos) == 1);
	}

	/**
	 * A fetch that fails while the network is up keeps the cached page, which shows offline
	 * without a footer; back online, a search of a whole page loads the next one on a scroll.
	 */
	private static void cachedPageOutlivesAFailedFetch(Class<? extends Activity> screen, int page, int searched, String... extras) {
		Api.up();
		open(screen, extras);
		Api.down();
		assertEquals(0, rows(open(screen, extras)));
		Api.offline();
		Activity cached = open(screen, extras);
		assertEquals(page, rows(cached));
		assertEquals(0, footers(cached));
		Api.online();
		Api.up();
		((EditText) cached.findViewById(R.id.search_box)).setText("e");
		cached.findViewById(R.id.search_button).performClick();
		Api.idleUntil(() -> cached.findViewById(R.id.loading).getVisibility() == View.GONE);
		scrollToEnd(cached, searched);
	}

	@Test
	public void theCachedPageOutlivesAFailedFetchAndPagingResumesOnline() {
		cachedPageOutlivesAFailedFetch(NewsListActivity.class, 5, 7, "cat_id", "1", "news_cat", "Local News");
		cachedPageOutlivesAFailedFetch(KnowledgeListActivity.class, 10, 12, "cat_id", "1", "knowledge_cat", "Science");
		cachedPageOutlivesAFailedFetch(ScheduleListActivity.class, 5, 10, "cat_id", "1", "schedule_cat", "TV One");
		cachedPageOutlivesAFailedFetch(VideoListActivity.class, 5, 10, "cat_id", "11", "video_cat", "Old Town");
	}

	@Test
	public void aRecycledRowOfAnItemWithoutPictureShowsNone() {
		Api.up();
		for (Activity screen : new Activity[] {open(NewsListActivity.class, "cat_id", "1", "news_cat", "Local News"),
				open(ScheduleListActivity.class, "cat_id", "1", "schedule_cat", "TV One")}) {
			ListView list = screen.findViewById(R.id.news_list);
			View recycled = list.getAdapter().getView(0, null, list);
			ImageView picture = recycled.findViewById(R.id.news_img);
			Api.idleUntil(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap() != null);
			// Row 0's view waits for its picture and is then reused for row 4, an item without a
			// picture, so the bitmap must be cleared rather than kept from row 0.
			list.getAdapter().getView(4, recycled, list);
			assertNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
		}
	}

	@Test
	public void anEmptyOrFailedResponseShowsTheToastAndAnEmptyList() {
		Api.up();
		ShadowToast.reset();
		// cat_id 99 gives no items and the schedule toast. With the API down, the knowledge screen
		// shows its own toast.
		assertEquals(0, rows(open(ScheduleListActivity.class, "cat_id", "99", "schedule_cat", "None")));
		assertEquals("No Schedule available.", ShadowToast.getTextOfLatestToast());
		Api.down();
		assertEquals(0, rows(open(KnowledgeListActivity.class, "cat_id", "1", "knowledge_cat", "Science")));
		assertEquals("No Knowledge items.", ShadowToast.getTextOfLatestToast());
	}
}
