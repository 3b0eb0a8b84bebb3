/*
 * Shows a swipeable pager of schedule entries passed in as a JSON array string, opening at a
 * chosen index, and lets the user share the visible entry from a pop-up menu. onCreate reads the
 * "json" and "selected" extras and builds the pager adapter. A page-change listener copies the
 * current entry's title and small picture into share_text and share_image. The share button opens
 * the QuickAction menu, whose click listener turns those two fields into a Facebook or Twitter web
 * link or an email send intent.
 */
package com.evsabex.radiotv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.evsabex.quickaction.ActionItem;
import com.evsabex.quickaction.QuickAction;
import com.velvatix.adapter.SchedulePageFlipperAdapter;
import com.velvatix.app.ATXLog;
import com.velvatix.app.ExceptionHandler;
import com.velvatix.app.Tost;
import com.velvatix.utils.TabFinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleDetailActivity extends Activity {

	ViewPager view_pager;

	JSONArray array;

	/** PageFlipperAdapter **/
	SchedulePageFlipperAdapter page_adapter;

	/**
	 * Index of the page to open; stays 0 when the extra is absent or parsing fails.
	 */
	int tab_to_select = 0;

	/**
	 * Filled by the page listener; stays empty when no schedule was loaded, so sharing then uses
	 * empty strings.
	 */
	private String share_text = "";

	private String share_image = "";

	private final String TWITTER_SHARE = "https://twitter.com/intent/tweet?text=";

	private final String FACEBOOK_SHARE = "https://m.facebook.com/sharer.php?u=";

	/**
	 * Fallback link placed in the Facebook and Twitter URLs when the current entry has no small
	 * picture.
	 */
	private final String IMAGE_SHARE = "http://www.broadcaster.example/site/m/api/app_icon.png";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledge_detail);

		// Replaces the process-wide handler for uncaught exceptions on every thread, not just this
		// activity's.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		if (!TabFinder.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			// A malformed JSON string is logged here and leaves array null, which shows the "No
			// Schedule found." message instead of the pager.
			try {
				if (extras.containsKey("json")) {
					array = new JSONArray(extras.getString("json"));
				}

				if (extras.containsKey("selected")) {
					tab_to_select = extras.getInt("selected");
				}

			} catch (Exception e) {
				ATXLog.addError(e.toString());
			}
		}

		if (array != null) {
			
			view_pager = (ViewPager) findViewById(R.id.pager);
			page_adapter = new SchedulePageFlipperAdapter(this, array);
			view_pager.setAdapter(page_adapter);
			
			// Skipped for 0 because a newly adapted pager already starts on the first page.
			if(tab_to_select!=0){
				view_pager.setCurrentItem(tab_to_select);
			}

			// The listener is registered after setCurrentItem, so it is called once below for the
			// opening page to fill share_text and share_image.
			ViewPager.OnPageChangeListener share_fields = new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					try {
						// A position outside the array makes getJSONObject throw JSONException,
						// which is logged and leaves the previous share fields unchanged.
						JSONObject jb = array.getJSONObject(position);
						share_text = getValueFromJObj(jb, "title");
						share_image = getValueFromJObj(jb, "smallPic");
					} catch (JSONException e) {
						ATXLog.addError(e.toString());
						e.printStackTrace();
					} catch (Exception e) {
						ATXLog.addError(e.toString());
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			};
			view_pager.setOnPageChangeListener(share_fields);
			share_fields.onPageSelected(tab_to_select);

		} else {
			Tost.tost("No Schedule found.");
		}

		// Must run before the two listeners below, which dereference quickAction and would fail
		// while it is still null.
		setActionButtons();

		((Button) findViewById(R.id.share))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						quickAction.show(v);
						quickAction.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
					}
				});

		quickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						String url = "";
						// pos follows the order items were added (Facebook 0, Twitter 1, Email 2);
						// actionId is ignored because all three items share id 1. Example: title
						// "Morning News" with no picture on Twitter gives TWITTER_SHARE +
						// "Morning%20News&url=" + IMAGE_SHARE + "&_rdr".
						if (pos == 0 || pos == 1) {
							if (pos == 0)
								if (share_image.trim().equals("")) {
									url = FACEBOOK_SHARE + IMAGE_SHARE + "&t="
											+ Uri.encode(share_text) + "&_rdr";
								} else {
									url = FACEBOOK_SHARE + Uri.encode(share_image) + "&t="
											+ Uri.encode(share_text) + "&_rdr";
								}
							else if (pos == 1) {
								if (share_image.trim().equals("")) {
									url = TWITTER_SHARE + Uri.encode(share_text) + "&url="
											+ IMAGE_SHARE + "&_rdr";
								} else {
									url = TWITTER_SHARE + Uri.encode(share_text) + "&url="
											+ Uri.encode(share_image) + "&_rdr";
								}
							}

							if (!url.trim().equals("")) {
								Intent i = new Intent(Intent.ACTION_VIEW);
								Uri uri = Uri.parse(url);
								i.setData(uri);
								startActivity(i);
							}
						} else if (pos == 2) {
							// Sends the title as subject and "Visit:" plus the picture link as
							// body; with no picture the body ends after the newline.
							final Intent emailIntent = new Intent(
									android.content.Intent.ACTION_SEND);
							emailIntent.putExtra(Intent.EXTRA_SUBJECT,
									share_text);
							emailIntent.setType("text/plain");
							emailIntent
									.putExtra(Intent.EXTRA_TEXT, "Visit: \n"
											+ share_image);
							startActivity(emailIntent);
						}
					}
				});
	}

	QuickAction quickAction;

	private void setActionButtons() {
		ActionItem facebook = new ActionItem(1, "Facebook");
		ActionItem twitter = new ActionItem(1, "Twitter");
		ActionItem email = new ActionItem(1, "Email");
		quickAction = new QuickAction(this, QuickAction.VERTICAL);
		quickAction.addActionItem(facebook);
		quickAction.addActionItem(twitter);
		quickAction.addActionItem(email);
	}

	/**
	 * Returns "" when the key is missing or holds JSON null, otherwise the value's text trimmed of
	 * surrounding whitespace.
	 */
	private String getValueFromJObj(JSONObject jb, String key)
			throws JSONException {
		String returnstring = "";
		if (jb.isNull(key)) {
			returnstring = "";
		} else {
			returnstring = jb.getString(key).trim();
		}
		return returnstring;
	}
}
