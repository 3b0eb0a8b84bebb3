/*
 * Supplies list rows for schedule entries held in a JSON array, each showing the HTML title, start
 * and end times and a small picture from ImageLoader. Rows are reused through convertView, and
 * each row's tag holds its JSON object.
 */
package com.velvatix.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsabex.radiotv.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleListAdapter extends BaseAdapter {
	JSONArray jarray;
	Activity act;
	/**
	 * Static and shared by all instances; each constructor replaces it.
	 */
	private static LayoutInflater inflater = null;
	ImageLoader image_loader;
	public ScheduleListAdapter(Activity act, JSONArray jarray) {
		
		this.jarray = jarray;
		this.act = act;
		inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		image_loader = new ImageLoader(act.getApplicationContext());
		
	}

	@Override
	public int getCount() {
		
		return jarray.length();
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the position, not the entry; the entry is kept in the row's tag.
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View vi = null;
		
		// A recycled row is reused as is; its title and time texts are overwritten below.
		if (convertView == null) vi = inflater.inflate(R.layout.schedule_list_inf, null);
		else vi = convertView;
		
		try{
		
			JSONObject jb = jarray.getJSONObject(position);
	
			((TextView)vi.findViewById(R.id.news_text)).setText(Html.fromHtml(getValueFromJObj(jb, "title")));
			((TextView)vi.findViewById(R.id.start_time)).setText(getValueFromJObj(jb, "time_start"));
			((TextView)vi.findViewById(R.id.end_time)).setText(getValueFromJObj(jb, "time_end"));
		
			ImageView news_img = (ImageView)vi.findViewById(R.id.news_img);
			String news_image = getValueFromJObj(jb, "smallPic");
			// Clears any image left from a recycled row before the loader fills in this row's
			// picture, also when this row has none.
			news_img.setImageBitmap(null);
			news_img.setTag(news_image);
			// Loading is skipped for an empty value or one without "http", leaving the cleared
			// image.
			if(!news_image.equals(null) && !news_image.equals("")){
				if (news_image.contains("http")){
					image_loader.DisplayImage(news_image, act, news_img);
				}
			}
		
			// Callers can read the row's JSON object back from the view tag.
			vi.setTag(jb);
		}catch(JSONException e){
			
			e.printStackTrace();
		}
		
		return vi;
	}
	
	/**
	 * Gives "" for a missing or JSON-null key; unlike the pager adapters' helper, the value is not
	 * trimmed.
	 */
	private String getValueFromJObj(JSONObject jb, String key) throws JSONException
	{
		String returnstring="";
		if(!jb.isNull(key))
			returnstring = jb.getString(key);
			
		return returnstring;
	}
}
