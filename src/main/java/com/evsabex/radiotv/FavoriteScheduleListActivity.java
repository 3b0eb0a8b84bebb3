/*
 * Lists the schedules saved in the schedule_favorite table and lets the user filter them by a
 * keyword. onCreate and each onResume start a GetSchedule task. The task queries the database off
 * the UI thread and hands the rows to jarray in onPostExecute, where setListAdapter rebuilds the
 * list. A search starts a new query only when the trimmed keyword changes. Tapping a row opens
 * ScheduleDetailActivity with the whole list and the tapped index. The task reads search_keyword
 * on its background thread, so the keyword must be set before execute is called.
 */
package com.evsabex.radiotv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvatix.adapter.ScheduleListAdapter;
import com.velvatix.app.ATXLog;
import com.velvatix.app.AppLocalStorage;
import com.velvatix.app.ExceptionHandler;
import com.velvatix.app.Tost;
import com.velvatix.db.DBHelper;
import com.velvatix.utils.TabFinder;

import org.json.JSONArray;

public class FavoriteScheduleListActivity extends Activity implements AdapterView.OnItemClickListener{
	ScheduleListAdapter adapter;
	GetSchedule get_schedule;
	/**
	 * Starts empty so that length checks work before the first query result arrives.
	 */
	JSONArray jarray = new JSONArray();
	private final String TABLE_NAME = "schedule_favorite";
	private String search_keyword = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_list);
		//Handle the uncaught exceptions
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		//Set Orientation
		if(!TabFinder.isTablet())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//Read search text
		search_keyword = ((EditText) findViewById(R.id.search_box)).getText().toString().trim();
		//Get Schedule
		get_schedule = new GetSchedule();
		get_schedule.execute();
		//Action on Search Click
		((ImageView) findViewById(R.id.search_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {actionSearch();}
		});
		//Action on Search Type
		((EditText) findViewById(R.id.search_box)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	                actionSearch();
	                handled = true;
	            }
	            return handled;
	        }
	    });
	}
	
	/**
	 * Reruns the query only when the trimmed text differs from the last searched one. For example,
	 * a last keyword of "rock" and a box holding " rock " start no new task, while clearing the
	 * box to "" loads all records again.
	 */
	private void actionSearch(){
		String get_cpy = search_keyword;
		search_keyword = ((EditText) findViewById(R.id.search_box)).getText().toString().trim();
		if(!get_cpy.equals(search_keyword)){
			get_schedule = new GetSchedule();
			get_schedule.execute();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		try{
			Intent schedule_detail = new Intent(this, ScheduleDetailActivity.class);
			Bundle bund = new Bundle();
			// The detail screen receives the full result list as JSON text plus the tapped
			// position, not just the one item.
			bund.putString("json", jarray.toString());
			bund.putInt("selected", position);
			schedule_detail.putExtras(bund);
			startActivity(schedule_detail);
		}catch(Exception e){ ATXLog.addError(e.toString());}
	}
	
	//Show the loaded favorites, an empty list if there are none
	private void setListAdapter() {
		if(jarray.length() > 0)
			adapter = new ScheduleListAdapter(this, jarray); 
		else{
			JSONArray j = new JSONArray();
			adapter = new ScheduleListAdapter(this, j); 
		}
		((ListView)findViewById(R.id.news_list)).setAdapter(adapter);
		((ListView)findViewById(R.id.news_list)).setOnItemClickListener(FavoriteScheduleListActivity.this);
		BitmapDrawable bp = (BitmapDrawable) getResources().getDrawable(R.drawable.sep);
		bp.setTileModeX(Shader.TileMode.REPEAT);
		((ListView)findViewById(R.id.news_list)).setDivider(bp);
		// The header wording follows the count: 0 or 1 item gives the singular title, and 2 or
		// more give the plural.
		if(jarray.length() > 1)
			((TextView) findViewById(R.id.category_txt)).setText("Schedule Favorites");
		else
			((TextView) findViewById(R.id.category_txt)).setText("Schedule Favorite");
		adapter.notifyDataSetChanged();
	}
	
	//Cancel the background task
	protected void onDestroy() {
		super.onDestroy();
		// cancel(false) lets a running query finish, but AsyncTask then calls onCancelled instead
		// of onPostExecute, so no views are touched after destruction.
		if(get_schedule != null && !get_schedule.isCancelled())
			get_schedule.cancel(false);
	}
	
	protected void onResume() {
		super.onResume();
		// onCreate always creates a task before this runs, so every resume, including the first
		// one right after creation, reloads the favorites.
		if(get_schedule != null ){
			get_schedule = new GetSchedule();
			get_schedule.execute();
		}
	}
	
	//Pull the favorite schedules from DB
	public class GetSchedule extends AsyncTask<Void, Void, Void> {
		// The query result, shown and given to jarray on the UI thread.
		JSONArray found;
		
		GetSchedule() {}
		
		@Override
		public void onPreExecute() {
			//Loading
			findViewById(R.id.loading).setVisibility(View.VISIBLE); 
		}
		
		@Override
		public void onPostExecute(Void result) {
			jarray = found;
			setListAdapter();
			if(jarray.length() == 0)
				Tost.tost("No Saved items.");
			//End Loading
			findViewById(R.id.loading).setVisibility(View.GONE);
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			DBHelper dbh = new DBHelper(AppLocalStorage.getAppContext(), TABLE_NAME, jarray);
			// An empty keyword returns every record. Any other keyword is matched as a substring
			// of title, shortDesc or fullDesc.
			if(search_keyword.equals(""))
				found = dbh.getAllRecord();
			else{
				//Escape quotes so the keyword stays inside the SQL string literal
				String keyword = search_keyword.replace("'", "''");
				// For example, the keyword Tom's becomes Tom''s, giving title LIKE '%Tom''s%' and
				// so on. A % or _ typed by the user still acts as a LIKE wildcard.
				found = dbh.getRecord("title LIKE '%"+keyword+"%' OR shortDesc LIKE '%"+keyword+"%' OR fullDesc LIKE '%"+keyword+"%'");
			}
			return null;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
