/*
 * Builds one ViewPager page per schedule entry in a JSON array, showing the HTML title, a summary
 * with start and end times, the short description, a small picture and a favourite checkbox.
 * Favourites are looked up, added and deleted in the schedule_favorite table through DBHelper,
 * matched on sId. Tab titles come from each entry's title.
 */
package com.velvatix.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsabex.radiotv.R;
import com.astuetz.viewpagertabs.ViewPagerTabProvider;
import com.velvatix.app.ATXLog;
import com.velvatix.app.AppLocalStorage;
import com.velvatix.db.DBHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchedulePageFlipperAdapter extends PagerAdapter implements ViewPagerTabProvider {

	protected transient Activity act;
	/**
	 * Static and shared by all instances; each constructor replaces it.
	 */
	private static LayoutInflater inflater = null;
	JSONArray jarray;
	private final String TABLE_NAME = "schedule_favorite";
	ResizeImageLoader image_loader;
	
	public SchedulePageFlipperAdapter(Activity act,JSONArray jarray){
		
		this.act = act;
		this.jarray = jarray;
		inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		image_loader = new ResizeImageLoader(AppLocalStorage.getAppContext());
	}
	
	@Override
	public int getCount(){
		
		return jarray.length();
	}
	
	public void changeData(){
		
	}
	
	@Override
	public Object instantiateItem(View container, int position) {
		// A new layout is inflated for every position; pages are not recycled.
		View vi = inflater.inflate(R.layout.schedule_detail_inf, null);
		try{
			
			JSONObject jb = jarray.getJSONObject(position);
			// If the entry cannot be read, the empty layout is still added and returned, so the
			// pager gets a page for every position.
			vi = setView(vi,jb);
		}catch(JSONException e){
			ATXLog.addError(e.toString());
		}catch(Exception e){
			ATXLog.addError(e.toString());
		}
		
	    ((ViewPager) container).addView(vi, 0);
	    return vi;
	}
	
	private View setView(View vi,JSONObject jb) {
		StringBuilder sb = new StringBuilder();
		try{
			
			
			((TextView)vi.findViewById(R.id.category_txt)).setText(Html.fromHtml(getValueFromJObj(jb, "title")));
			// Summary text: title "News" with times "10:00" and "11:00" gives "News\n\nStart time
			// : 10:00\nEnd time : 11:00\n", and the String concatenation drops any HTML styling.
			sb.append(Html.fromHtml(getValueFromJObj(jb, "title"))+"\n\n");
			sb.append("Start time : "+getValueFromJObj(jb, "time_start")+"\n");
			sb.append("End time : "+getValueFromJObj(jb, "time_end")+"\n");
			((TextView)vi.findViewById(R.id.title_list)).setText(sb.toString());
			
			sb.delete(0, sb.length());
			sb.append(Html.fromHtml(getValueFromJObj(jb, "shortDesc")));
			((TextView)vi.findViewById(R.id.desc_list)).setText(sb.toString());
			
			//setting image
			String img_path = getValueFromJObj(jb, "smallPic");
			// Loaded only for a non-blank smallPic containing "http"; the image is cleared and
			// tagged with the URL first.
			if (img_path != null && !img_path.trim().equals("") && img_path.contains("http")){
					ImageView img = (ImageView)vi.findViewById(R.id.prog_image);
					img.setImageBitmap(null);
					img.setTag(img_path);
					image_loader.DisplayImage(img_path, act, img);
			}
			
			//setting favorite
			String n_id = getValueFromJObj(jb, "sId");
			DBHelper dbh = new DBHelper(AppLocalStorage.getAppContext(), TABLE_NAME, jarray);
			// sId is quoted with sqlEscapeString for the where clause, and any returned row checks
			// the box; this happens before the listener is attached, so no write is triggered.
			JSONArray jrr = dbh.getRecord("sId = "+DatabaseUtils.sqlEscapeString(n_id));
			if (jrr != null && jrr.length() > 0){
				((CheckBox)vi.findViewById(R.id.favorite)).setChecked(true);
			}
			
			// One-element array so DBHelper adds only this entry.
			final JSONArray array = new JSONArray();
			array.put(jb);
			
			((CheckBox)vi.findViewById(R.id.favorite)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					if (isChecked){
						DBHelper dbh = new DBHelper(AppLocalStorage.getAppContext(), TABLE_NAME,
								array);
                        dbh.createTable();
							// The guard checks the adapter's full array, not the one-element
							// array.
							if (jarray != null && jarray.length() > 0) {
							dbh.addRecord();
                            }
							} else {
                         // Unchecking deletes rows matching this entry's escaped sId.
                         DBHelper dbh = new DBHelper(AppLocalStorage.getAppContext(), TABLE_NAME,
                         array);
                         try {
                         dbh.deleteCategory("sId = " + DatabaseUtils.sqlEscapeString(getValueFromJObj(jb, "sId")));
                         } catch (JSONException e) {
                         ATXLog.addError(e.toString());
                         }
							}
				}
			});
				
			
		}catch(JSONException e){
			ATXLog.addError(e.toString());
		}catch(Throwable t){
			// any other failure is logged and the page is still shown
			ATXLog.addError(t.toString());
		}
		return vi;
	}

	@Override
    public void destroyItem(View container, int position, Object view) {
        ((ViewPager) container).removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own views, so identity is the match.
        return view == object;
    }
    
    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // No state is saved and restoreState ignores its input, so pages come back from jarray.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

	@Override
	public String getTitle(int position) {
		
		String title = "";
		try{
			
			JSONObject jb = jarray.getJSONObject(position);
			title = getValueFromJObj(jb,"title");
		}catch(JSONException e){
			ATXLog.addError(e.toString());
			e.printStackTrace();
		}catch(Exception e){
			ATXLog.addError(e.toString());
		}catch(Throwable t){
			// errors are ignored and the empty title is returned
		}
		return title;
	}
    
	/**
	 * Gives "" for a missing or JSON-null key, otherwise the trimmed value.
	 */
	private String getValueFromJObj(JSONObject jb, String key) throws JSONException
	{
		String returnstring="";
		if(!jb.isNull(key))
			returnstring = jb.getString(key).trim();
		return returnstring;
	}
}
