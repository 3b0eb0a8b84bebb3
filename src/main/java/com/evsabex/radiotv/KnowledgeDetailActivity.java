/*
 * Shows a swipeable pager of knowledge items, passed in as a JSON array string, and opens it at a
 * chosen index. It lets the user share the item on screen. onCreate parses the extras and builds
 * the pager. It then keeps share_text and share_image in step with the visible page: it fills them
 * once for the start page and afterwards from the page-change listener. The share button opens a
 * QuickAction menu, and the item's position picks Facebook, Twitter or email; setActionButtons
 * must run before the menu listener is attached, since it creates quickAction.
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
import com.velvatix.adapter.KnowledgePageFlipperAdapter;
import com.velvatix.app.ATXLog;
import com.velvatix.app.ExceptionHandler;
import com.velvatix.app.Tost;
import com.velvatix.utils.TabFinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeDetailActivity extends Activity
{

	JSONArray array;
	KnowledgePageFlipperAdapter page_adapter;
	ViewPager view_pager;
	int tab_to_select=0;
	QuickAction quickAction;
	private final String TWITTER_SHARE ="https://twitter.com/intent/tweet?text=";
	private final String FACEBOOK_SHARE ="https://m.facebook.com/sharer.php?u=";
	private final String IMAGE_SHARE ="http://www.broadcaster.example/app/m/api/app_icon.png";
	/**
	 * Title and bigPic of the page on screen, both trimmed and "" when absent; the share handlers
	 * read them.
	 */
	private String share_text="";
	private String share_image="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledge_detail);
		// Sets the handler for uncaught exceptions on every thread of the process, not only for
		// this screen.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		
		if(!TabFinder.isTablet())
		{
			//Lock Screen for phones
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		Bundle incoming = this.getIntent().getExtras();
		if(incoming != null)
		{
			// A malformed json extra is logged and leaves array null, which leads to the "No Item
			// found." toast below.
			try
			{
				if(incoming.containsKey("json"))
				{
					array=new JSONArray(incoming.getString("json"));
				}
				
				if(incoming.containsKey("selected"))
				{
					tab_to_select=incoming.getInt("selected");
				}
			}
			catch(Exception e)
			{
				ATXLog.addError(e.toString());
			}
		}
		
		if(array != null)
		{
			view_pager=(ViewPager)findViewById(R.id.pager);
			page_adapter=new KnowledgePageFlipperAdapter(this, array);
			view_pager.setAdapter(page_adapter);
			// Page 0 is already the pager's default, so only other indices need moving to.
			if(tab_to_select != 0)
			{
				view_pager.setCurrentItem(tab_to_select);
			}
			// The page-change listener is attached only afterwards, so the start page's share
			// values are filled here. An index outside the array throws, is logged, and leaves
			// both strings empty.
			try
			{
				JSONObject jb=array.getJSONObject(tab_to_select);
				share_text=getValueFromJObj(jb,"title");
				share_image=getValueFromJObj(jb,"bigPic");
			}
			catch (JSONException e)
			{
				ATXLog.addError(e.toString());
				e.printStackTrace();
			}
			catch (Exception e)
			{
				ATXLog.addError(e.toString());
			}
			
			view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
				@Override
				public void onPageSelected(int position)
				{
					try
					{
						JSONObject jb=array.getJSONObject(position);
						share_text=getValueFromJObj(jb,"title");
						share_image=getValueFromJObj(jb,"bigPic");
					}
					catch (JSONException e)
					{
						ATXLog.addError(e.toString());
						e.printStackTrace();
					}
					catch (Exception e)
					{
						ATXLog.addError(e.toString());
					}
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2)
				{
				}
				@Override
				public void onPageScrollStateChanged(int arg0)
				{
				}
			});
			
		}
		else
		{
			Tost.tost("No Item found.");
		}
		
		setActionButtons();
		
		Button b=(Button)findViewById(R.id.share);
		b.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				quickAction .show(v);
				quickAction .setAnimStyle(QuickAction.ANIM_GROW_FROM_CENTER);
			}
		});
		
		
		quickAction .setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
		{
			@Override
			public void onItemClick(QuickAction source, int pos, final int actionId)
			{
				String url="";
				// Positions follow the order in setActionButtons: 0 Facebook, 1 Twitter, 2 Email.
				// Every item has action id 1, so only the position tells them apart.
				if(pos == 0 || pos == 1) //Browser share buttons
				{
					if(pos == 0) //Facebook Share Button
					{
						// An empty bigPic falls back to the app icon URL. The title is
						// URL-encoded, and so is the image URL.
						if(share_image.trim().equals(""))
						{
							url=FACEBOOK_SHARE+IMAGE_SHARE+"&t="+Uri.encode(share_text)+"&_rdr";
						}
						else
						{
							url=FACEBOOK_SHARE+Uri.encode(share_image)+"&t="+Uri.encode(share_text)+"&_rdr";
						}
					}
					else if(pos == 1) //Twitter Share Button
					{
						// As for Facebook, an empty bigPic falls back to the app icon URL, which
						// goes in unencoded; the title is encoded in both branches.
						if(share_image.trim().equals(""))
						{
							url=TWITTER_SHARE+Uri.encode(share_text)+"&url="+IMAGE_SHARE+"&_rdr";
						}
						else
						{
							url=TWITTER_SHARE+Uri.encode(share_text)+"&url="+Uri.encode(share_image)+"&_rdr";
						}
					}

					if(!url.trim().equals(""))
					{
						Intent i = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(url);
						i.setData(uri);
						startActivity(i);
					}
				}
				else if(pos == 2) //Email Share Button
				{
					// The body carries the image URL, or nothing after "Visit:" when bigPic is
					// empty; the subject is the page title.
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, share_text);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(Intent.EXTRA_TEXT, "Visit: \n"+share_image);
					startActivity(emailIntent);
				}
			}
		});
	}
	
	//Set action buttons for QuickAction
			private void setActionButtons()
			{
				// Each call builds a new vertical menu, and the order in which items are added
				// fixes the positions the click listener reads.
				ActionItem facebook = new ActionItem(1, "Facebook");
				ActionItem twitter = new ActionItem(1, "Twitter");
				ActionItem email = new ActionItem(1, "Email");
				
				quickAction = new QuickAction(this, QuickAction.VERTICAL);
				quickAction.addActionItem(facebook);
				quickAction.addActionItem(twitter);
				quickAction.addActionItem(email);
			}
	/**
	 * Returns the trimmed string for key, or "" when the key is missing or holds JSON null; for
	 * example {"title":"  Tides "} gives "Tides". Values that are not strings come back in string
	 * form through getString.
	 */
	private String getValueFromJObj(JSONObject jb,String key) throws JSONException
	{
		String returnstring="";

		if(!jb.isNull(key))
		{
			returnstring=jb.getString(key).trim();
		}

		return returnstring;
	}
}
