/*
 * Fills one home tab's list from the section array chosen by the tab position, and on a tap builds
 * the intent for that section's screen with the tapped category in a Bundle. setView must run
 * before a tap, since it stores the position, activity and array that onItemClick reads. A tab
 * with no matching array shows an empty list, and a tap that maps to no screen is logged instead
 * of starting anything.
 */
package com.velvatix.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evsabex.radiotv.FavoriteHistoryListActivity;
import com.evsabex.radiotv.FavoriteKnowledgeListActivity;
import com.evsabex.radiotv.FavoriteNewsListActivity;
import com.evsabex.radiotv.FavoriteScheduleListActivity;
import com.evsabex.radiotv.HistorySubCatActivity;
import com.evsabex.radiotv.KnowledgeListActivity;
import com.evsabex.radiotv.LiveDetailActivity;
import com.evsabex.radiotv.NewsListActivity;
import com.evsabex.radiotv.R;
import com.evsabex.radiotv.ScheduleListActivity;
import com.velvatix.adapter.MainListAdapter;
import com.velvatix.app.ATXLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One home tab: lists the categories of its section from the category object, and a tap opens
 * that section's screen. Tabs follow HomeActivity's list: news, live, history, schedule,
 * knowledge, and the favorite array HomeActivity adds.
 */
public class MainPage implements AdapterView.OnItemClickListener {

	/**
	 * Indexed by tab position, so its order must match the cases in onItemClick.
	 */
	private static final String[] SECTIONS = {"news", "live", "history", "schedule", "knowledge", "favorite"};
	private static final String SUB_CATEGORY_API = "http://www.broadcast.example/m/api/atx_api.php?task=getHistorySubCategory&cat_id=";
	private int position;
	private JSONArray jarray;
	private Activity act;

	public void setView(JSONObject jobj, int position, View view) {
		this.position = position;
		this.act = (Activity) view.getContext();
		jarray = null;
		// An out-of-range position or a missing key leaves the array null, which is replaced by an
		// empty one so the adapter always gets a list.
		if (jobj != null && position >= 0 && position < SECTIONS.length)
			jarray = jobj.optJSONArray(SECTIONS[position]);
		if (jarray == null)
			jarray = new JSONArray();
		ListView list = (ListView) view.findViewById(R.id.list);
		list.setAdapter(new MainListAdapter(act, jarray));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int item, long id) {
		// The tapped row's tag is read as the category object holding catId and catName.
		JSONObject jb = (JSONObject) view.getTag();
		String cat_id = jb.optString("catId");
		String cat_name = jb.optString("catName");
		Intent intent = null;
		Bundle bund = new Bundle();
		switch (position) {
			case 0:
				intent = new Intent(act, NewsListActivity.class);
				bund.putString("cat_id", cat_id);
				bund.putString("news_cat", cat_name);
				break;
			case 1:
				intent = new Intent(act, LiveDetailActivity.class);
				// The live screen gets the whole channel array and the tapped index rather than
				// one category.
				bund.putString("json", jarray.toString());
				bund.putInt("selected", item);
				break;
			case 2:
				intent = new Intent(act, HistorySubCatActivity.class);
				bund.putString("api_url", SUB_CATEGORY_API + cat_id);
				bund.putString("cat_name", cat_name);
				bund.putString("cat_id", cat_id);
				break;
			case 3:
				intent = new Intent(act, ScheduleListActivity.class);
				bund.putString("cat_id", cat_id);
				bund.putString("schedule_cat", cat_name);
				break;
			case 4:
				intent = new Intent(act, KnowledgeListActivity.class);
				bund.putString("cat_id", cat_id);
				bund.putString("knowledge_cat", cat_name);
				break;
			case 5:
				Class<?>[] favorites = {FavoriteNewsListActivity.class, FavoriteKnowledgeListActivity.class,
						FavoriteHistoryListActivity.class, FavoriteScheduleListActivity.class};
				// Favorite ids "1" to "4" pick the screens above in order, so "3" gives index 2,
				// the history favorites; any other id, such as "12", leaves the intent null.
				int index = cat_id.matches("[1-4]") ? Integer.parseInt(cat_id) - 1 : -1;
				if (index >= 0)
					intent = new Intent(act, favorites[index]);
				break;
		}
		if (intent == null) {
			ATXLog.addError("No screen for tab " + position + " item " + item);
			return;
		}
		intent.putExtras(bund);
		act.startActivity(intent);
	}
}
