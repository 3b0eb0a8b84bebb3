/*
 * Lists the knowledge items of one category, loaded page by page from the server when online or
 * from a local database through DBHelper when offline, with keyword search and a refresh menu.
 * GetKnowledge fetches the first page in the background, and setListAdapter rebuilds the list.
 * Scrolling to the end starts loadMoreListItems on a plain thread, which appends the next page to
 * jarray through returnResource on the UI thread. Page number, footer presence and completion are
 * static fields, so they are shared across instances and are reset in onCreate. Tapping a row
 * hands the whole array and the position to KnowledgeDetailActivity.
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

public class KnowledgeListActivity extends Activity implements AdapterView.OnItemClickListener,AbsListView.OnScrollListener
{
	/**
	 * The category id is appended, then the page and, when searching, the search parameter.
	 */
	private final String KNOWLEDGE_API="http://www.broadcaster.example/app/m/api/atx_api.php?task=getKnowledgeList&cat_id=";
	String cat_id="",knowledge_cat="";
	/**
	 * True when the current list came from the local database; setListAdapter then adds no "more"
	 * footer.
	 */
	boolean from_db=false;
	JSONArray jarray=new JSONArray();
	JSONArray jarray_local;
	NewsListAdapter adapter;
	private final String TABLE_NAME="knowledge_list";
	/**
	 * Set while a load-more thread runs, so that repeated scroll events start only one.
	 */
	boolean loadingMore = false;
	/**
	 * Set by a successful server parse and cleared at the start of each load-more; it gates
	 * further paging.
	 */
	boolean data_available;
	GetKnowledge get_knowledge;
	View footerView;
	private static boolean footer_availble;
	private String search_keyword="";
	/**
	 * Next page number to request; setListAdapter increments it after each build, so after the
	 * first page it is 2.
	 */
	private static int last_page_loaded;
	private static boolean loading_complete;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_list);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		
		if(!TabFinder.isTablet())
		{
			//Lock Screen for phones
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		footer_availble=loading_complete=false;
		Bundle incoming = this.getIntent().getExtras();
		// Callers must supply both cat_id and knowledge_cat; Bundle.getString yields null for a
		// missing key.
		cat_id=incoming.getString("cat_id").trim();
		knowledge_cat=incoming.getString("knowledge_cat").trim();
		((TextView)findViewById(R.id.category_txt)).setText(knowledge_cat);
		last_page_loaded=1;
		
		get_knowledge=new GetKnowledge();
		get_knowledge.execute();
		
		((ImageView)findViewById(R.id.search_button)).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				actionSearch();
			}
		});
		
		((EditText)findViewById(R.id.search_box)).setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
		         if (actionId == EditorInfo.IME_ACTION_SEARCH)
		         {
		        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		         	imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0); 
		            actionSearch();
		        	 handled=true;
		         }
		         return handled;
			}
		});
	}
	
	private void actionSearch()
	{
		// Only a changed keyword starts a new fetch from page 1. Pressing search twice on "rain"
		// fetches once, and clearing the box returns to the unsearched list.
		String get_cpy=search_keyword;
		search_keyword=((EditText)findViewById(R.id.search_box)).getText().toString().trim();
		if(!get_cpy.equals(search_keyword))
		{
			last_page_loaded=1;
			get_knowledge=new GetKnowledge();
			get_knowledge.execute();
		}
	}
	
	/** 
	 * Called when Item in the list is Clicked 
	 **/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		try
		{
			Intent knowledge_detail=new Intent(this,KnowledgeDetailActivity.class);
			Bundle bund = new Bundle();
			// The detail screen receives the entire loaded list as a JSON string and opens at the
			// tapped row's index.
			bund.putString("json", jarray.toString());
			bund.putInt("selected", position);
			knowledge_detail.putExtras(bund);
			startActivity(knowledge_detail);
		}
		catch(Exception e)
		{
			ATXLog.addError(e.toString());
		}
	}
	
	// Background task to fetch data from server, or from the local DB when offline
	public class GetKnowledge extends AsyncTask<Void,Void,Void>
	{
		GetKnowledge()
		{
		}

		@Override
		public void onPreExecute()
		{
			findViewById(R.id.loading).setVisibility(View.VISIBLE);
		}

		@Override
		public void onPostExecute(Void result)
		{
			setListAdapter();
			
			// A null array and an empty one both give this toast, after an empty list has been
			// shown.
			if((jarray == null) || (jarray.length() == 0))
				Tost.tost("No Knowledge items.");
			
			findViewById(R.id.loading).setVisibility(View.GONE);

		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Online, page 1 comes from the server. Offline, the cache is queried by category or,
			// when searching, by a LIKE match on title, shortDesc and fullDesc over all cached
			// rows, with no category filter.
			if(Network.isNetworkAvailable())
			{
				jarray=getKnowledgeOfCategory(1);
				
				// Only unsearched results are cached. After a good fetch this category's rows are
				// deleted first so the cache holds just the latest fetch; a failed one keeps them.
				if(search_keyword.equals(""))
				{
					DBHelper dbh=new DBHelper(AppLocalStorage.getAppContext(), TABLE_NAME, jarray);
					dbh.createTable();
					if(jarray != null)
						dbh.deleteCategory("catId = "+quoteLiteral(cat_id));
					if(jarray != null && jarray.length() > 0)
						dbh.addRecord();	
				}
				from_db=false;
			}
			else
			{
				DBHelper dbh=new DBHelper(AppLocalStorage.getAppContext(), TABLE_NAME, jarray);
				if(search_keyword.equals(""))
				{
					jarray=dbh.getRecord("catId = "+quoteLiteral(cat_id));
				}
				else
				{
					// Escape quotes so the keyword stays inside the SQL string literal
					String keyword=search_keyword.replace("'", "''");
					jarray=dbh.getRecord("title LIKE '%"+keyword+"%' OR shortDesc LIKE '%"+keyword+"%' OR fullDesc LIKE '%"+keyword+"%'");
				}
				from_db=true;
			}
			return null;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}
	}
	
	// Quotes a value as an SQL string literal
	private static String quoteLiteral(String value)
	{
		// Doubles each single quote and wraps the result; for example O'Neil becomes 'O''Neil'.
		return "'"+value.replace("'", "''")+"'";
	}
	
	// Method to fetch Data from Server
	private JSONArray getKnowledgeOfCategory(int page_no)
	{
		// Returns null when cat_id is blank, the body is empty or the text "null", the status is
		// not 200, or parsing fails. data_available is only set to true here, never cleared.
		JSONArray jarray=null;
		if(!cat_id.trim().equals(""))
		{
			String result;
			if(search_keyword.equals(""))
			{
				result=HttpUtils.doGet(KNOWLEDGE_API+cat_id+"&page="+page_no);
			}
			else
			{
				result=HttpUtils.doGet(KNOWLEDGE_API+cat_id+"&page="+page_no+"&search="+Uri.encode(search_keyword));
			}
			try
			{				
				if(result.trim() != null && result.trim().length() != 0 && !result.trim().equalsIgnoreCase("null") && HttpUtils.getResponseCode() == 200)
				{
					jarray=new JSONArray(result);
					data_available=true;
				}
			} 
			catch (JSONException e)
			{
				ATXLog.addError(e.toString());
			}
			catch(Exception e)
			{
				ATXLog.addError(e.toString());
			}
		}
		return jarray;
	}
	
	// Method for setting Adapter for List
	private void setListAdapter()
	{
		// A null or empty result still gets an adapter over an empty array, so the list is
		// cleared.
		if(jarray != null && jarray.length() > 0)
		{
			adapter=new NewsListAdapter(this, jarray);
		}
		else
		{
			JSONArray j=new JSONArray();
			adapter=new NewsListAdapter(this, j);
		}
		
		// A count that is a multiple of 10 is taken to mean more pages exist. For example, 20
		// items add a footer, while 23 mark loading as complete. The footer of the last build goes
		// first.
		removeFooter();
		// Cached results never get a footer, because from_db is then true.
		if((jarray != null) && (jarray.length()%10 == 0) && (jarray.length() != 0) && !from_db)
		{
			// More News(s) are available
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			footerView = inflater.inflate(R.layout.footer, null, false);
			footerView.setOnClickListener(null);
			footerView.setOnLongClickListener(null);
			footerView.setLongClickable(false);
			((ListView)findViewById(R.id.news_list)).addFooterView(footerView);
			footer_availble=true;
			loading_complete=false;
		}
		else
		{
			loading_complete=true;
			// No More News(s) are available
		}
		
		((ListView)findViewById(R.id.news_list)).setAdapter(adapter);
		((ListView)findViewById(R.id.news_list)).setOnItemClickListener(this);
		((ListView)findViewById(R.id.news_list)).setOnScrollListener(this);
		
		BitmapDrawable bp = (BitmapDrawable)getResources().getDrawable(R.drawable.sep);
		bp.setTileModeX(Shader.TileMode.REPEAT);
		((ListView)findViewById(R.id.news_list)).setDivider(bp);
		
		adapter.notifyDataSetChanged();
		// Each rebuild, the first and each appended page alike, advances the page number; after
		// pages 1 and 2 it is 3.
		last_page_loaded++;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// cancel(false) lets a running doInBackground finish but keeps onPostExecute from running,
		// so no list is built after the screen is gone.
		if(get_knowledge != null && !get_knowledge.isCancelled())
			get_knowledge.cancel(false);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// The last row is visible when the first visible index plus the visible count reaches the
		// total, and the total counts the footer too.
		int lastInScreen = firstVisibleItem + visibleItemCount; 	

		if((lastInScreen == totalItemCount) && !(loadingMore))
		{
			if((last_page_loaded != 0) && !loading_complete)
			{
				// Loading more needs a non-empty count divisible by 5 and a successful last fetch.
				// For example, 20 rows start page 2, while 23 remove the footer and end paging.
				if((jarray.length()%5 == 0) && (jarray.length() != 0) && data_available)
				{
					try
					{
						loadingMore = true;
						// The load runs on a new thread in the default group, off the UI thread,
						// because getKnowledgeOfCategory makes a blocking network call.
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
					loading_complete=true;
				}
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}


	/**
	 * Runs off the UI thread. It caches only the new rows of an unsearched list, then appends
	 * them to jarray and rebuilds the list on the UI thread. loadingMore blocks further scroll
	 * triggers until returnResource clears it.
	 */
	private Runnable loadMoreListItems = new Runnable()
	{
		@Override
		public synchronized void run()
		{
			// Cleared first, so only a successful parse of this page lets returnResource append
			// it.
			data_available=false;
			jarray_local=getKnowledgeOfCategory(last_page_loaded);
			// Cached rows are added without deleting, so the cache grows with each page of the
			// current category.
			if(jarray_local != null && jarray_local.length() > 0 && search_keyword.equals(""))
			{
				//Store News in DB
				DBHelper dbh=new DBHelper(AppLocalStorage.getAppContext(), TABLE_NAME, jarray_local);
				dbh.addRecord();
			}
			runOnUiThread(returnResource); 
		}
	};
		
	private void removeFooter()
	{
		// footer_availble is cleared here, so each added footer is removed at most once; the
		// notify refreshes the rows.
		if(footer_availble && footerView != null)
		{
			((ListView)findViewById(R.id.news_list)).removeFooterView(footerView);
			if(adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
			footer_availble=false;
		}
	}
	
	private Runnable returnResource = new Runnable()
	{
		@Override
		public synchronized void run()
		{
			if(!data_available)
			{
				//No More Data Available
				removeFooter();
				loading_complete=true;
			}
			else
			{
				// Appends in order, so list positions keep matching indices in jarray, which
				// onItemClick depends on.
				for(int i=0;i<jarray_local.length();i++)
				{
					jarray.put(jarray_local.opt(i));
				}
				setListAdapter();
			}
			
			// Cleared in both branches, so scrolling can trigger the next page again.
			loadingMore = false;
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		//Setup Refresh Button
		getMenuInflater().inflate(R.menu.refresh, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Any menu item reloads page 1, with the current search keyword still applied.
		last_page_loaded=1;
		get_knowledge=new GetKnowledge();
		get_knowledge.execute();
		return super.onOptionsItemSelected(item);
	}
}
