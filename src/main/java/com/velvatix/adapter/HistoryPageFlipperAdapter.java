/*
 * Shows a JSON array of history items as swipeable pages in a ViewPager, with tab titles taken
 * from each item's "title" field. instantiateItem inflates one detail layout per position and
 * passes it to setView. setView fills in the text, the image, the favorite checkbox, the video
 * links and the author footer. Favorite state is read from and written to the local
 * "video_favorite" table through DBHelper, matched on the item's "vId". Field reads go through
 * getValueFromJObj, and errors are logged through ATXLog instead of being thrown.
 */
package com.velvatix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsabex.radiotv.HistoryDetailActivity;
import com.evsabex.radiotv.R;
import com.astuetz.viewpagertabs.ViewPagerTabProvider;
import com.velvatix.app.ATXLog;
import com.velvatix.app.AppLocalStorage;
import com.velvatix.db.DBHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryPageFlipperAdapter extends PagerAdapter implements ViewPagerTabProvider {
	/**
	 * Passed to ImageLoader.DisplayImage when a page's image is loaded.
	 */
	protected transient Activity act;
	public static View page_view;
	JSONArray jarray;
	/**
	 * Static, so every new adapter replaces the inflater shared by all instances.
	 */
	private static LayoutInflater inflater = null;
	ImageLoader image_loader;
	private final String TABLE_NAME = "video_favorite";
	/**
	 * The inflater comes from the given activity, while the image loader is built on the
	 * application context.
	 */
	public HistoryPageFlipperAdapter(Activity act, JSONArray jarray) {

		this.act = act;
		this.jarray = jarray;

		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
		image_loader = new ImageLoader(AppLocalStorage.getAppContext());
	}



	@Override
	public int getCount() {
		// One page per array element, so jarray must not be null.
		return jarray.length();

	}
	

	
	public void changeData() {

	}

	@Override
	public Object instantiateItem(View container, int position) {
		// Inflated with no parent and added to the pager at index 0 below.
		View vi = inflater.inflate(R.layout.history_detail_inf, null);

		// If filling fails, the partly filled view is still added and returned, so the pager gets
		// a page for every position.
		try {
			JSONObject jb = jarray.getJSONObject(position);

			vi = setView(vi, jb);
		} catch (JSONException e) {
			ATXLog.addError(e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			ATXLog.addError(e.toString());
		}
		((ViewPager) container).addView(vi, 0);
		return vi;
	}
	
	/**
	 * A JSONException at any step skips the remaining steps, and those sections keep their layout
	 * defaults.
	 */
	private View setView(View vi, final JSONObject jb){
		StringBuilder sb = new StringBuilder();
		try {
			((TextView) vi.findViewById(R.id.category_txt)).setText(Html
					.fromHtml(getValueFromJObj(jb, "title")));
			// For example, title "A" and shortDesc "B" give "A\n\nB\n" in title_list.
			sb.append(Html.fromHtml(getValueFromJObj(jb, "title")) + "\n\n");
			sb.append(Html.fromHtml(getValueFromJObj(jb, "shortDesc")) + "\n");
			((TextView) vi.findViewById(R.id.title_list)).setText(sb.toString());
			// The builder is emptied so it can be reused for the full description.
			sb.delete(0, sb.length());
			// Now is the full desc
			sb.append(Html.fromHtml(getValueFromJObj(jb, "fullDesc")));
			((TextView) vi.findViewById(R.id.desc_list))
					.setText(sb.toString());

			// Now is the image
			String img_path = getValueFromJObj(jb, "bigPic");

			// The image is loaded only when the path contains "http". The image view is cleared
			// and tagged with the path before the loader is called.
			if (img_path != null && !img_path.trim().equals("")
					&& img_path.contains("http")) {
				ImageView img = (ImageView) vi.findViewById(R.id.prog_image);
				
				img.setImageBitmap(null);
				img.setTag(img_path);
				image_loader.DisplayImage(img_path, act, img);
			}
			
			// The "vId" value is escaped before it goes into the where clause. Any matching row
			// marks the item as a favorite.
			String n_id = getValueFromJObj(jb, "vId");
			DBHelper dbh = new DBHelper(AppLocalStorage.getAppContext(), TABLE_NAME, jarray);
			JSONArray jrr = dbh.getRecord("vId = "+DatabaseUtils.sqlEscapeString(n_id));
			
			// The box is checked before the listener is attached, so this initial state does not
			// write to the database.
			if(jrr != null && jrr.length() > 0) {
				((CheckBox) vi.findViewById(R.id.favorite)).setChecked(true);
			}
			
			// A one-element array holding only this item, so the DBHelper writes just this record.
			final JSONArray array = new JSONArray();
			array.put(jb);
			((CheckBox) vi.findViewById(R.id.favorite)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Checking the box creates the table if needed and adds the record. Unchecking
					// it deletes the rows whose vId matches this item.
					if(isChecked){
						DBHelper dbh = new DBHelper(AppLocalStorage.getAppContext(), TABLE_NAME, array);
						dbh.createTable();
						if(jarray != null && jarray.length() > 0) {
							dbh.addRecord();
						}
					} else {
						DBHelper dbh = new DBHelper(AppLocalStorage.getAppContext(), TABLE_NAME, array);
						try {
							dbh.deleteCategory("vId = "+DatabaseUtils.sqlEscapeString(getValueFromJObj(jb, "vId")));
						} catch (JSONException e) {
							ATXLog.addError(e.toString());
						}
					}
				}
			});
			

			// The video frame and its click handlers are set up only when viewStatus is "1" and
			// the item has a "video" key. Otherwise the frame keeps the visibility set in the
			// layout.
			String live_type = getValueFromJObj(jb, "viewStatus").trim();
			/**
			 * 1 - video
			 */
			if (live_type.equals("1")) {
				if (jb.has("video")) {
					if (live_type.trim().equals("1")) {
						((FrameLayout) vi.findViewById(R.id.video))
								.setVisibility(View.VISIBLE);
						
						
						((FrameLayout) vi.findViewById(R.id.video)).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								try {
									// Each of the three handlers reads the URL when clicked, using
									// "" if the key is missing. The view intent is started through
									// the static HistoryDetailActivity.act, and any failure is
									// logged.
									String video_link = "";
									if(jb.has("video")){
										video_link = jb.getString("video");
									}
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(video_link));
									HistoryDetailActivity.act.startActivity(intent);
								} catch (Exception e) {
									ATXLog.addError(e.toString());
								}
							}
						});
						
						((ImageView) vi.findViewById(R.id.prog_image)).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								try {
									String video_link = "";
									if(jb.has("video")){
										video_link = jb.getString("video");
									}
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(video_link));
									HistoryDetailActivity.act.startActivity(intent);
								} catch (Exception e) {
									ATXLog.addError(e.toString());
								}
							}
						});
						
						
						((Button) vi.findViewById(R.id.video_play)).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								try {
									String video_link = "";
									if(jb.has("video")){
										video_link = jb.getString("video");
									}
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(video_link));
									HistoryDetailActivity.act.startActivity(intent);
								} catch (Exception e) {
									ATXLog.addError(e.toString());
								}
							}
						});
					}



				}
			}
			
			
			// author
			String author = getValueFromJObj(jb, "uFname");
			// The footer with author and publish date appears only when uFname is not empty.
			if (!author.equals("")) {
				((RelativeLayout) vi.findViewById(R.id.bottom))
						.setVisibility(View.VISIBLE);
				((TextView) vi.findViewById(R.id.author)).setText(author);
				((TextView) vi.findViewById(R.id.date))
						.setText(getValueFromJObj(jb, "date_publish"));
			}

		} catch (JSONException e) {
			ATXLog.addError(e.toString());
		}
		
		return vi;
	}

	/**
	 * Undoes the addView made in instantiateItem.
	 */
	@Override
	public void destroyItem(View container, int position, Object view) {
		((ViewPager) container).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so an identity check is enough.
		return view == object;
	}

	@Override
	public void finishUpdate(View arg0) {

	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}

	@Override
	public Parcelable saveState() {
		// Nothing is saved, and restoreState ignores its input.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {

	}

	@Override
	public String getTitle(int position) {
		// Stays empty when the position or the field cannot be read.
		String title = "";

		try {
			try {
				JSONObject jb = jarray.getJSONObject(position);
				title = getValueFromJObj(jb, "title");
			} catch (JSONException e) {
				ATXLog.addError(e.toString());
				e.printStackTrace();
			} catch (Exception e) {
				ATXLog.addError(e.toString());
			}
		} catch (Throwable e) {
			// any other failure leaves the title empty
		}
		
		return title;
	}
	
	private String getValueFromJObj(JSONObject jb, String key)
			throws JSONException {
		String returnstring = "";
		// isNull is true both for a missing key and for a JSON null, so either case returns "".
		if (!jb.isNull(key)) {
			returnstring = jb.getString(key).trim();
		}
		return returnstring;
	}

}
