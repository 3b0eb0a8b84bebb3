/*
 * Shows the sub-categories of one category. When online they are fetched from the api_url extra;
 * when offline they are read from the history_sub_cat cache table, selecting rows whose catRoot
 * equals the cat_id extra. GetCategory does the fetch or cache read in the background, then fills
 * the list in onPostExecute or shows a toast when nothing came back. Online results replace the
 * cached rows for that catRoot. Tapping a row opens VideoListActivity for that sub-category,
 * labelled with the parent and child names.
 */
package com.evsabex.radiotv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.httputil.HttpUtils;
import com.velvatix.adapter.MainListAdapter;
import com.velvatix.app.ATXLog;
import com.velvatix.app.AppLocalStorage;
import com.velvatix.app.ExceptionHandler;
import com.velvatix.app.Network;
import com.velvatix.app.Tost;
import com.velvatix.db.DBHelper;
import com.velvatix.utils.TabFinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistorySubCatActivity extends Activity implements AdapterView.OnItemClickListener{
	GetCategory get_category; 
	private String api_url;
	private String cat_name;
	/**
	 * Identifies the parent category and is used as the catRoot value when deleting and reading
	 * cached rows.
	 */
	String cat_id;
	private final String TABLE_NAME = "history_sub_cat";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_page);
		//Handle the uncaught exceptions
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		//Set Orientation
		if(!TabFinder.isTablet())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//Get Bundle
		Bundle incoming = getIntent().getExtras();
		if(incoming != null){
			if(incoming.containsKey("api_url")){
				api_url = incoming.getString("api_url");
			}
			if(incoming.containsKey("cat_name")){
				((TextView) findViewById(R.id.category_txt)).setText(incoming.getString("cat_name"));
				cat_name = incoming.getString("cat_name");
			}
			if(incoming.containsKey("cat_id")){
				cat_id = incoming.getString("cat_id");
			}
		}
		//Get The Category
		get_category = new GetCategory();
		get_category.execute();
	}
	
	/**
	 * Returns null when the URL is blank, the response is empty or the text "null", the status is
	 * not 200, or the body is not a JSON array. Callers treat null as a failed fetch.
	 */
	private JSONArray getCategory(){
		JSONArray jarray = null;
		if(!api_url.trim().equals("")){
			String result = HttpUtils.doGet(api_url);
			try {
				if((result.trim() != null && result.trim().length() != 0) && !result.trim().equalsIgnoreCase("null") && HttpUtils.getResponseCode() == 200){
					jarray = new JSONArray(result);
				}
			} catch (JSONException e) {ATXLog.addError(e.toString());
			} catch (Exception e) {ATXLog.addError(e.toString());}
		}
		return jarray;
	}
	
	private void setListAdapter(JSONArray array){
		MainListAdapter adapter = new MainListAdapter(this, array); 
		((ListView)findViewById(R.id.list)).setAdapter(adapter);
		((ListView)findViewById(R.id.list)).setOnItemClickListener(HistorySubCatActivity.this);	
	}
	
	//Cancel the background task
	protected void onDestroy() {
		super.onDestroy();
		if(get_category != null && !get_category.isCancelled())
			get_category.cancel(false);
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		switchToPage(view, position);
	}
	
	//Quote a value as an SQL string literal
	private static String sqlLiteral(String value){
		// Example: O'Brien becomes 'O''Brien', while null yields the bare keyword NULL without
		// quotes.
		if(value == null)
			return "NULL";
		return "'" + value.replace("'", "''") + "'";
	}
	
	private void switchToPage(View view, int position){
		try {
			//Get the selected item
			JSONObject jb = (JSONObject) view.getTag();
			String cat_id = "";
			String video_cat = "";
			if(jb != null){
				if(jb.has("catId"))
					cat_id = jb.getString("catId");
				if(jb.has("catName"))
					video_cat = jb.getString("catName");
			}
			//Open the video list of the selected category
			Intent video_list = new Intent(HistorySubCatActivity.this, VideoListActivity.class);
			Bundle bund = new Bundle();
			bund.putString("cat_id", cat_id);
			// For example, a parent "Drama" and a catName "Classic" give the label "Drama <
			// Classic".
			bund.putString("video_cat", cat_name+" < "+video_cat);
			video_list.putExtras(bund);
			// The activity is started through HomeActivity's static instance, so HomeActivity must
			// have been created first. A null reference is caught and logged below.
			HomeActivity.act.startActivity(video_list);
		} catch (JSONException e) {ATXLog.addError(e.toString());
		} catch (Exception e) {ATXLog.addError(e.toString());}
	}
	
	public class GetCategory extends AsyncTask<Void, Void, Void> {
		/**
		 * Starts empty, then doInBackground replaces it, possibly with null, which onPostExecute
		 * checks for.
		 */
		JSONArray jarray = new JSONArray();
		GetCategory() {}
		@Override
		public void onPreExecute() {
			//Loading
			findViewById(R.id.loading).setVisibility(View.VISIBLE); 
		}
		@Override
		public void onPostExecute(Void result) {
			// A null or empty result, from a failed fetch or an empty cache, shows the toast and
			// leaves the list without an adapter.
			if(jarray != null && jarray.length() > 0)
				setListAdapter(jarray);
			else
				Tost.tost("No Category available.");
			//End Loading
			findViewById(R.id.loading).setVisibility(View.GONE); 
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			if(Network.isNetworkAvailable()){
				jarray = getCategory();
				DBHelper dbh = new DBHelper(AppLocalStorage.getAppContext(), TABLE_NAME, jarray);	
				// The cached rows for this catRoot are deleted before the fresh ones are added. A
				// failed fetch keeps them.
				dbh.createTable();
				if(jarray != null)
					dbh.deleteCategory("catRoot = "+sqlLiteral(cat_id));
				if(jarray != null && jarray.length() > 0)
					dbh.addRecord();
			} else {
				// Offline, the cached rows for this cat_id are the only source.
				DBHelper dbh = new DBHelper(AppLocalStorage.getAppContext(), TABLE_NAME, jarray);
				jarray = dbh.getRecord("catRoot = "+sqlLiteral(cat_id));
			}
			return null;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
