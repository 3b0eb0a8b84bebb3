/*
 * Drives audio playback from the news, knowledge and live detail pages and checks what it leaves
 * behind: the services started and stopped, the play or pause drawable on each page's audio
 * button, the shared ids in Resource, and the notifications and toasts BackgroundSoundService
 * posts, plus the players a live channel opens. Each test starts with no item playing and the API
 * served through Api.up. BackgroundSoundService instances are built by hand from the intent a tap
 * sent, since Robolectric only records started services. Media players are set to throw on calls
 * made in the wrong state.
 */
package com.evsabex.radiotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.VideoView;

import com.evsabex.bgradio.BackgroundSoundService;
import com.velvatix.app.Resource;

import java.io.IOException;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioAndPlayersTest {

	/**
	 * The streams of news rows 0 (item id 1) and 3 (item id 4) in category 1, as the assertions
	 * below expect.
	 */
	private static final String FIRST_AUDIO = "http://www.news-app.example/media/news-1.mp3";
	private static final String OTHER_AUDIO = "http://www.news-app.example/media/news-4.mp3";

	@Before
	public void nothingPlays() {
		// Resource is static and outlives each test, so the ids are cleared to keep an earlier
		// test's playing item from showing a pause button.
		Resource.audio_play_id = 0;
		Resource.radio_play_id = 0;
		Api.up();
		// As on a device, a call in the wrong state throws.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
	}

	/**
	 * Opens the news list for the category, then the detail screen at the given row.
	 */
	private static NewsDetailActivity newsDetail(String cat_id, int row) {
		NewsListActivity news = ListScreensTest.open(NewsListActivity.class, "cat_id", cat_id, "news_cat", "News");
		return DetailScreensTest.openDetail(news, news, row, NewsDetailActivity.class);
	}

	/**
	 * Reads which drawable resource the audio button's background came from, telling the play icon
	 * from the pause icon.
	 */
	private static int background(View page) {
		return shadowOf(page.findViewById(R.id.audio_play).getBackground()).getCreatedFromResId();
	}

	private static void serviceRuns() {
		// Lists BackgroundSoundService as running in the shadow ActivityManager; the tap after
		// this call is expected to stop the service rather than start one.
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(RuntimeEnvironment.getApplication(), BackgroundSoundService.class);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(info));
	}

	@Test
	public void playPauseAndSwitchOnDetailPages() {
		// First tap: the service starts with the item's stream, the button shows pause and the
		// item's id, 1, becomes the playing audio id.
		NewsDetailActivity first = newsDetail("1", 0);
		View page = DetailScreensTest.page(first, "Harbour bridge reopens");
		page.findViewById(R.id.audio_play).performClick();
		assertEquals(FIRST_AUDIO, shadowOf(first).getNextStartedService().getStringExtra("stream_link"));
		assertEquals(R.drawable.ic_menu_pause, background(page));
		assertEquals(1, Resource.audio_play_id);

		serviceRuns();
		page.findViewById(R.id.audio_play).performClick();
		assertNotNull(shadowOf(first).getNextStoppedService());
		assertEquals(R.drawable.ic_menu_play, background(page));
		assertEquals(0, Resource.audio_play_id);

		// Playing the first item again, then tapping another item's button, must stop the running
		// service, start one for the new stream, turn the first page back to play and record id 4.
		page.findViewById(R.id.audio_play).performClick();
		NewsDetailActivity other = newsDetail("1", 3);
		DetailScreensTest.page(other, "Harbour festival starts").findViewById(R.id.audio_play).performClick();
		assertEquals(R.drawable.ic_menu_play, background(page));
		assertNotNull(shadowOf(other).getNextStoppedService());
		assertEquals(OTHER_AUDIO, shadowOf(other).getNextStartedService().getStringExtra("stream_link"));
		assertEquals(OTHER_AUDIO, Resource.streaming_link);
		assertEquals(4, Resource.audio_play_id);
	}

	@Test
	public void theServiceNotifiesOncePreparedClearsOnCompletionAndPlaysAgain() {
		NewsDetailActivity detail = newsDetail("1", 0);
		View page = DetailScreensTest.page(detail, "Harbour bridge reopens");
		page.findViewById(R.id.audio_play).performClick();
		// MediaInfo(60000, 0) is a 60-second stream that prepares without delay, so the
		// notification follows once the looper runs.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FIRST_AUDIO), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Start id 1; the service is built from the intent the tap sent.
		BackgroundSoundService service = Robolectric.buildService(BackgroundSoundService.class,
				shadowOf(detail).getNextStartedService()).create().startCommand(0, 1).get();
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls the main looper until preparation has posted the single playing notification.
		Api.idleUntil(() -> shadowOf(notifications).size() == 1);
		Notification playing = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Harbour bridge reopens", playing.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Playing", playing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.not_icon, playing.icon);

		// Fires the completion callback on the service's static player, as when the stream ends.
		shadowOf(BackgroundSoundService.player).invokeCompletionListener();
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(0, Resource.audio_play_id);
		assertEquals(R.drawable.ic_menu_play, background(page));
		assertEquals("Stream Completed.", ShadowToast.getTextOfLatestToast());
		// Called on the ended service; the test fails if it throws.
		service.onLowMemory();

		// The ended service stops itself, so the next tap starts it anew and the stream plays.
		assertTrue(shadowOf(service).isStoppedBySelf());
		page.findViewById(R.id.audio_play).performClick();
		assertEquals(R.drawable.ic_menu_pause, background(page));
		// A second service instance with start id 2, as after the first one stopped itself.
		Robolectric.buildService(BackgroundSoundService.class, shadowOf(detail).getNextStartedService()).create().startCommand(0, 2);
		Api.idleUntil(() -> shadowOf(notifications).size() == 1);
		assertTrue(BackgroundSoundService.player.isPlaying());
	}

	@Test
	public void aStreamWhoseSourceFailsStopsTheService() {
		NewsDetailActivity detail = newsDetail("1", 0);
		DetailScreensTest.page(detail, "Harbour bridge reopens").findViewById(R.id.audio_play).performClick();
		// Makes setting this source on a player throw, so the service cannot prepare it and is
		// expected to stop itself and show the failure toast.
		ShadowMediaPlayer.addException(DataSource.toDataSource(FIRST_AUDIO), new IOException("no such stream"));
		BackgroundSoundService service = Robolectric.buildService(BackgroundSoundService.class,
				shadowOf(detail).getNextStartedService()).create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals("Sorry, Stream could not be played.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSwitchWhileTheFirstStreamStillPreparesPlaysOnlyTheSecond() {
		NewsDetailActivity detail = newsDetail("1", 0);
		DetailScreensTest.page(detail, "Harbour bridge reopens").findViewById(R.id.audio_play).performClick();
		// The first stream takes 500 ms to prepare and the second 1000 ms, so the switch below
		// happens while the first is still preparing.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FIRST_AUDIO), new ShadowMediaPlayer.MediaInfo(60000, 500));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://www.news-app.example/media/news-2.mp3"),
				new ShadowMediaPlayer.MediaInfo(60000, 1000));
		ServiceController<BackgroundSoundService> first = Robolectric.buildService(BackgroundSoundService.class,
				shadowOf(detail).getNextStartedService()).create().startCommand(0, 1);
		// Kept so its state can be checked after the switch; it must end up released (END) and
		// never play.
		MediaPlayer preparing = BackgroundSoundService.player;

		DetailScreensTest.page(detail, "Mayor opens library").findViewById(R.id.audio_play).performClick();
		assertNotNull(shadowOf(detail).getNextStoppedService());
		// Destroys the first service as the system would after the stop the switch requested.
		first.destroy();
		Robolectric.buildService(BackgroundSoundService.class, shadowOf(detail).getNextStartedService()).create().startCommand(0, 2);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Api.idleUntil(() -> shadowOf(notifications).size() == 1);
		assertEquals("Mayor opens library", shadowOf(notifications).getAllNotifications().get(0)
				.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue(BackgroundSoundService.player.isPlaying());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(preparing).getState());
	}

	/** Plays the first title, swipes two pages away and back, then plays the second. */
	private static void switchFromARebuiltPage(Activity detail, String playing, String other) {
		View page = DetailScreensTest.page(detail, playing);
		page.findViewById(R.id.audio_play).performClick();
		ViewPager pager = detail.findViewById(R.id.pager);
		// Jumping two pages away lets the pager drop page 0, so coming back builds a new view for
		// the playing item.
		pager.setCurrentItem(2, false);
		pager.setCurrentItem(0, false);
		View rebuilt = DetailScreensTest.page(detail, playing);
		assertNotSame(page, rebuilt);
		// The rebuilt page must still show pause, and after the switch below must turn to play.
		assertEquals(R.drawable.ic_menu_pause, background(rebuilt));
		View next = DetailScreensTest.page(detail, other);
		next.findViewById(R.id.audio_play).performClick();
		assertEquals(R.drawable.ic_menu_play, background(rebuilt));
		assertEquals(R.drawable.ic_menu_pause, background(next));
	}

	@Test
	public void aPageBuiltWhileItsItemPlaysShowsPlayAfterASwitch() {
		switchFromARebuiltPage(newsDetail("1", 0), "Harbour bridge reopens", "Mayor opens library");
		// News and knowledge share audio_play_id, so it is cleared before the second screen.
		Resource.audio_play_id = 0;
		KnowledgeListActivity knowledge = ListScreensTest.open(KnowledgeListActivity.class, "cat_id", "1", "knowledge_cat", "Science");
		switchFromARebuiltPage(DetailScreensTest.openDetail(knowledge, knowledge, 0, KnowledgeDetailActivity.class), "Blue sky", "Magnets");

		// Live: the screen is left and opened again while Radio One plays, then Radio Two plays.
		HomeActivity home = HomeActivityTest.openHome(1);
		ListView channels = HomeActivityTest.pageList(home, 1);
		// Tapping row 1 of the live tab's list gives the intent for the live screen.
		LiveDetailActivity live = Robolectric.buildActivity(LiveDetailActivity.class, HomeActivityTest.tap(home, channels, 1)).setup().get();
		DetailScreensTest.page(live, "Radio One Live").findViewById(R.id.audio_play).performClick();
		// Item 0 of the dialog plays the channel as background audio, starting the service.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		live.finish();
		// A fresh live screen opened while Radio One plays must show its button as pause.
		LiveDetailActivity again = Robolectric.buildActivity(LiveDetailActivity.class, HomeActivityTest.tap(home, channels, 1)).setup().get();
		View radio_one = DetailScreensTest.page(again, "Radio One Live");
		assertEquals(R.drawable.ic_menu_pause, background(radio_one));
		View radio_two = DetailScreensTest.page(again, "Radio Two Live");
		radio_two.findViewById(R.id.audio_play).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(R.drawable.ic_menu_play, background(radio_one));
		assertEquals(R.drawable.ic_menu_pause, background(radio_two));
		// The playing live id is now Radio Two's, 3, where Radio One's was 2.
		assertEquals(3, Resource.radio_play_id);
	}

	@Test
	public void anItemWhoseIdIsNotAllDigitsDoesNothingOnTap() {
		// Category 2 row 1 holds an item whose id is not all digits, so its tap starts nothing and
		// keeps audio_play_id at 0.
		NewsDetailActivity detail = newsDetail("2", 1);
		DetailScreensTest.page(detail, "Radio report on elections").findViewById(R.id.audio_play).performClick();
		assertNull(shadowOf(detail).getNextStartedService());
		assertEquals(0, Resource.audio_play_id);
	}

	@Test
	public void liveChannelsPlayVideoAudioInBackgroundOrForegroundAndThePlayersShowTheLogo() {
		HomeActivity home = HomeActivityTest.openHome(1);
		Intent intent = HomeActivityTest.tap(home, HomeActivityTest.pageList(home, 1), 1);
		LiveDetailActivity live = Robolectric.buildActivity(LiveDetailActivity.class, intent).setup().get();

		// The video button starts an activity whose data is the channel's stream URL.
		DetailScreensTest.page(live, "TV One Live").findViewById(R.id.video_play).performClick();
		assertEquals("http://stream.broadcast.example:1935/live/tv1/playlist.m3u8", shadowOf(home).getNextStartedActivity().getDataString());

		View radio = DetailScreensTest.page(live, "Radio One Live");
		radio.findViewById(R.id.audio_play).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertNotNull(shadowOf(live).getNextStartedService());
		assertEquals("rtsp://stream.broadcast.example:1935/live/radio1/", Resource.streaming_link);
		assertEquals(2, Resource.radio_play_id);

		radio.findViewById(R.id.audio_play).performClick();
		// Item 1 of the dialog opens WebActivity instead, with the player page URL and a logo in
		// its extras.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals("http://www.radio.example/live/m/video_live.php?live_id=2", web.getStringExtra("url"));
		WebActivity player = Robolectric.buildActivity(WebActivity.class, web).setup().get();
		assertEquals(web.getStringExtra("url"), shadowOf((WebView) player.findViewById(R.id.webview)).getLastLoadedUrl());
		// The progress view stays hidden until the web client reports a page start.
		assertEquals(View.GONE, player.findViewById(R.id.progress).getVisibility());
		WebView page = player.findViewById(R.id.webview);
		shadowOf(page).getWebViewClient().onPageStarted(page, web.getStringExtra("url"), null);
		assertEquals(View.VISIBLE, player.findViewById(R.id.progress).getVisibility());
		// The logo is shown and then hidden again while the looper runs.
		Api.idleUntil(() -> player.findViewById(R.id.image_view).getVisibility() == View.VISIBLE);
		Api.idleUntil(() -> player.findViewById(R.id.image_view).getVisibility() == View.GONE);

		// VideoViewActivity gets a local MP4, the web player's logo and a logo_delay of "1".
		Intent video = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class)
				.putExtra("play_link", "http://www.news-app.example/media/news-3.mp4")
				.putExtra("logo", web.getStringExtra("logo")).putExtra("logo_delay", "1");
		VideoViewActivity viewer = Robolectric.buildActivity(VideoViewActivity.class, video).setup().get();
		VideoView surface = viewer.findViewById(R.id.surface_view);
		assertEquals("http://www.news-app.example/media/news-3.mp4", shadowOf(surface).getVideoURIString());
		Api.idleUntil(() -> viewer.findViewById(R.id.image_view).getVisibility() == View.VISIBLE);
		// Waits until the video has started and the logo has gone again.
		Api.idleUntil(() -> shadowOf(surface).getCurrentVideoState() == ShadowVideoView.START
				&& viewer.findViewById(R.id.image_view).getVisibility() == View.GONE);
	}
}
