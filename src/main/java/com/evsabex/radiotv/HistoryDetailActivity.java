/*
 * Shows a swipeable pager of history items passed in as a JSON array and shares the item on the
 * visible page. onCreate parses the "json" and "selected" extras, builds the pager, and keeps
 * share_text and share_image in step with the current page through a page-change listener. The
 * share button opens a QuickAction menu. By position, its three entries open a Facebook or Twitter
 * share link in the browser, or send an email intent. setActionButtons must run before the menu's
 * click listener is attached, since it is what creates quickAction.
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
import com.velvatix.adapter.HistoryPageFlipperAdapter;
import com.velvatix.app.ATXLog;
import com.velvatix.app.ExceptionHandler;
import com.velvatix.app.Tost;
import com.velvatix.utils.TabFinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryDetailActivity extends Activity{
	ViewPager view_pager;
	public HistoryPageFlipperAdapter page_adapter;
	JSONArray array;
	int tab_to_select = 0;
	/**
	 * Static handle to the most recently created instance, set in onCreate.
	 */
	public static Activity act;
	QuickAction quickAction;
	
	//Keyword to Share
	private String share_text = "";
	private String share_image = "";
	
	//Share URLs
	private final String TWITTER_SHARE = "https://twitter.com/intent/tweet?text=";
	private final String FACEBOOK_SHARE = "https://m.facebook.com/sharer.php?u=";
	/**
	 * Fallback link used in place of share_image when the current item has no bigPic.
	 */
	private final String IMAGE_SHARE = "http://www.broadcast.example/m/api/app_icon.png";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledge_detail);
		//Handle the uncaught exceptions
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		act = HistoryDetailActivity.this;
		//Set Orientation
		if(!TabFinder.isTablet())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//Get the bundle
		Bundle incoming = getIntent().getExtras();
		if(incoming != null){
			// A malformed json extra is caught and logged. This leaves array null, so the "No
			// Schedule found." toast is shown instead of the pager.
			try {
				if(incoming.containsKey("json")){
					array = new JSONArray(incoming.getString("json"));
				}
				if(incoming.containsKey("selected")){
					tab_to_select = incoming.getInt("selected");
				}
			} catch (Exception e) { ATXLog.addError(e.toString()); }
		}
		if(array != null){
			//Get Page Flipper
			view_pager = (ViewPager)findViewById(R.id.pager);
			//Set the adapter
			page_adapter = new HistoryPageFlipperAdapter(this, array);
			view_pager.setAdapter(page_adapter);
			
			// Page 0 is the pager's default, so only a nonzero index needs setCurrentItem.
			if(tab_to_select != 0)
				view_pager.setCurrentItem(tab_to_select);
			
			ViewPager.OnPageChangeListener share_fields = new ViewPager.OnPageChangeListener() {
				// share_text and share_image are filled only here. The listener is attached after
				// setCurrentItem, so it is called once below for the opening page.
				public void onPageSelected(int position) {
					try {
						// position indexes array directly, which matches the adapter built from
						// the same array.
						JSONObject jb = array.getJSONObject(position);
						share_text = getValueFromJObj(jb, "title") ;
						share_image = getValueFromJObj(jb, "bigPic") ;
					} catch (JSONException e) {ATXLog.addError(e.toString());e.printStackTrace();
					} catch (Exception e) { ATXLog.addError(e.toString());}
				}
				public void onPageScrolled(int arg0, float arg1, int arg2) {}
				public void onPageScrollStateChanged(int arg0) {}
			};
			view_pager.setOnPageChangeListener(share_fields);
			share_fields.onPageSelected(tab_to_select);
		}else{
			Tost.tost("No Schedule found.");
		}
		//Quick Action items
		setActionButtons();
		/* Share Button onClick */
		((Button) findViewById(R.id.share)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				quickAction.show(v);
				quickAction.setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
			}
		});
		/* Quick Action onItemClick */
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(QuickAction source, int pos, int actionId) {
				String url = "";
				// pos is the item's place in the menu (0 Facebook, 1 Twitter, 2 Email, in the
				// order setActionButtons adds them). actionId is not used because every item has
				// id 1.
				switch(pos){
				case 0: case 1:  //Facebook and Twitter
					if(pos == 0){ //Facebook
						// Worked example: with no image and the title "Old Show", the link is
						// FACEBOOK_SHARE + IMAGE_SHARE + "&t=Old%20Show&_rdr". The fallback link
						// is appended unencoded, while share_image goes through Uri.encode.
						if(share_image.trim().equals(""))
							url = FACEBOOK_SHARE+IMAGE_SHARE+"&t="+Uri.encode(share_text)+"&_rdr";
						else
							url = FACEBOOK_SHARE+Uri.encode(share_image)+"&t="+Uri.encode(share_text)+"&_rdr";
					}else if(pos == 1){ //Twitter
						if(share_image.trim().equals(""))
							url = TWITTER_SHARE+Uri.encode(share_text)+"&url="+IMAGE_SHARE+"&_rdr";
						else
							url = TWITTER_SHARE+Uri.encode(share_text)+"&url="+Uri.encode(share_image)+"&_rdr";
					}
					if(!url.trim().equals("")){
						Intent i = new Intent(Intent.ACTION_VIEW);     
						Uri uri = Uri.parse(url);        
						i.setData(uri);        
						startActivity(i);
					}
				break;
				case 2: //Email 
					// The email uses the title as its subject, and its body is the "ATX:" line
					// followed by the image link.
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, share_text);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "ATX: \n"+share_image);
					startActivity(emailIntent);
				break;
				}
			}
		});		
	}
	
	//Creating the Quick Action items
	private void setActionButtons(){
		// All three items get id 1, and the click handler tells them apart by pos, so the add
		// order below decides which action each entry runs.
		ActionItem facebook = new ActionItem(1, "Facebook");
		ActionItem twitter = new ActionItem(1, "Twitter");
		ActionItem email = new ActionItem(1, "Email");
		quickAction = new QuickAction(this, QuickAction.VERTICAL);
		quickAction.addActionItem(facebook);
        quickAction.addActionItem(twitter);
        quickAction.addActionItem(email);
	}
	
	//Get Value based on the given key
	private String getValueFromJObj(JSONObject jb, String key) throws JSONException{
		// Returns "" when the key is missing or holds JSON null; otherwise returns the trimmed
		// string form of the value from getString.
		String returnstring = "";
		if(jb.isNull(key)==false){
			returnstring = jb.getString(key).trim();
		}	
		return returnstring;
	}
}
