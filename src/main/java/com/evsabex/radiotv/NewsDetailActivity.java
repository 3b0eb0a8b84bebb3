/*
 * Shows a swipeable pager of news articles from a JSON array passed in the launching intent,
 * opening at the requested position. The article currently on screen supplies the title and image
 * URL kept in share_text and share_image. The initial page fills them once and a page-change
 * listener updates them on every swipe. A share button opens a three-entry quick-action menu whose
 * choice builds a Facebook or Twitter share URL, or an email intent, from those two fields.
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
import com.velvatix.adapter.NewsPageFlipperAdapter;
import com.velvatix.app.ATXLog;
import com.velvatix.app.ExceptionHandler;
import com.velvatix.app.Tost;
import com.velvatix.utils.TabFinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends Activity {

	/**
	 * Whole article list from the "json" extra; stays null when the extra is missing or fails to
	 * parse, which skips the pager setup.
	 */
	JSONArray array;
	ViewPager view_pager;
	NewsPageFlipperAdapter page_adapter;
	int tab_to_select = 0;
	
	QuickAction quickAction;
	/**
	 * URL prefixes that the share handler appends encoded text to; IMAGE_SHARE stands in when the
	 * article has no bigPic.
	 */
	private final String TWITTER_SHARE = "https://twitter.com/intent/tweet?text=";
	private final String FACEBOOK_SHARE = "https://m.facebook.com/sharer.php?u=";
	private final String IMAGE_SHARE = "http://www.news-app.example/m/api/app_icon.png";
	/**
	 * Both fields start empty, so sharing before any article is read sends empty text.
	 */
	private String share_text = "";
	private String share_image = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledge_detail);
		// Installs the handler as the default for every thread in the process, not just this
		// activity.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		
		if (!TabFinder.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
		}
				
		Bundle incoming = getIntent().getExtras();
		if (incoming != null) {
			try {
				if (incoming.containsKey("json")) {
					array = new JSONArray(incoming.getString("json"));
				}
				if (incoming.containsKey("selected")) {
					tab_to_select = incoming.getInt("selected");	
				}
			}
			catch (Exception e) {
				ATXLog.addError(e.toString());
			}
		}
		if (array != null) {
			view_pager = (ViewPager) findViewById(R.id.pager);
			page_adapter = new NewsPageFlipperAdapter(this, array);
			view_pager.setAdapter(page_adapter);
			
			// Index 0 is the pager's own starting page, so only other positions need moving to.
			if (tab_to_select != 0) {
				view_pager.setCurrentItem(tab_to_select);
			}
			
			try {
				// The listener is attached below, after setCurrentItem, so the starting page's
				// share values must be read here; an out-of-range index throws JSONException,
				// which is logged and leaves them empty.
				JSONObject jb = array.getJSONObject(tab_to_select);
				share_text = getValueFromJObj(jb, "title");
				share_image = getValueFromJObj(jb, "bigPic");
			} catch (JSONException e) {
				ATXLog.addError(e.toString());
				e.printStackTrace();
			} catch (Exception e) {
				ATXLog.addError(e.toString());
			}
			view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					try {
						JSONObject jb = array.getJSONObject(position);
						share_text = getValueFromJObj(jb, "title");
						share_image = getValueFromJObj(jb, "bigPic");
					} catch (JSONException e) {
						ATXLog.addError(e.toString());
						e.printStackTrace();
					} catch (Exception e) {
						ATXLog.addError(e.toString());
					}	
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		}
		else {
			Tost.tost("No Schedule found.");
		}
		
		// Must run before the listener is set below, because it creates quickAction.
		setActionButtons();
		Button myButton = (Button) findViewById(R.id.share);
		myButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				quickAction.show(v);
				quickAction.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
			}	
		});
		
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// 0 = Facebook, 1 = Twitter, 2 = Email
				String url = "";
				// Branches on pos, the menu index, because all three items share action id 1.
				if (pos == 0 || pos == 1) {
					if (pos == 0) {						
						if (share_image.trim().equals("")) {
							// Uri.encode keeps the title from breaking the query, for example
							// "A&B" becomes "A%26B".
							url = FACEBOOK_SHARE + IMAGE_SHARE + "&t=" + Uri.encode(share_text) + "&_rdr";
						}
						else {
							url = FACEBOOK_SHARE + Uri.encode(share_image) + "&t=" + Uri.encode(share_text) + "&_rdr";
						}
					}
					else if (pos == 1) {
						if (share_image.trim().equals("")) {
							url = TWITTER_SHARE + Uri.encode(share_text) + "&url=" + IMAGE_SHARE + "&_rdr";
						}
						else {
							url = TWITTER_SHARE + Uri.encode(share_text) + "&url=" + Uri.encode(share_image) + "&_rdr";
						}
					}
					
					if (!url.trim().equals("")) {
						Intent i = new Intent(Intent.ACTION_VIEW);  
						Uri uri = Uri.parse(url);  
						i.setData(uri);  
						startActivity(i);
					}
				}
				else if (pos == 2) {
					// The body is "Visit:" followed by the image URL, which is empty when the
					// article has no bigPic.
					Intent emailIntent = new Intent(Intent.ACTION_SEND);

                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, share_text);
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Visit: \n" + share_image);

                    startActivity(emailIntent);
				}
			}
		});
	}
	
	/**
	 * The order of addActionItem sets the positions 0 Facebook, 1 Twitter, 2 Email that the click
	 * handler relies on.
	 */
	private void setActionButtons(){
		ActionItem facebook = new ActionItem(1, "Facebook");
		ActionItem twitter = new ActionItem(1, "Twitter");
		ActionItem email = new ActionItem(1, "Email");		
		
		quickAction = new QuickAction(this, QuickAction.VERTICAL);
		quickAction.addActionItem(facebook);
		quickAction.addActionItem(twitter);
		quickAction.addActionItem(email);
	}
	
	/**
	 * isNull is true for both a missing key and a JSON null, so either yields ""; otherwise the
	 * value is trimmed, for example "  Hi " becomes "Hi".
	 */
	private String getValueFromJObj(JSONObject jb, String key) throws JSONException{
		String returnstring = "";
		
		if (! jb.isNull(key)) {
			returnstring = jb.getString(key).trim();
		}
		
		return returnstring;
	}
}
