/*
 * Shows a paged, searchable list of schedule entries for the category whose id arrives in the
 * intent extras, filling the list from JSON arrays fetched over HTTP. GetSchedule loads page 1 in
 * the background, caching unsearched results in the local database when online and reading that
 * cache when offline, then setListAdapter rebuilds the list. Scrolling to the last row runs
 * loadMoreListItems on a plain thread for the next page, and returnResource appends it to jarray
 * on the UI thread. These steps share jarray, data_available, loading_complete, footer_availble
 * and the static last_page_loaded, which a search, refresh or new screen resets to 1.
 */
package com.evsabex.radiotv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.httputil.HttpUtils;
import com.velvatix.adapter.ScheduleListAdapter;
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

public class ScheduleListActivity extends Activity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener{

	/**
	 * Request prefix; cat_id, then the page number and an optional encoded search term, are
	 * appended to it.
	 */
	private final String SCHEDULE_API = "http://www.broadcast.example/house/m/api/atx_api.php?task=getScheduleList&cat_id="; 
	
	String cat_id= "";
	JSONArray jarray = new JSONArray();
	JSONArray jarray_local;
	GetSchedule get_schedule;
	/**
	 * Static, so these flags are shared by every instance of the screen; onCreate resets both.
	 */
	private static boolean footer_availble, loading_complete;
	/**
	 * data_available becomes true only after a fetch parses, and each load-more clears it first;
	 * from_db marks the shown list as coming from the cache.
	 */
	boolean data_available, from_db = false, loadingMore = false;
	private final String TABLE_NAME = "news_list";
	View footerView; 
	ScheduleListAdapter adapter;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_list);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		if(!TabFinder.isTablet())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		footer_availble = false;
		loading_complete = false;
		Bundle incoming = getIntent().getExtras();
		if(incoming != null)
		{
			cat_id = incoming.getString("cat_id").trim();
			((TextView) findViewById(R.id.category_txt)).setText(incoming.getString("schedule_cat").trim());
		}
		// Records the starting keyword so that actionSearch can tell whether the text has changed.
		search_keyword = ((EditText) findViewById(R.id.search_box)).getText().toString().trim();
		// setListAdapter raises this to 2 after the first page, so the first scroll fetch asks for
		// page 2.
		last_page_loaded = 1;
		get_schedule = new GetSchedule();
		get_schedule.execute();
		
		((ImageView) findViewById(R.id.search_button)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.search_box)).getWindowToken(),0);
				actionSearch();
			}
		});
		((EditText) findViewById(R.id.search_box)).setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0); 
					actionSearch();
					handled = true;
				}
				return handled;
			}
		});
		
	}
	private String search_keyword = "";
	/**
	 * Reloads from page 1 only when the trimmed box text differs from the last keyword. Searching
	 * "news" twice sends one request, and clearing the box after a search reloads the unsearched
	 * list.
	 */
	private void actionSearch()
	{
		String get_cpy = search_keyword;
		search_keyword = ((EditText) findViewById(R.id.search_box)).getText().toString().trim();
		if(!get_cpy.equals(search_keyword))
		{
			last_page_loaded = 1;
			get_schedule = new GetSchedule();
			get_schedule.execute();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		try {
			Intent schedule_detail = new Intent(ScheduleListActivity.this, ScheduleDetailActivity.class);
			Bundle bund = new Bundle(); 
			// The whole loaded array goes along with the tapped position, so the detail screen can
			// find the chosen entry itself.
			bund.putString("json", jarray.toString());
			bund.putInt("selected", position); 
			schedule_detail.putExtras(bund);
			startActivity(schedule_detail);
		} catch (Exception e) {
			ATXLog.addError(e.toString());
		}

	}
	
	/**
	 * Returns null when cat_id is blank, when the body is blank or the text "null", when HttpUtils
	 * reports a status other than 200, or when parsing fails. It sets data_available on success
	 * but never clears it.
	 */
	private JSONArray getScheduleOfCategory(int page_no) {

		JSONArray jarray = null;
		if(!cat_id.trim().equals(""))
		{
			String result;
			if(search_keyword.equals(""))
				result = HttpUtils.doGet(SCHEDULE_API+cat_id+"&page="+page_no);
			else
				result = HttpUtils.doGet(SCHEDULE_API+cat_id+"&page="+page_no+"&search="+Uri.encode(search_keyword));
			try {
				if(result.trim() != null && result.trim().length() != 0 && !result.trim().equalsIgnoreCase("null") && HttpUtils.getResponseCode() == 200) {
					jarray = new JSONArray(result);
					data_available = true;
				}
			} catch (JSONException e) {
				ATXLog.addError(e.toString());
			} catch (Exception e) {
				ATXLog.addError(e.toString());
			}
		}
		return jarray;
	}

	/**
	 * An empty adapter replaces the list when nothing was loaded, so an earlier category's or
	 * search's rows do not stay on screen.
	 */
	private void setListAdapter() {

		if(jarray != null && jarray.length() > 0)
			adapter = new ScheduleListAdapter(this, jarray);
		else
		{
			JSONArray j = new JSONArray();
			adapter = new ScheduleListAdapter(this, j);
		}
		// A nonzero row count that is a multiple of 5 is taken to mean more pages may follow. For
		// example, 10 rows adds the footer, while 7 rows marks loading complete. Cached offline
		// data never gets a footer. The footer of an earlier load goes first.
		removeFooter();
		if(jarray != null && jarray.length()%5 == 0 && jarray.length() != 0 && !from_db)
		{
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			footerView = inflater.inflate(R.layout.footer, null, false);
			footerView.setOnClickListener(null);
			footerView.setOnLongClickListener(null);
			footerView.setLongClickable(false);
			((ListView) findViewById(R.id.news_list)).addFooterView(footerView);
			footer_availble = true;
			loading_complete = false;
		}
		else
			loading_complete = true;
		
		((ListView) findViewById(R.id.news_list)).setAdapter(adapter);
		((ListView) findViewById(R.id.news_list)).setOnItemClickListener(this);
		((ListView) findViewById(R.id.news_list)).setOnScrollListener(this);
		adapter.notifyDataSetChanged();
		// Counts the page just shown, so 1 becomes 2 after a fresh load.
		last_page_loaded++;
	}

	/**
	 * Always loads page 1 and replaces jarray rather than appending to it.
	 */
	public class GetSchedule extends AsyncTask<Void, Void, Void>{

		GetSchedule() {}

		@Override
		public void onPreExecute()
		{		
			findViewById(R.id.loading).setVisibility(View.VISIBLE);
		}

		@Override
		public void onPostExecute(Void result)
		{
			setListAdapter();
			if(jarray == null || jarray.length() == 0)
				Tost.tost("No Schedule available.");
			findViewById(R.id.loading).setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			if(Network.isNetworkAvailable())
			{
				jarray = getScheduleOfCategory(1);
				// The helper is given the fetched array, and addRecord stores that array.
				DBHelper dbh = new DBHelper(AppLocalStorage.getAppContext(), TABLE_NAME, jarray);
				dbh.createTable();
				// Clears this category's cached rows before the fresh page is stored. A failed
				// fetch or a search keeps them. sqlEscapeString quotes cat_id for the SQL clause.
				if(jarray != null && search_keyword.equals(""))
					dbh.deleteCategory("catId = "+DatabaseUtils.sqlEscapeString(cat_id));
				
				if(jarray != null && jarray.length() > 0 && search_keyword.equals(""))
					dbh.addRecord();
				from_db = false;
			}
			else
			{
				DBHelper dbh = new DBHelper(AppLocalStorage.getAppContext(), TABLE_NAME, jarray);
				// Offline, the cached rows for the category replace jarray. Because from_db is
				// set, setListAdapter adds no footer and marks loading complete, so no paging is
				// tried.
				jarray = dbh.getRecord("catId = "+DatabaseUtils.sqlEscapeString(cat_id));
				from_db = true;
			}
			return null;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();

		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// cancel(false) does not interrupt a running doInBackground, but AsyncTask then skips
		// onPostExecute, so the destroyed screen's views are not touched.
		if(get_schedule != null && !get_schedule.isCancelled())
			get_schedule.cancel(false);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Fetch the next page once the last row is on screen
		if((firstVisibleItem + visibleItemCount == totalItemCount) && !loadingMore && last_page_loaded != 0 && !loading_complete)	
		{
			// Paging goes on only while the total stays a multiple of 5 and the last fetch
			// returned data. Pages of 5 give 5, 10 and 15 rows and keep going, while a 3-row page
			// giving 13 rows stops it.
			if(jarray.length()%5 == 0 && jarray.length() != 0 && data_available)
			{
				try
				{
					loadingMore = true;
					// The network call runs off the UI thread, and loadingMore stops further
					// scroll events from starting a second fetch while this one runs.
					Thread thread =  new Thread(null, loadMoreListItems);
					thread.start();
				}
				catch(Exception e)
				{
					ATXLog.addError(e.toString());
				}
			}
			else
			{
				removeFooter();
				loading_complete = true;
			}
		}
		else
			removeFooter();
	}

	/**
	 * The number of the next page to request. Being static, it is shared by all instances of the
	 * screen.
	 */
	private static int last_page_loaded;

	private Runnable loadMoreListItems = new Runnable() {
		public synchronized void run()
		{
			// Cleared first so that returnResource can tell whether this particular fetch
			// succeeded.
			data_available = false;
			// Reads the page number here, but only returnResource raises it, and only after data
			// arrived.
			jarray_local = getScheduleOfCategory(last_page_loaded);
				
			if(jarray_local != null && jarray_local.length() > 0 && search_keyword.equals(""))
			{
				// Only the newly fetched page of an unsearched list is added to the cache.
				DBHelper dbh = new DBHelper(AppLocalStorage.getAppContext(), TABLE_NAME, jarray_local);
				dbh.addRecord();
			}
			// Adapter changes must happen on the UI thread, also when the page was empty.
			ScheduleListActivity.this.runOnUiThread(returnResource);
		}
	};

	private Runnable returnResource = new Runnable(){

		public synchronized void run()
		{
			// An empty or failed page ends paging for the current list.
			if(!data_available)
			{
				removeFooter();
				loading_complete = true;
			}
			else
			{
				for(int i=0; i<jarray_local.length(); i++)
				{
					try {
						JSONObject j = jarray_local.getJSONObject(i);
						jarray.put(j);
					} catch (JSONException e) {
						ATXLog.addError(e.toString());
					} catch (Exception e) {
						ATXLog.addError(e.toString());
					}
				}
				// Only a page that arrived with data moves the page number on.
				last_page_loaded++;
			}
			adapter.notifyDataSetChanged();
			// Allowing the next scroll to start a fetch.
			loadingMore = false;
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	/**
	 * Acts only when a footer was added, and clears the flag so that repeated calls do nothing.
	 */
	private void removeFooter() {

		if(footer_availble && footerView != null)
		{
			((ListView) findViewById(R.id.news_list)).removeFooterView(footerView);
			if(adapter != null)
				adapter.notifyDataSetChanged();
			footer_availble = false;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refresh, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item reloads page 1 with the current keyword, which stays unchanged.
		last_page_loaded = 1;
		get_schedule = new GetSchedule();
		get_schedule.execute();
		return super.onOptionsItemSelected(item);
	}
}
