/*
 * Drives the detail screens through Robolectric. Each test opens a list screen with
 * ListScreensTest.open, taps a row with openDetail to build the detail activity from the intent
 * that tap started, and then finds the pager page by its title with page and clicks its controls.
 * Started intents are read back from the starting activity's shadow, so the asserts compare URLs,
 * actions and extras. The favorites tests chain a detail screen with a newly built favorite list
 * screen, so a check box clicked on one must show up as rows on the next. Every test except the
 * toast one begins with Api.up.
 */
package com.evsabex.radiotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

	/** Taps a row of a list screen and opens the detail screen it starts. */
	static <T extends Activity> T openDetail(Activity list_screen, Activity starter, int row, Class<T> detail) {
		ListView list = list_screen.findViewById(R.id.news_list);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// Read from starter rather than list_screen, because for history videos the tests pass the
		// home activity here, and the intent of the tap is recorded there.
		Intent intent = shadowOf(starter).getNextStartedActivity();
		// This fails at once if the tapped row starts a different screen. The same intent then
		// builds the detail activity, so the detail activity gets whatever extras the list put in
		// it.
		assertEquals(detail.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(detail, intent).setup().get();
	}

	/** The pager's page that shows the given title. */
	static View page(Activity detail, String title) {
		// Only pages the pager has built are searched, and each page's category_txt holds the item
		// title. Api.idleUntil is given the search as its condition, so the search runs again
		// until a page with that title exists. A one-element array carries the match out of the
		// lambda, which cannot assign a local. If several pages share the title, the last one
		// wins.
		ViewPager pager = detail.findViewById(R.id.pager);
		View[] found = new View[1];
		Api.idleUntil(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				View page = pager.getChildAt(i);
				if (title.equals(((TextView) page.findViewById(R.id.category_txt)).getText().toString()))
					found[0] = page;
			}
			return found[0] != null;
		});
		return found[0];
	}

	static Intent click(Activity starter, View page, int id) {
		// Clicks a control on the page and returns the intent recorded on starter, which is null
		// when the click started nothing.
		page.findViewById(id).performClick();
		return shadowOf(starter).getNextStartedActivity();
	}

	@Test
	public void detailPagesShowTheTappedItemAndOpenItsLinks() {
		Api.up();
		NewsListActivity news = ListScreensTest.open(NewsListActivity.class, "cat_id", "1", "news_cat", "Local News");
		NewsDetailActivity detail = openDetail(news, news, 2, NewsDetailActivity.class);
		// The pager opens on the tapped item, so tapping row 2 must leave current item 2.
		assertEquals(2, ((ViewPager) detail.findViewById(R.id.pager)).getCurrentItem());
		View page = page(detail, "Flood warning issued");
		// The title_list text starts with the title followed by a blank line, so startsWith with
		// the two newlines checks both.
		assertTrue(((TextView) page.findViewById(R.id.title_list)).getText().toString().startsWith("Flood warning issued\n\n"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.bottom).getVisibility());
		assertEquals("http://www.news-app.example/media/news-3.mp4", click(detail, page, R.id.video_play).getDataString());

		KnowledgeListActivity knowledge = ListScreensTest.open(KnowledgeListActivity.class, "cat_id", "1", "knowledge_cat", "Science");
		KnowledgeDetailActivity knowledge_detail = openDetail(knowledge, knowledge, 2, KnowledgeDetailActivity.class);
		// The expected title and document URL are taken from the list's own jarray at row 2, so
		// this check follows whatever the response held there.
		View doc = page(knowledge_detail, knowledge.jarray.optJSONObject(2).optString("title"));
		assertEquals(knowledge.jarray.optJSONObject(2).optString("doc"), click(knowledge_detail, doc, R.id.download).getDataString());

		ScheduleListActivity schedule = ListScreensTest.open(ScheduleListActivity.class, "cat_id", "1", "schedule_cat", "TV One");
		View programme = page(openDetail(schedule, schedule, 1, ScheduleDetailActivity.class), "Cooking Hour");
		assertTrue(((TextView) programme.findViewById(R.id.title_list)).getText().toString().contains("Start time : 10:00"));

		// History videos are reached from tab 2 of the home activity, and the detail intent is
		// read from home rather than from the video list.
		HomeActivity home = HomeActivityTest.openHome(2);
		VideoListActivity videos = ListScreensTest.open(VideoListActivity.class, "cat_id", "11", "video_cat", "Old Town");
		HistoryDetailActivity history = openDetail(videos, home, 0, HistoryDetailActivity.class);
		assertEquals("http://www.news-app.example/media/hist-301.mp4",
				click(history, page(history, "Old market square"), R.id.video_play).getDataString());
	}

	/** Picks an item of the detail screen's share menu and returns the intent it starts. */
	private static Intent share(Activity detail, int pick) {
		detail.findViewById(R.id.share).performClick();
		// The popup is found as the application's latest popup window. It must hold exactly three
		// picks, and the intent of the clicked pick is read from the detail activity.
		ViewGroup tracks = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.tracks);
		assertEquals(3, tracks.getChildCount());
		tracks.getChildAt(pick).performClick();
		return shadowOf(detail).getNextStartedActivity();
	}

	@Test
	public void eachSharePickStartsItsIntentForTheOpenedPage() {
		Api.up();
		NewsListActivity news = ListScreensTest.open(NewsListActivity.class, "cat_id", "4", "news_cat", "Business");
		NewsDetailActivity detail = openDetail(news, news, 0, NewsDetailActivity.class);
		// Picture and title are written already percent-encoded: the URL's colon and slashes,
		// spaces as %20 and the ampersand as %26. The asserts therefore check the encoding the
		// screen applies.
		String picture = "http%3A%2F%2Fwww.broadcast.example%2Fm%2Fapi%2Fpics%2Fbig.png";
		String title = "Fish%20%26%20chips%20shop%20opens";
		// Picks 0 and 1 must open view intents whose share URLs are built from title and picture.
		// Pick 2 has no URL and is checked as a send intent instead, whose subject is the plain
		// title.
		String[] expected = {"https://m.facebook.com/sharer.php?u=" + picture + "&t=" + title + "&_rdr",
				"https://twitter.com/intent/tweet?text=" + title + "&url=" + picture + "&_rdr", null};
		for (int pick = 0; pick < 3; pick++) {
			Intent shared = share(detail, pick);
			if (expected[pick] != null) {
				assertEquals(Intent.ACTION_VIEW, shared.getAction());
				assertEquals(expected[pick], shared.getDataString());
			} else {
				assertEquals(Intent.ACTION_SEND, shared.getAction());
				assertEquals("Fish & chips shop opens", shared.getStringExtra(Intent.EXTRA_SUBJECT));
			}
		}

		ScheduleListActivity schedule = ListScreensTest.open(ScheduleListActivity.class, "cat_id", "1", "schedule_cat", "TV One");
		// The schedule item shares its small picture, where the news item shared the big one.
		assertEquals("https://twitter.com/intent/tweet?text=Cooking%20Hour&url=http%3A%2F%2Fwww.broadcast.example%2Fm%2Fapi%2Fpics%2Fsmall.png&_rdr",
				share(openDetail(schedule, schedule, 1, ScheduleDetailActivity.class), 1).getDataString());
		HomeActivity home = HomeActivityTest.openHome(2);
		VideoListActivity videos = ListScreensTest.open(VideoListActivity.class, "cat_id", "11", "video_cat", "Old Town");
		assertEquals("The town hall", share(openDetail(videos, home, 1, HistoryDetailActivity.class), 2).getStringExtra(Intent.EXTRA_SUBJECT));
	}

	private static <T extends Activity> T favorites(Class<T> screen) {
		// Built with no extras, it returns once its loading view is gone, so its rows reflect what
		// earlier clicks saved. Each call builds a fresh activity, which is how the tests see a
		// removal.
		T activity = Robolectric.buildActivity(screen).setup().get();
		Api.idleUntil(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
		return activity;
	}

	@Test
	public void aSavedNewsItemIsListedFoundOpensCheckedAndGoesWhenUnchecked() {
		Api.up();
		NewsListActivity news = ListScreensTest.open(NewsListActivity.class, "cat_id", "1", "news_cat", "Local News");
		CheckBox favorite = page(openDetail(news, news, 1, NewsDetailActivity.class), "Mayor opens library").findViewById(R.id.favorite);
		// Clicking the boxes on rows 1 and 3 saves two items, so the saved list must then show two
		// rows.
		favorite.performClick();
		page(openDetail(news, news, 3, NewsDetailActivity.class), "Harbour festival starts").findViewById(R.id.favorite).performClick();

		FavoriteNewsListActivity saved = favorites(FavoriteNewsListActivity.class);
		assertEquals(2, ListScreensTest.rows(saved));
		((EditText) saved.findViewById(R.id.search_box)).setText("library");
		saved.findViewById(R.id.search_button).performClick();
		// The search finishes after the click, so the wait is on the row count dropping to the one
		// item that matches.
		Api.idleUntil(() -> ListScreensTest.rows(saved) == 1);
		CheckBox again = page(openDetail(saved, saved, 0, NewsDetailActivity.class), "Mayor opens library").findViewById(R.id.favorite);
		// A saved item opens with its box already checked. Unchecking it leaves one saved row on a
		// newly built screen.
		assertTrue(again.isChecked());
		again.performClick();
		assertEquals(1, ListScreensTest.rows(favorites(FavoriteNewsListActivity.class)));
	}

	@Test
	public void knowledgeScheduleAndHistoryFavoritesAreSavedAndRemoved() {
		Api.up();
		HomeActivity home = HomeActivityTest.openHome(2);
		// Each row holds the list screen, its category extra key, the category id, the detail
		// screen and the favorite screen, and the casts below rely on this order.
		Object[][] screens = {
				{KnowledgeListActivity.class, "knowledge_cat", "1", KnowledgeDetailActivity.class, FavoriteKnowledgeListActivity.class},
				{ScheduleListActivity.class, "schedule_cat", "1", ScheduleDetailActivity.class, FavoriteScheduleListActivity.class},
				{VideoListActivity.class, "video_cat", "11", HistoryDetailActivity.class, FavoriteHistoryListActivity.class}};
		for (Object[] screen : screens) {
			@SuppressWarnings("unchecked")
			Activity list = ListScreensTest.open((Class<Activity>) screen[0], "cat_id", (String) screen[2], (String) screen[1], "Saved");
			// History detail intents are read from home, as in the other tests.
			Activity starter = screen[0] == VideoListActivity.class ? home : list;
			@SuppressWarnings("unchecked")
			Activity detail = openDetail(list, starter, 1, (Class<Activity>) screen[3]);
			// The page is found by the text of list row 1, so that same text must then appear as
			// the first row of the saved screen.
			CheckBox favorite = page(detail, ListScreensTest.row(list, 1, R.id.news_text)).findViewById(R.id.favorite);
			favorite.performClick();
			@SuppressWarnings("unchecked")
			Activity saved = favorites((Class<Activity>) screen[4]);
			assertEquals(ListScreensTest.row(list, 1, R.id.news_text), ListScreensTest.row(saved, 0, R.id.news_text));
			// A second click unchecks the box, and the favorite list built after it must be empty.
			favorite.performClick();
			@SuppressWarnings("unchecked")
			Activity emptied = favorites((Class<Activity>) screen[4]);
			assertEquals(0, ListScreensTest.rows(emptied));
		}
	}

	@Test
	public void noListAndNoMatchShowTheirToasts() {
		// Toasts are reset so that the latest toast is the one this screen shows.
		ShadowToast.reset();
		// Built without a list passed in, the screen leaves the pager with no adapter and shows
		// the toast asserted below.
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class).setup().get();
		assertNull(((ViewPager) detail.findViewById(R.id.pager)).getAdapter());
		assertEquals("No Schedule found.", ShadowToast.getTextOfLatestToast());

		FavoriteKnowledgeListActivity saved = favorites(FavoriteKnowledgeListActivity.class);
		((EditText) saved.findViewById(R.id.search_box)).setText("nothing like it");
		saved.findViewById(R.id.search_button).performClick();
		// The wait ends on the toast text because the search result arrives after the click. The
		// list then must have no rows.
		Api.idleUntil(() -> "No Saved items.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ListScreensTest.rows(saved) > 0);
	}
}
