/*
 * Builds the launch screen: a list of six fixed sections made in code, plus an underlined site
 * name. Tapping a row opens HomeActivity with the row's zero-based position, and tapping either
 * website text opens the site in a browser.
 */
package com.evsabex.radiotv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvatix.adapter.MainListAdapter;
import com.velvatix.app.ATXLog;
import com.velvatix.app.ExceptionHandler;
import com.velvatix.utils.TabFinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private final int NEWS = 1, LIVE = 2, HISTORY = 3, SCHEDULE = 4, KNOWLEDGE = 5, BOOKMARK = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		// Registers the handler for uncaught exceptions on every thread of the process, not only
		// this screen's.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		// Phones are held in portrait, while tablets keep free rotation.
		if(!TabFinder.isTablet())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// If getList throws, the error is logged and the list is left without an adapter.
		try {
			MainListAdapter adapter = new MainListAdapter(this, getList());
			((ListView) findViewById(R.id.main_list)).setAdapter(adapter);
			((ListView) findViewById(R.id.main_list)).setOnItemClickListener(this);
		} catch (Exception e) {
			ATXLog.addError(e.toString());
		}

		String site_name = "www.broadcast.example";
		SpannableString content = new SpannableString(site_name);
		content.setSpan(new UnderlineSpan(), 0, site_name.length(), 0);    
		((TextView) findViewById(R.id.site_name)).setText(content);
		((TextView) findViewById(R.id.website_txt)).setOnClickListener(this);
		((TextView) findViewById(R.id.site_name)).setOnClickListener(this);
	}
	/**
	 * Returns six entries whose "sn" runs from 1 to 6 in list order, so row position 0 is sn 1.
	 */
	private JSONArray getList() throws JSONException
	{
		JSONArray list = new JSONArray();
		JSONObject jb = new JSONObject();
		jb.put("sn", "1");
		jb.put("title", "ข่าว");
		list.put(jb);

		JSONObject jb1 = new JSONObject();
		jb1.put("sn", "2");
		jb1.put("title", "ถ่ายทอดสด");
		list.put(jb1);

		JSONObject jb2 = new JSONObject();
		jb2.put("sn", "3");
		jb2.put("title", "รายการย้อนหลัง");
		list.put(jb2);

		JSONObject jb3 = new JSONObject();
		jb3.put("sn", "4");
		jb3.put("title", "ผังรายการ");
		list.put(jb3);

		JSONObject jb4 = new JSONObject();
		jb4.put("sn", "5");
		jb4.put("title", "องค์ความรู้");
		list.put(jb4);

		JSONObject jb5 = new JSONObject();
		jb5.put("sn", "6");
		jb5.put("title", "BOOKMARKS");
		list.put(jb5);

		return list;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {

		// Passes the zero-based position and not the sn, so the first row sends 0.
		Intent homeactivity = new Intent(StartActivity.this, HomeActivity.class);
		Bundle bund = new Bundle();
		bund.putInt("clicked_item", position);
		homeactivity.putExtras(bund);
		startActivity(homeactivity);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			// Both views fall through to the same browser intent.
			case R.id.website_txt:
			case R.id.site_name:
				Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.broadcast.example/main.php"));
				startActivity(browser);
				break;
		}
	}
}
