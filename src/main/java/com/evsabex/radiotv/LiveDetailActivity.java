/*
 * Shows a swipeable pager of schedule entries, passed in as a JSON array string, and opens it at a
 * chosen index. It builds the same three-item share menu as the knowledge detail screen, with
 * fixed links and text instead of per-page values. It also hides the share button that opens that
 * menu.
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
import com.velvatix.adapter.LivePageFlipperAdapter;
import com.velvatix.app.ATXLog;
import com.velvatix.app.ExceptionHandler;
import com.velvatix.app.Tost;
import com.velvatix.utils.TabFinder;

import org.json.JSONArray;

public class LiveDetailActivity extends Activity
{

	JSONArray array;
	public LivePageFlipperAdapter page_adapter;
	ViewPager view_pager;
	int tab_to_select=0;
	QuickAction quickAction;
	private final String TWITTER_SHARE ="https://twitter.com/intent/tweet?text=";
	private final String FACEBOOK_SHARE ="https://m.facebook.com/sharer.php?u=";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledge_detail);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		((Button)findViewById(R.id.share)).setVisibility(View.GONE);
		
		if(!TabFinder.isTablet())
		{
			//Lock Screen for phones
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		Bundle incoming = this.getIntent().getExtras();
		if(incoming != null)
		{
			// Bad JSON is logged and leaves array null, which shows the "No Schedule found."
			// toast.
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
			page_adapter=new LivePageFlipperAdapter(this, array);
			view_pager.setAdapter(page_adapter);
			// Index 0 is already shown by default.
			if(tab_to_select != 0)
			{
				view_pager.setCurrentItem(tab_to_select);
			}
			// Keeps every page other than the current one alive, so swiping never rebuilds a page;
			// for example, 5 entries give a limit of 4.
			view_pager.setOffscreenPageLimit(array.length()-1);
		}
		else
		{
			Tost.tost("No Schedule found.");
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
				// Positions follow the order in which setActionButtons adds items (0 Facebook, 1
				// Twitter, 2 Email), since every item has action id 1.
				if(pos == 0 || pos == 1) //Browser share buttons
				{
					if(pos == 0) //Facebook Share Button
					{
						url=FACEBOOK_SHARE+"http://www.broadcaster.example/&_rdr";
					}
					else if(pos == 1) //Twitter Share Button
					{
						url=TWITTER_SHARE+"Test&url=http://www.broadcaster.example/&_rdr";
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
					// The email uses a fixed subject and site link, not the entry on screen.
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Example Broadcaster");
					emailIntent.setType("text/plain");
					emailIntent.putExtra(Intent.EXTRA_TEXT, "Visit: \nhttp://www.broadcaster.example/");
					startActivity(emailIntent);
				}
			}
		});
	}

	//Set action buttons for QuickAction
	private void setActionButtons()
	{
		// Each call builds a new vertical menu, so it must run before the listener is attached in
		// onCreate, which dereferences quickAction.
		ActionItem facebook = new ActionItem(1, "Facebook");
		ActionItem twitter = new ActionItem(1, "Twitter");
		ActionItem email = new ActionItem(1, "Email");

		quickAction = new QuickAction(this, QuickAction.VERTICAL);
		quickAction.addActionItem(facebook);
		quickAction.addActionItem(twitter);
		quickAction.addActionItem(email);
	}


}
