/*
 * Shows news rows with an HTML title, the publish date and a thumbnail loaded by ImageLoader from
 * smallPic. Each row is tagged with its JSONObject so click handlers can read the full item.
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

public class NewsListAdapter extends BaseAdapter {
	private static LayoutInflater inflater = null;
	JSONArray jarray;
	Activity act;
	/**
	 * Created once per adapter with the application context and used by every row.
	 */
	ImageLoader image_loader;
	
	public NewsListAdapter(Activity act, JSONArray jarray) {
		this.jarray = jarray;
		this.act = act;
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		image_loader = new ImageLoader(act.getApplicationContext());
	}

	@Override
	public int getCount() {
		return jarray.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position; the item itself is the row's tag.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		// On a recycled row, title, date, tag and picture are always reset. A picture is loaded
		// only when the item has an "http" smallPic.
		if(convertView==null)
			vi = inflater.inflate(R.layout.news_list_inf, null);
		try{
			JSONObject jb = jarray.getJSONObject(position);
			TextView txt = (TextView) vi.findViewById(R.id.news_text);
			txt.setText(Html.fromHtml(getValueFromJObj(jb,"title")));
			
			txt = (TextView) vi.findViewById(R.id.time);
			txt.setText(getValueFromJObj(jb,"date_publish"));
			
			ImageView news_img = (ImageView) vi.findViewById(R.id.news_img);
			
			String news_image = getValueFromJObj(jb, "smallPic");
			news_img.setImageBitmap(null);
			// The image view's tag records the URL requested for this row, even when no load
			// starts.
			news_img.setTag(news_image);
			if (!( news_image.equals(null) || news_image.equals("") ) && news_image.contains("http")){
				image_loader.DisplayImage(news_image, act, news_img);
			}			
			vi.setTag(jb);
		}catch( JSONException e){
			// If the item cannot be read, a recycled row keeps its previous content.
			e.printStackTrace();
		}
		return vi;
	}
	
	/**
	 * Returns the raw value, or "" when the key is absent or JSON null.
	 */
	private String getValueFromJObj(JSONObject jb,String key)throws JSONException{
		String returnstring = "";
		if(!jb.isNull(key))
			returnstring = jb.getString(key);
		return returnstring;
	}
}
