/*
 * Builds the home screen: a tabbed pager of six fixed sections whose content comes from a category
 * object fetched from CATEGORY_API. In the background, GetCategory builds the tab list and, when
 * the network is up, fetches the category object. setPager then attaches both to the pager and tab
 * strip on the UI thread. The "clicked_item" extra picks the tab to open, and the static act field
 * exposes this instance so other screens can start activities from it.
 */
package com.evsabex.radiotv;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evsabex.httputil.HttpUtils;
import com.astuetz.viewpagertabs.ViewPagerTabs;
import com.velvatix.adapter.MainPageFlipperAdapter;
import com.velvatix.app.ATXLog;
import com.velvatix.app.ExceptionHandler;
import com.velvatix.app.Network;
import com.velvatix.app.Tost;
import com.velvatix.utils.TabFinder;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity {

private final int NEWS = 1;
private final int LIVE = 2;
private final int HISTORY = 3;
private final int SCHEDULE = 4;
private final int KNOWLEDGE = 5;
private final int BOOKMARK = 6;
private final String CATEGORY_API = "http://www.broadcast.example/m/api/atx_api.php?task=getAllCategory";

ViewPagerTabs tabs;
ViewPager view_pager;
MainPageFlipperAdapter page_adapter;
int tab_to_select = 0;
/**
 * Set in onCreate. Other activities call startActivity on it, so it must be set before they do.
 */
public static HomeActivity act;
GetCategory get_category;

@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
setContentView(R.layout.activity_home);
//Handle the uncaught exceptions
Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
//Set Orientation
if(!TabFinder.isTablet())
setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
//Set the current activity
act = HomeActivity.this;
//Get the incoming parameters
Bundle incoming = getIntent().getExtras();
// Read only when present; otherwise the pager opens on its first tab.
if(incoming.containsKey("clicked_item"))
tab_to_select = incoming.getInt("clicked_item");
//Get Category(Home) from API
get_category = new GetCategory();
get_category.execute();
}

/**
 * Tab descriptors in display order, with sn 1 to 6 and the last one titled BOOKMARKS. A new list
 * is built on every call.
 */
private ArrayList<HashMap<String, String>> getList(){
ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
HashMap<String, String> map = new HashMap<String, String>(); 
map.put("sn", "1"); map.put("title", "ข่าว"); list.add(map);
map = new HashMap<String, String>(); map.put("sn", "2"); map.put("title", "ถ่ายทอดสด"); list.add(map);
map = new HashMap<String, String>(); map.put("sn", "3"); map.put("title", "รายการย้อนหลัง"); list.add(map);
map = new HashMap<String, String>(); map.put("sn", "4"); map.put("title", "ผังรายการ"); list.add(map);
map = new HashMap<String, String>(); map.put("sn", "5"); map.put("title", "องค์ความรู้"); list.add(map);
map = new HashMap<String, String>(); map.put("sn", "6"); map.put("title", "BOOKMARKS"); list.add(map);
return list;
}

private JSONObject getAllCategory(){
JSONObject json_data = null;
String result = HttpUtils.doGet(CATEGORY_API);
try {
// If any check fails, json_data stays null, so the adapter gets null rather than the empty object
// it gets when offline.
if((result.trim() != null && result.trim().length() != 0) && !result.trim().equalsIgnoreCase("null") && HttpUtils.getResponseCode() == 200){
json_data = new JSONObject(result);
JSONArray jarr = new JSONArray();
JSONObject jb = new JSONObject(); jb.put("catId", "1"); jb.put("title", "ข่าว"); jarr.put(jb);
jb = new JSONObject(); jb.put("catId", "3"); jb.put("title", "รายการย้อนหลัง"); jarr.put(jb);
jb = new JSONObject(); jb.put("catId", "4"); jb.put("title", "ผังรายการ"); jarr.put(jb);
jb = new JSONObject(); jb.put("catId", "2"); jb.put("title", "องค์ความรู้"); jarr.put(jb);
// Adds a "favorite" array of four fixed entries to the API object, with catIds 1, 3, 4 and 2 in
// that order. This overwrites any "favorite" key the API sent.
json_data.put("favorite", jarr);
}
} catch (JSONException e) {ATXLog.addError(e.toString());
} catch (Exception e) {ATXLog.addError(e.toString()); }
return json_data;
}

//Set the Home as Page flipper
private void setPager(ArrayList<HashMap<String, String>> list, JSONObject jobj){
if(list != null && list.size() > 0){
view_pager = (ViewPager)findViewById(R.id.pager);
page_adapter = new MainPageFlipperAdapter(this, list, jobj);
view_pager.setAdapter(page_adapter);
tabs = (ViewPagerTabs) findViewById(R.id.tabs);
tabs.setViewPager(view_pager);
// Page 0 is the default, so only a nonzero tab_to_select is applied.
if(tab_to_select != 0)
view_pager.setCurrentItem(tab_to_select);
// Tells the tab strip to redraw once the adapter and current page are set.
tabs.notifyDatasetChanged();
}else
Tost.tost("Please check the internet connection");
}

//Cancel the background task
protected void onDestroy() {
super.onDestroy();
// cancel(true) also interrupts the thread running doInBackground, and onPostExecute is then
// skipped.
if(get_category != null && !get_category.isCancelled())
get_category.cancel(true);
}

public class GetCategory extends AsyncTask<Void, Void, Void> {
ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
/**
 * Stays an empty object when offline, since getAllCategory runs only when the network is
 * available.
 */
JSONObject jobj = new JSONObject();
GetCategory() {}
@Override
public void onPreExecute() {
//Loading
findViewById(R.id.loading).setVisibility(View.VISIBLE); 
}

@Override
public void onPostExecute(Void result) {
//Set the Page flipper
setPager(list, jobj);
//End Loading
findViewById(R.id.loading).setVisibility(View.GONE); 
}

@Override
protected Void doInBackground(Void... arg0) {
//Get tab
list = getList();
//Get all the categories
if(Network.isNetworkAvailable())
jobj = getAllCategory();
return null;
}
@Override
protected void onCancelled() {
super.onCancelled();
}
}
}
