/*
 * Shows the rows saved in the video_favorite table, filtered by the search box, and opens
 * HistoryDetailActivity for a tapped row. Each query runs in a GetVideo task: doInBackground reads
 * the table through DBHelper into found, and onPostExecute, on the UI thread, moves found into
 * jarray and rebuilds the list. onCreate, onResume and a changed search keyword each start a task.
 * search_keyword and jarray are the state these share with the click handler, which sends all of
 * jarray to the detail screen.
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

import com.velvatix.adapter.NewsListAdapter;
import com.velvatix.app.ATXLog;
import com.velvatix.app.AppLocalStorage;
import com.velvatix.app.ExceptionHandler;
import com.velvatix.app.Tost;
import com.velvatix.db.DBHelper;
import com.velvatix.utils.TabFinder;

import org.json.JSONArray;

public class FavoriteHistoryListActivity extends Activity implements AdapterView.OnItemClickListener{

	NewsListAdapter adapter;
	JSONArray jarray=new JSONArray();
	GetVideo get_video;
	private final String TABLE_NAME = "video_favorite";
	private String search_keyword="";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_list);

		// Replaces the default uncaught-exception handler for every thread in the process, not
		// only this activity's.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));	

		// Phones are held in portrait; tablets keep rotation.
		if(!TabFinder.isTablet()){  
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		}

		// Read before the first task so its query matches the box's current text; empty text loads
		// every record.
		search_keyword = ((EditText)findViewById(R.id.search_box)).getText().toString().trim();
		
		get_video=new GetVideo();
		get_video.execute();		  		
		
    ((ImageView)findViewById(R.id.search_button)).setOnClickListener(new View.OnClickListener() 
    { 
     @Override
     public void onClick(View v)
     {        	
    	  actionSearch();
     }
    });
     
    ((EditText)findViewById(R.id.search_box)).setOnEditorActionListener(new TextView.OnEditorActionListener() { 
     @Override    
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
	
	private void actionSearch()
	{
		// Keeps the previous keyword for the comparison. Example: after a search for "news", a box
		// holding " news " trims to "news", so no task starts; clearing the box gives "" and
		// reloads all records.
		final String get_cpy = search_keyword;  
		search_keyword = ((EditText)findViewById(R.id.search_box)).getText().toString().trim();
		if(!get_cpy.equals(search_keyword))
		{
			get_video  = new GetVideo();
			get_video.execute();  
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		
		try
		{
			Intent history_detail=new Intent(HomeActivity.act,HistoryDetailActivity.class);
			Bundle bund =new Bundle();
			// The whole list goes as a JSON string under "json", with the tapped index under
			// "selected". The adapter is built from jarray, so position indexes the same order.
			bund.putString("json",jarray.toString());
			bund.putInt("selected",position);
			history_detail.putExtras(bund);
			HomeActivity.act.startActivity(history_detail);
		}
		catch (Exception e) {
			ATXLog.addError(e.toString());
		}
	}

	private void setListAdapter(){
    
		if(jarray.length()>0)
		{
			adapter = new NewsListAdapter(this,jarray);
		}
		else
		{
			JSONArray j=new JSONArray();
			adapter = new NewsListAdapter(this,j); 			
		}
    	
		((ListView)findViewById(R.id.news_list)).setAdapter(adapter);
		((ListView)findViewById(R.id.news_list)).setOnItemClickListener(this);
		BitmapDrawable bp = (BitmapDrawable) getResources().getDrawable(R.drawable.sep);
		bp.setTileModeX(Shader.TileMode.REPEAT);
		((ListView)findViewById(R.id.news_list)).setDivider(bp);
		// Singular label for zero or one row, plural from two rows up.
		if(jarray.length()>1)((TextView)findViewById(R.id.category_txt)).setText("History Favorites");
		else ((TextView)findViewById(R.id.category_txt)).setText("History Favorite");
    
		adapter.notifyDataSetChanged();
	}  

	public class GetVideo extends AsyncTask<Void, Void, Void>
	{		
		// The query result, shown and given to jarray on the UI thread.
		JSONArray found;
		public void onPreExecute()
		{  
			findViewById(R.id.loading).setVisibility(View.VISIBLE);
		}
		public void onPostExecute(Void v)
		{
			// Runs on the UI thread after the query. jarray is swapped before setListAdapter reads
			// it, so later clicks index the new rows.
			jarray = found;
			setListAdapter();
			if(jarray.length()==0)
			{
				Tost.tost("No Saved items.");
			}
			findViewById(R.id.loading).setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params) 
		{					
			// Runs off the UI thread. The query result goes to found, which onPostExecute then
			// gives to jarray and shows.
			DBHelper dbh = new DBHelper(AppLocalStorage.getAppContext(), TABLE_NAME,jarray);

			// Escape single quotes so the keyword stays inside the SQL string literal
			String keyword = search_keyword.replace("'", "''");
			// Example: keyword "rock" gives title LIKE '%rock%' OR shortDesc LIKE '%rock%' OR
			// fullDesc LIKE '%rock%', so a row matches if any of the three holds it.
			if(search_keyword.equals(""))found= dbh.getAllRecord(); 
			else found= dbh.getRecord("title LIKE '%"+keyword+"%' OR shortDesc LIKE '%"+keyword+"%' OR fullDesc LIKE '%"+keyword+"%'");					

			return null;		
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}	
	}
	
  protected void onDestroy()
  {
	  super.onDestroy();
	  // cancel(false) lets a running query end, but onPostExecute is then skipped, so the views of
	  // a destroyed screen are not touched.
	  if(get_video!=null && !get_video.isCancelled())
	  {
		  get_video.cancel(false);
	  }
  }
  
	protected void onResume()
	{
		super.onResume();		
		// Set by onCreate and never cleared, so every resume, the first included, starts a fresh
		// query.
		if(get_video!=null)
		{
			get_video=new GetVideo();
			get_video.execute();
		}
	}
}
