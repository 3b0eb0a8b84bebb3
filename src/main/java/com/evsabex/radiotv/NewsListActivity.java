/*
 * Lists news for one category, fetched page by page from a web API, and falls back to a local
 * database cache when the network is unavailable. GetNews loads page 1 off the UI thread, and
 * setListAdapter then rebuilds the list and decides whether more pages may exist. Scrolling to the
 * end starts a plain thread that fetches the next page and hands it to returnResource, which
 * appends the rows on the UI thread. The static flags footer_availble, loading_complete and
 * last_page_loaded coordinate this, along with the fields loadingMore, data_available and from_db.
 * Typing a new search term or choosing a menu item restarts from page 1, and tapping a row opens
 * NewsDetailActivity with the whole list.
 */
package com.evsabex.radiotv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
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
import com.velvatix.adapter.NewsListAdapter;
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

public class NewsListActivity extends Activity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private final String NEWS_API = "http://www.news-app.example/m/api/atx_api.php?task=getNews&cat_id=";
	/**
	 * Static, so they outlive any one instance; onCreate resets them before the first load.
	 */
	private static boolean footer_availble=false, loading_complete=false;
	/**
	 * Next page to request; set to 1 before GetNews, then incremented once by setListAdapter and
	 * once per appended page.
	 */
	private static int last_page_loaded;
	
	GetNews get_news;
	NewsListAdapter adapter;
	
	String cat_id="",news_cat="";
	/**
	 * data_available is true only after a non-empty 200 response parsed into an array; from_db
	 * marks cached data, which never offers more pages.
	 */
	boolean data_available, from_db = false;

	View footerView;
	
	private final String TABLE_NAME = "all_news";
	JSONArray jarray = new JSONArray();
	JSONArray jarray_local;
	
	/**
	 * Blocks a second page thread from starting while one is still running; returnResource clears
	 * it.
	 */
	boolean loadingMore = false;

	/**
	 * Empty means a plain category listing; only such listings are read from or written to the
	 * cache by category.
	 */
	private String search_keyword = "";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.news_list);
	
		if (!TabFinder.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
		}
		
		footer_availble = false;
		loading_complete = false;
		
		Bundle incoming = getIntent().getExtras();
		// Both extras are required, since trim is called on each result directly.
		cat_id = incoming.getString("cat_id");
		cat_id = cat_id.trim();
		
		news_cat = incoming.getString("news_cat");
		news_cat = news_cat.trim();
		
		((TextView)findViewById(R.id.category_txt)).setText(news_cat);
		
		// Snapshot used by the first fetch; actionSearch compares against it to detect a changed
		// term.
		search_keyword = ((EditText)findViewById(R.id.search_box)).getText().toString().trim();
		
		last_page_loaded = 1;
		
		get_news = new GetNews();
		get_news.execute();
		
		((ImageView)findViewById(R.id.search_button)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hide keyboard
				((InputMethodManager) (NewsListActivity.this).getSystemService( Context.INPUT_METHOD_SERVICE )).hideSoftInputFromWindow( ((EditText)findViewById(R.id.search_box)).getWindowToken(), 0 );
				
				actionSearch();
			}
		});
		
		((EditText)findViewById(R.id.search_box)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					((InputMethodManager) (NewsListActivity.this).getSystemService( Context.INPUT_METHOD_SERVICE )).toggleSoftInput( InputMethodManager.SHOW_IMPLICIT, 0 );
					
					actionSearch();
					
					handled = true;
				}
				return handled;
			}
		});
		
	}

	/**
	 * Reloads only when the trimmed text differs from the last one used, so pressing search again
	 * with the same term does nothing.
	 */
	private void actionSearch(){
		String get_cpy = search_keyword;
		search_keyword = ((EditText)findViewById(R.id.search_box)).getText().toString().trim();
		
		if (!get_cpy.equals(search_keyword))	{
			last_page_loaded = 1;
			get_news = new GetNews();
			get_news.execute();	
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		try {
			Intent news_detail = new Intent(this, NewsDetailActivity.class);
			Bundle bund = new Bundle();
			// Sends every loaded row plus the tapped index so the detail pager can swipe across
			// the whole list.
			bund.putString("json", jarray.toString());
			bund.putInt("selected", position);
			news_detail.putExtras(bund);
			startActivity(news_detail);
		}
		catch (Exception e) {
			ATXLog.addError(e.toString());
		}
	}

	 /**
	  * Returns null when cat_id is blank, when the response is empty, "null" or not HTTP 200, or
	  * when parsing fails. Example: cat_id "7", page 2 and keyword "rain fall" request NEWS_API +
	  * "7&page=2&search=rain%20fall".
	  */
	 private JSONArray getNewsOfCategory(int page_no){
		 	
	    	JSONArray jarray=null;
	    	
	    	if (!cat_id.trim().equals("")){
	    		
	    		String result;
	    		
	    		if (search_keyword.equals("")){
	    			result = HttpUtils.doGet(NEWS_API + cat_id + "&page=" + page_no);
	    		}
	    		else{
	    			result = HttpUtils.doGet(NEWS_API + cat_id + "&page=" + page_no + "&search=" + Uri.encode(search_keyword));
	    		}
	    		
	    		
	    		try {
		    		// The response code is read from HttpUtils after the call, so it reflects the
		    		// request just made.
		    		if (result.trim()==null|| result.trim().length()==0||result.trim().equalsIgnoreCase("null")|| HttpUtils.getResponseCode()!=200){
		    			data_available=false;
		    		}
		    		else{
		    			jarray = new JSONArray(result);
		    			data_available = true;
		    		}
	    		}
	    		catch (JSONException je) {
	    			ATXLog.addError(je.toString());
	    		}
	    		catch (Exception e) {
	    			ATXLog.addError(e.toString());
	    		}
	    	}

	    	return jarray;
	    }

	/**
	 * Always builds a fresh adapter and re-adds the footer if needed, so a reload from page 1
	 * replaces the list rather than extending it.
	 */
	private void setListAdapter() {
		if (jarray != null && jarray.length() > 0) {
			adapter = new NewsListAdapter(this, jarray) ;
		}
		else {
			JSONArray j = new JSONArray();
			adapter = new NewsListAdapter(this, j) ;
		}
			
		// A full page of 5 items may have more pages: show the loading footer, in place of any
		// earlier one.
		removeFooter();
		// Example: 10 fetched rows add the footer and keep paging open; 7 rows, or any cached
		// result, set loading_complete so onScroll never fetches.
		if ((jarray != null && jarray.length()%5==0 && jarray.length() != 0) && (!from_db)) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			footerView =  inflater.inflate(R.layout.footer, null, false);
			footerView.setOnClickListener(null);
			footerView.setOnLongClickListener(null);
			footerView.setLongClickable(false);
			((ListView)findViewById(R.id.news_list)).addFooterView(footerView);
			footer_availble = true;
			loading_complete = false;
		}
		else {
			loading_complete = true;
		}
		    	
		((ListView)findViewById(R.id.news_list)).setAdapter(adapter);
		((ListView)findViewById(R.id.news_list)).setOnItemClickListener(this);
		((ListView)findViewById(R.id.news_list)).setOnScrollListener(this);
		
		// Repeats the separator bitmap across the full width instead of stretching it.
		BitmapDrawable bp = (BitmapDrawable) getResources().getDrawable(R.drawable.sep);
		bp.setTileModeX(Shader.TileMode.REPEAT);
		((ListView)findViewById(R.id.news_list)).setDivider(bp);
		
		adapter.notifyDataSetChanged();
		
		// After page 1 this makes last_page_loaded 2, the page loadMoreListItems requests next.
		last_page_loaded++;
	}
	
	/**
	 * onPostExecute runs on the UI thread, so every view change waits until doInBackground has
	 * filled jarray.
	 */
	public class GetNews extends AsyncTask<Void, Void, Void> {
		
		GetNews() {
		}
		
		@Override
		public void onPreExecute() {
			findViewById(R.id.loading).setVisibility(View.VISIBLE);
		}

		@Override
		public void onPostExecute(Void result) {
			setListAdapter();
			
			if (jarray == null || jarray.length() == 0) {
				Tost.tost("No NEWS available.");
			}
			
			findViewById(R.id.loading).setVisibility(View.GONE);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			if (Network.isNetworkAvailable()) {
				// Always page 1, because each GetNews run starts the list over.
				jarray = getNewsOfCategory(1);
				
				if (search_keyword.equals("")) {
					DBHelper dbh = new DBHelper(AppLocalStorage.getAppContext(), TABLE_NAME, jarray);
					dbh.createTable();
					
					// A failed fetch keeps the category's cached rows; a good one replaces them.
					if (jarray != null) {
						// Doubling single quotes keeps the id a valid SQL literal, for example
						// O'Brien becomes O''Brien.
						dbh.deleteCategory("catId = '" + cat_id.replace("'", "''") + "'");

						if (jarray.length() > 0) {
							dbh.addRecord();
						}
					}
				}
				from_db = false;	
			}
			else {
				// Offline, a category listing reads its cached rows, and a search matches the
				// keyword in title, shortDesc or fullDesc across all cached rows.
				DBHelper dbh = new DBHelper(AppLocalStorage.getAppContext(), TABLE_NAME, jarray);
				
				if (search_keyword.equals("")) {
					jarray = dbh.getRecord("catId = '" + cat_id.replace("'", "''") + "'");
				}
				else {
					String keyword = search_keyword.replace("'", "''");
					jarray = dbh.getRecord("title LIKE '%" + keyword + "%' OR shortDesc LIKE '%" + keyword + "%' OR fullDesc LIKE '%" + keyword + "%'");
				}
				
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
	protected void onDestroy() {
		super.onDestroy();
		// cancel(false) lets doInBackground finish but makes AsyncTask call onCancelled instead of
		// onPostExecute, so no views are touched after destroy.
		if (get_news != null && !get_news.isCancelled()){
			
			get_news.cancel(false);
		}
	}

	/**
	 * lastInScreen equals totalItemCount once the last row is visible; for example, first 3 plus 7
	 * visible out of 10.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		int lastInScreen = firstVisibleItem + visibleItemCount;
		
		if ((lastInScreen == totalItemCount) && !(loadingMore) && (last_page_loaded != 0) && !loading_complete) {
			// Only a non-zero multiple of 5 after a successful fetch suggests another page;
			// anything else ends paging.
			if ((jarray.length()%5==0) && (jarray.length() != 0) && data_available){
				try {
					loadingMore=true;
					Thread thread =  new Thread(null, loadMoreListItems);
			        thread.start();
				}
				catch (Exception e) {
					ATXLog.addError(e.toString());
				}
			}
			else {
				removeFooter();
				loading_complete = true;
				Tost.tost("load completed1");
			}
		}
		else{
			removeFooter();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * Safe to call repeatedly: once footer_availble is cleared, later calls do nothing.
	 */
	private void removeFooter(){
		
		try{
			if(footer_availble && footerView!=null){
				((ListView)findViewById(R.id.news_list)).removeFooterView(footerView);
				
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				
				footer_availble = false;
			}
		}
		catch (Exception e) {
			ATXLog.addError(e.toString());
		}
	}
	
	/**
	 * Runs on its own thread so the network call and cache write stay off the UI thread; results
	 * reach the UI through jarray_local and data_available.
	 */
	private Runnable loadMoreListItems = new Runnable() {
        public synchronized void run() {
        	
        	// Cleared first so a failed or empty fetch leaves it false and returnResource stops
        	// paging.
        	data_available = false;
            //Background work here
        	jarray_local = getNewsOfCategory(last_page_loaded);
        	
        	if (jarray_local != null && search_keyword.equals("")) {
	        	if (jarray_local.length() > 0) {
					// Only the new page of an unsearched list is added to the cache, without
					// deleting first.
					DBHelper dbh = new DBHelper(AppLocalStorage.getAppContext(), TABLE_NAME, jarray_local);
					dbh.addRecord();
	        	}
        	}
        	// The rows change on the UI thread, also when the page was empty.
        	runOnUiThread(returnResource);
        }
    };

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.refresh, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		// Any menu item reloads from page 1 using the current keyword.
		last_page_loaded = 1;
		
		get_news = new GetNews();
		get_news.execute();
		
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Example: 5 rows shown and page 2 returns 5 gives 10 rows, with last_page_loaded going from 2
	 * to 3.
	 */
	private Runnable returnResource = new Runnable() {
        public synchronized void run() {
        	
        	if (!data_available) {
        		removeFooter();
        		loading_complete = true;
            	loadingMore = false;
            	Tost.tost("load completed2");
        	}
        	else{
				for (int i=0; i<jarray_local.length(); i++) {
					
					try {
						JSONObject j = jarray_local.getJSONObject(i);
						jarray.put(j);
					}
					catch (JSONException je) {
						ATXLog.addError(je.toString());
					}
					catch (Exception e) {
						ATXLog.addError(e.toString());
					}
				}
        		// Reopens paging so the next scroll to the end requests the following page.
        		loading_complete = false;
        		loadingMore = false;
        		last_page_loaded++;
        	}
        	
        	adapter.notifyDataSetChanged();
        }
    };
}
