/*
 * A pager adapter whose page count and tab titles come from a list of string maps. Every page
 * inflates a list layout and hands it to MainPage along with the single shared JSON object and the
 * page position. The list therefore decides how many pages exist, while the JSON object supplies
 * their content.
 */
package com.velvatix.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.evsabex.radiotv.R;
import com.astuetz.viewpagertabs.ViewPagerTabProvider;
import com.velvatix.views.MainPage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MainPageFlipperAdapter extends PagerAdapter implements ViewPagerTabProvider{
	private static LayoutInflater inflater = null;
	ArrayList<HashMap<String, String>> list ;
	JSONObject jsonobject;
	protected transient Activity act;
	
	public MainPageFlipperAdapter(Activity act, ArrayList<HashMap<String, String>> list, JSONObject jobj) {
		this.act = act;
		this.list = list;
		this.jsonobject = jobj;
		// The static inflater is replaced on each construction.
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	@Override
	public int getCount() {
		return list.size();
	}
	
	public void changeData(){
	
	}

	@Override
	public Object instantiateItem(View container, int position) {
		  View view = inflater.inflate(R.layout.listview, null);
		  if(view!=null){
			  MainPage mp = new MainPage();
			  // Every page receives the same JSON object; only the position tells MainPage which
			  // content to show.
			  mp.setView(jsonobject, position, view);
		  }
		  ((ViewPager) container).addView(view, 0);
		  // The returned view is the page key compared by identity in isViewFromObject.
		  return view;
	}

	@Override
	  public void destroyItem(View container, int position, Object view) {
	  ((ViewPager) container).removeView((View) view);
	 }
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void finishUpdate(View arg0) {}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {}

	@Override
	public Parcelable saveState() {
		// No adapter state is saved.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {}


	@Override
	public String getTitle(int position) {
		String title="";
		int len = list.size();
		// Returns "" for a position outside the list or a map without a "title" key.
		if(position >= 0 && position < len){
		HashMap<String, String> map = list.get(position);
			if(map.containsKey("title"))
				title = map.get("title");
		}
		return title;
	}
}
