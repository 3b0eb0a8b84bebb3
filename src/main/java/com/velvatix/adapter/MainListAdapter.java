/*
 * Shows one text row per JSON object, rendered from HTML. The label prefers catName and falls back
 * to title. Each row is tagged with its JSONObject so click handlers can reach the item data.
 */
package com.velvatix.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsabex.radiotv.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainListAdapter extends BaseAdapter {
	private static LayoutInflater inflater = null;
	JSONArray jarray;
	
	public MainListAdapter(Activity act, JSONArray jarray) {
		this.jarray = jarray;
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return jarray.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the object; the object is available through the row's tag.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		// Reuses the recycled row and inflates only when none is given.
		if(convertView==null)
			vi = inflater.inflate(R.layout.main_list_inf, null);
		try{
			JSONObject jb = jarray.getJSONObject(position);
			TextView txt = (TextView) vi.findViewById(R.id.text);
			txt.setText(Html.fromHtml(getValueFromJObj(jb)));
			vi.setTag(jb);
		}catch( JSONException e){
			// On a recycled row the old text and tag remain if the item cannot be read.
			e.printStackTrace();
		}
		return vi;
	}
	
	/**
	 * Returns catName when present, otherwise title, otherwise "". Unlike the live adapter, values
	 * are not trimmed.
	 */
	private String getValueFromJObj(JSONObject jb)throws JSONException{
		String returnstring = "";
		if(!jb.isNull("catName"))
			returnstring = jb.getString("catName");
		else if(!jb.isNull("title"))
			returnstring = jb.getString("title");
		return returnstring;
	}
}
