/*
 * Shows a paged list of videos for one category, fetched from a JSON web API and cached in a local
 * table so the list can still be shown and searched offline. onCreate, a changed search and the
 * refresh menu each reset the page counter to 1 and start a GetVideo task. Its background step
 * fills jarray from the network (refreshing the cache when not searching) or from the cache, and
 * its UI step rebuilds the list through setListAdapter. Later pages are requested by onScroll when
 * the last row is visible: loadMoreListItems fetches on a plain thread and hands off to
 * returnResource on the UI thread, which appends rows to jarray. The flags loadingMore,
 * loading_complete, data_available and footer_availble, together with last_page_loaded, gate these
 * steps, and several are static, so every instance of the activity shares them.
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
import android.view.MenuInflater;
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

public class VideoListActivity extends Activity implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {
    /**
     * Base request URL. The category id is appended directly, followed by &page= and, when
     * searching, an encoded &search= parameter.
     */
    private final String VIDEO_API = "http://media.example/m/api/atx_api.php?task=getHistoryVideo&cat_id=";
    /**
     * True while the loading footer is attached to the list; removeFooter checks it so the footer
     * is removed only once.
     */
    private static boolean footer_availble;
    String cat_id = "";

    /**
     * Set when no further page should be requested; onScroll starts no fetch while it is true.
     */
    private static boolean loading_complete;
    NewsListAdapter adapter;
    /**
     * Rows currently shown. GetVideo assigns it (null after a failed network fetch), and
     * returnResource appends later pages to it.
     */
    JSONArray jarray = new JSONArray();
    /**
     * Page fetched by loadMoreListItems on its own thread and read by returnResource on the UI
     * thread.
     */
    JSONArray jarray_local;
    View footerView;
    /**
     * Stops a second load-more thread from starting while one is running; returnResource clears
     * it.
     */
    boolean loadingMore = false;
    /**
     * True when jarray came from the cache. It suppresses the load-more footer, because cached
     * results are read all at once rather than by page.
     */
    boolean from_db = false;
    /**
     * Next page number to request. It is reset to 1 before a fresh fetch, then incremented by
     * setListAdapter and by each appended page, so after the first page it is 2.
     */
    private static int last_page_loaded;
    private String search_keyword = "";
    GetVideo get_video;
    /**
     * Set by getVideoOfCategory only when a response parses as JSON; loadMoreListItems clears it
     * before fetching so returnResource can tell whether that page arrived.
     */
    boolean data_available;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_list);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        // Unless TabFinder reports a tablet, the screen is locked to portrait.
        if (!TabFinder.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // These flags are static, so they are reset here in case an earlier instance left them
        // set.
        footer_availble = false;
        loading_complete = false;

        Bundle incoming = this.getIntent().getExtras();
        if (incoming != null) {
            cat_id = incoming.getString("cat_id").trim();

            ((TextView) findViewById(R.id.category_txt)).setText(incoming.getString("video_cat").trim());
        }

        // Records the starting search text so actionSearch can tell whether a later search changed
        // it; an empty keyword means plain category browsing.
        search_keyword = ((EditText) findViewById(R.id.search_box)).getText().toString().trim();

        // doInBackground always asks for page 1; setListAdapter then moves this counter to 2 for
        // paging.
        last_page_loaded = 1;
        get_video = new GetVideo();
        get_video.execute();

        ((ImageView) findViewById(R.id.search_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before the search runs.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.search_box))
                        .getWindowToken(), 0);
                actionSearch();
            }
        });

        ((EditText) findViewById(R.id.search_box))
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            // toggleSoftInput flips keyboard visibility as the search starts.
                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            actionSearch();

                            // Returning true consumes the search action; other editor actions fall
                            // through to default handling.
                            return true;
                        }
                        return false;
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Passes the whole current list as JSON text plus the tapped position, so the detail
            // screen receives every loaded item and the index of the tapped one.
            Intent history_detail = new Intent(HomeActivity.act, HistoryDetailActivity.class);
            Bundle bund = new Bundle();
            bund.putString("json", jarray.toString());
            bund.putInt("selected", position);
            history_detail.putExtras(bund);
            HomeActivity.act.startActivity(history_detail);
        } catch (Exception e) {
            ATXLog.addError(e.toString());
        }
    }

    /**
     * Starts a fresh first-page fetch only when the trimmed search text differs from the previous
     * one. For example, going from "" to "news" fetches, but searching "news" again does nothing.
     */
    private void actionSearch() {
        String get_cpy = search_keyword;
        search_keyword = ((EditText) findViewById(R.id.search_box)).getText().toString().trim();
        if (!get_cpy.equals(search_keyword)) {
            last_page_loaded = 1;
            get_video = new GetVideo();
            get_video.execute();
        }
    }

    /**
     * Loads the first page, from the network when available and otherwise from the cache table,
     * then rebuilds the list on the UI thread. Each run assigns jarray rather than appending to
     * it.
     */
    public class GetVideo extends AsyncTask<Void, Void, Void> {
        GetVideo() {
        }

        @Override
        public void onPreExecute() {
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(Void unused) {
            setListAdapter();
            // setListAdapter runs first, so an empty result still installs an empty adapter and
            // clears the old rows before the message appears.
            if (jarray == null || jarray.length() == 0) {
                Tost.tost("No Video available.");
            }

            findViewById(R.id.loading).setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (Network.isNetworkAvailable()) {
                jarray = getVideoOfCategory(1);
                // Only unfiltered category pages are written to the cache; search results are
                // shown but not stored.
                if (search_keyword.equals("")) {
                    DBHelper dbh = new DBHelper(AppLocalStorage.getAppContext(),
                            "history_video_list", jarray);
                    dbh.createTable();
                    // a failed fetch keeps the category's cached videos
                    if (jarray != null) {
                        // Clears the category's old rows before storing the fresh page. An empty
                        // but valid array still clears them and adds nothing.
                        dbh.deleteCategory("catId = " + quoteSql(cat_id));
                    }

                    if (jarray != null && jarray.length() > 0) {
                        dbh.addRecord();
                    }
                }
                // Network results are paged, so setListAdapter may offer the footer.
                from_db = false;

            } else {
                DBHelper dbh = new DBHelper(AppLocalStorage.getAppContext(),
                        "history_video_list", jarray);
                if (search_keyword.equals("")) {
                    // Offline, the whole cached set for the category is read at once, and from_db
                    // then prevents paging.
                    jarray = dbh.getRecord("catId = " + quoteSql(cat_id));
                } else {
                    // quote-escape the keyword for the SQL LIKE clauses
                    String keyword = search_keyword.replace("'", "''");
                    // An offline search matches the keyword in the title or either description
                    // across every cached row, not only this category's.
                    jarray = dbh.getRecord("title LIKE '%" + keyword
                            + "%' OR shortDesc LIKE '%" + keyword + "%' OR fullDesc LIKE '%"
                            + keyword + "%'");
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

    /**
     * Wraps a value as an SQL string literal and doubles any single quote; for example O'Neil
     * becomes 'O''Neil'.
     */
    private static String quoteSql(String value) {
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * Requests one page from the API and returns it parsed. It returns null when the body is empty
     * or the text "null", the status is not 200, or parsing fails, and errors are logged rather
     * than thrown. data_available is only ever set true here, never cleared.
     */
    private JSONArray getVideoOfCategory(int page_no) {
        JSONArray jarray = null;
        String result;

        if (search_keyword.equals("")) {
            result = HttpUtils.doGet(VIDEO_API + cat_id + "&page=" + page_no);
        } else {
            result = HttpUtils.doGet(
                    VIDEO_API + cat_id + "&page=" + page_no + "&search=" + Uri.encode(search_keyword));
        }
        try {
            // A null result from doGet would raise a NullPointerException, which is caught below
            // and leaves jarray null.
            if (result.trim() != null && result.trim().length() != 0 && !result.trim()
                    .equalsIgnoreCase("null")
                    && HttpUtils.getResponseCode() == 200) {
                jarray = new JSONArray(result);
                data_available = true;
            }
        } catch (JSONException e) {
            ATXLog.addError(e.toString());
        } catch (Exception e) {
            ATXLog.addError(e.toString());
        }
        return jarray;
    }

    /**
     * Builds a new adapter over jarray (or over an empty array when jarray is null or empty),
     * decides whether paging is possible, and attaches the adapter and listeners to the list view.
     */
    private void setListAdapter() {
        if (jarray != null && jarray.length() > 0) {
            adapter = new NewsListAdapter(VideoListActivity.this, jarray);
        } else {
            JSONArray j = new JSONArray();
            adapter = new NewsListAdapter(VideoListActivity.this, j);
        }

        // Any old footer is removed first, so at most one footer is attached.
        removeFooter();
        // The footer appears only when the row count is a non-zero multiple of 5 and the rows came
        // from the network. For example, 10 rows shows it, while 7 rows or any cached result marks
        // loading as complete.
        if (jarray != null && jarray.length() % 5 == 0 && jarray.length() != 0 && !from_db) {
            LayoutInflater inflater = (LayoutInflater) VideoListActivity.this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footerView = inflater.inflate(R.layout.footer, null, false);
            footerView.setOnClickListener(null);
            footerView.setOnLongClickListener(null);
            footerView.setLongClickable(false);
            ((ListView) findViewById(R.id.news_list)).addFooterView(footerView);
            footer_availble = true;
            loading_complete = false;
        } else {
            loading_complete = true;
        }
        ((ListView) findViewById(R.id.news_list)).setAdapter(adapter);
        ((ListView) findViewById(R.id.news_list)).setOnItemClickListener(this);
        ((ListView) findViewById(R.id.news_list)).setOnScrollListener(this);

        // The divider drawable is tiled horizontally so it repeats across the row width.
        BitmapDrawable bp = (BitmapDrawable) getResources().getDrawable(R.drawable.sep);
        bp.setTileModeX(Shader.TileMode.REPEAT);
        ((ListView) findViewById(R.id.news_list)).setDivider(bp);

        adapter.notifyDataSetChanged();
        // Moves past the page just shown, so after a fresh load the next onScroll fetch asks for
        // page 2.
        last_page_loaded++;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(false) lets a running doInBackground finish but makes AsyncTask skip
        // onPostExecute.
        if (get_video != null && !get_video.isCancelled()) {
            get_video.cancel(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Equals totalItemCount, which counts the footer, when the final item is on screen; for
        // example, 6 + 4 visible = 10 of 10 items.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        if ((lastInScreen == totalItemCount) && !loadingMore && last_page_loaded != 0
                && !loading_complete) {
            // Another page is fetched only if the rows so far fill whole pages of 5 and the last
            // fetch succeeded; otherwise the list is treated as complete. With 12 rows, 12 % 5 =
            // 2, so loading stops.
            if (jarray.length() % 5 == 0 && jarray.length() != 0 && data_available) {
                try {
                    loadingMore = true;
                    // loadingMore is set before the thread starts, so scroll events arriving
                    // meanwhile do not start another fetch.
                    Thread thread = new Thread(null, loadMoreListItems);
                    thread.start();
                } catch (Exception e) {
                    ATXLog.addError(e.toString());
                }
            } else {
                removeFooter();
                loading_complete = true;
            }
        } else {
            // Any scroll that leaves the last row off screen also removes the footer.
            removeFooter();
        }
    }

    /**
     * Runs off the UI thread. It fetches page last_page_loaded into jarray_local, caches it when
     * not searching, then posts returnResource to apply it on the UI thread.
     */
    private Runnable loadMoreListItems = new Runnable() {
        @Override
        public synchronized void run() {
            // Cleared first, so a failed fetch leaves it false and returnResource treats that as
            // the end of the list.
            data_available = false;
            jarray_local = getVideoOfCategory(last_page_loaded);
            DBHelper dbh = new DBHelper(AppLocalStorage.getAppContext(),
                                        "history_video_list", jarray_local);
            if (search_keyword.equals("")) {
                dbh.addRecord();
            }

            runOnUiThread(returnResource);
        }
    };
    /**
     * Applies a loaded page on the UI thread. On failure it ends paging and drops the footer; on
     * success it appends each object to jarray and advances the page counter. Any row that is not
     * a JSON object is logged and skipped.
     */
    private Runnable returnResource = new Runnable() {
        @Override
        public synchronized void run() {
            if (!data_available) {
                removeFooter();
                loading_complete = true;
                loadingMore = false;
                Tost.tost("load completed2");
            } else {
                for (int i = 0; i < jarray_local.length(); i++) {
                    try {
                        JSONObject j = jarray_local.getJSONObject(i);
                        jarray.put(j);
                    } catch (JSONException e) {
                        ATXLog.addError(e.toString());
                    } catch (Exception e) {
                        ATXLog.addError(e.toString());
                    } 
                }
                loading_complete = false;
                loadingMore = false;
                last_page_loaded++;
            }

            // Refreshes the list in both cases, so appended rows or the footer's removal become
            // visible.
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Detaches the footer if it is attached. Thanks to footer_availble, repeated calls do nothing
     * more, and failures are logged.
     */
    private void removeFooter() {
        try {
            if (footer_availble && footerView != null) {
                ((ListView) findViewById(R.id.news_list)).removeFooterView(footerView);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                footer_availble = false;
            }
        } catch (Exception e) {
            ATXLog.addError(e.toString());
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every menu selection reloads page 1 using the current search keyword.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        last_page_loaded = 1;
        get_video = new GetVideo();
        get_video.execute();
        return super.onOptionsItemSelected(item);
    }
}
