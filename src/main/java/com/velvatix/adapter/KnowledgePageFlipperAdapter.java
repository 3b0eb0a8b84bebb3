/*
 * Builds a swipeable detail page for each JSON object in an array. Each page shows a title, a
 * short and a full HTML description, a remote image, optional video, audio and document links, an
 * author line and a favourite checkbox. instantiateItem inflates a layout and hands it to setView,
 * which fills the views and then calls setListener to tie the favourite box to a local database
 * table. Audio playback state is shared through static fields: Resource.audio_play_id holds the id
 * of the playing item (0 for none), page_view holds the page whose button shows pause, and svc is
 * the one service intent used for every start and stop. getTitle gives tab titles from the same
 * array.
 */
package com.velvatix.adapter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

import com.evsabex.bgradio.BackgroundSoundService;
import com.evsabex.radiotv.R;
import com.astuetz.viewpagertabs.ViewPagerTabProvider;
import com.velvatix.app.ATXLog;
import com.velvatix.app.AppLocalStorage;
import com.velvatix.app.Resource;
import com.velvatix.app.Tost;
import com.velvatix.db.DBHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getCount reads jarray's length on every call, so the pager always sees the array's current size.
 */
public class KnowledgePageFlipperAdapter extends PagerAdapter implements ViewPagerTabProvider {

	protected transient Activity act;
	/**
	 * Static and reassigned by every constructor call, so the most recently built adapter's
	 * activity supplies the inflater for all instances.
	 */
	private static LayoutInflater inflater = null;	
	ResizeImageLoader image_loader;
    private final String TABLE_NAME ="knowledge_favorite";
	/**
	 * The page whose audio button currently shows pause; it is kept so its icon can be reset to
	 * play when a different item starts.
	 */
	public static View page_view;

	/**
	 * Created on the first audio click and then kept, so stopService targets the same component
	 * that startService started; its extras are overwritten on each start.
	 */
	private static Intent svc;

	
	public KnowledgePageFlipperAdapter(Activity act, JSONArray jarray) {
		this.act = act;
		this.jarray = jarray;
		  inflater =  (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		  image_loader = new ResizeImageLoader(AppLocalStorage.getAppContext());
	}

	@Override
	public int getCount() {
		return jarray.length();
	}

	JSONArray jarray;
	
	public void changeData(){
		
	}

	@Override
    public Object instantiateItem(View container, int position) {
		// Inflated without a parent; the view is attached to the pager further down.
		View vi=inflater.inflate(R.layout.knowledge_detail_inf, null);
		
		try {
			
			JSONObject jb = jarray.getJSONObject(position);
			// If the element at this position is missing or not an object, the bare inflated
			// layout is still added, so the pager shows an empty page instead of failing.
			vi = setView(vi, jb);
			
		} catch (JSONException e) {
			ATXLog.addError(e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			ATXLog.addError(e.toString());
		}
        ((ViewPager)container).addView(vi, 0);
        return vi;
    }
	
	/**
	 * setView catches every Throwable itself. A failure partway through leaves the remaining
	 * sections in their layout defaults, and the same view is still returned.
	 */
	private View setView(final View vi, final JSONObject jb) {
			
		StringBuilder sb = new StringBuilder();
		
		try {
			
			((TextView)vi.findViewById(R.id.category_txt)).setText(Html.fromHtml(getValueFromJObj(jb, "title")));
			// The summary view gets the title as plain text, a blank line, then the rendered short
			// description; for example, title "A" and shortDesc "<b>B</b>" give "A\n\nB\n".
			sb.append(getValueFromJObj(jb, "title") + "\n\n");
			
			sb.append(Html.fromHtml(getValueFromJObj(jb, "shortDesc"))+"\n");
			
			((TextView)vi.findViewById(R.id.title_list)).setText(sb.toString());
				
			// The builder is reused, so it must be emptied before the full description is written.
			sb.delete(0, sb.length());
			sb.append(Html.fromHtml(getValueFromJObj(jb, "fullDesc")));
			((TextView)vi.findViewById(R.id.desc_list)).setText(sb.toString());
			
			String img_path = getValueFromJObj(jb, "bigPic");
			
			// The image is loaded only for a path containing "http"; setImageBitmap(null) first
			// clears any bitmap already in the view.
			if(img_path != null && !img_path.trim().equals("") && img_path.contains("http")){
				ImageView img = ((ImageView)vi.findViewById(R.id.prog_image));
				img.setImageBitmap(null);
				img.setTag(img_path);
				image_loader.DisplayImage(img_path, this.act, img);
			}
			
			final String video_link = getValueFromJObj(jb, "video");
			
			// getValueFromJObj never returns null, so equals is called directly; the frame, the
			// image and the play button all open the same link.
			if(!video_link.equals("") && video_link.contains("http")){
				
				((FrameLayout)vi.findViewById(R.id.video)).setVisibility(View.VISIBLE);
				
				((FrameLayout)vi.findViewById(R.id.video)).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(video_link)) ;
							act.startActivity(intent);
						}
					});
				
				((ImageView)vi.findViewById(R.id.video_img)).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(video_link)) ;
						act.startActivity(intent);
					}
				});
				
				((Button)vi.findViewById(R.id.video_play)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(video_link)) ;
						act.startActivity(intent);
					}
				});
			}
					
			final String audio_link = getValueFromJObj(jb, "audio");
			
			if(!audio_link.equals("") && audio_link.contains("http")){
				
				((RelativeLayout)vi.findViewById(R.id.audio)).setVisibility(View.VISIBLE);
				// id stays 0 when nId is not all digits, and then the button keeps its layout icon
				// and page_view is not touched.
				int id=0;
				int play_id = Resource.audio_play_id;
				String news_id = getValueFromJObj(jb, "nId").trim();
				
				if(news_id.matches("[0-9]+")){
					// A digit string beyond int range makes parseInt throw. The Throwable
					// catch then logs it and ends setView early, so the later setup is skipped.
					id= Integer.parseInt(news_id);
				}
				
				// The icon reflects global state when the page is built: play if nothing is
				// playing, pause if this item is playing, and unchanged if another item is
				// playing.
				if (id > 0) {
					if (play_id == 0) {

						((Button) vi.findViewById(R.id.audio_play))
								.setBackgroundDrawable(act.getResources()
										.getDrawable(R.drawable.ic_menu_play));

					} else if (play_id == id) {

						page_view = vi;
						((Button) vi.findViewById(R.id.audio_play))
								.setBackgroundDrawable(act.getResources()
										.getDrawable(R.drawable.ic_menu_pause));

					}
				}
				
				// Starts, stops or switches the background audio stream for this item
				((Button)vi.findViewById(R.id.audio_play)).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							if(svc==null){
								svc= new Intent(act, BackgroundSoundService.class);
							}
							// Recomputed at click time because Resource.audio_play_id may have
							// changed since the page was built.
							int id=0;
							int play_id = Resource.audio_play_id;
							String news_id = getValueFromJObj(jb, "nId").trim();
							
							if(news_id.matches("[0-9]+")){
								id= Integer.parseInt(news_id);
							}
							
							if(id > 0){
								
								// Nothing is playing: the link and name go both into Resource and
								// into the intent extras, then the service starts and this page is
								// marked as playing.
								if(play_id == 0)
								{
									if(svc !=null){ 
										
										Resource.streaming_link = audio_link;
										Resource.streaming_name = getValueFromJObj(jb, "title");
										Bundle bund = new Bundle();
										bund.putString("stream_link", audio_link);
										bund.putString("stream_name", getValueFromJObj(jb, "title"));
										
										svc.putExtras(bund);
										act.startService(svc);
										page_view = vi;
										((Button)vi.findViewById(R.id.audio_play)).setBackgroundDrawable(act.getResources().getDrawable(R.drawable.ic_menu_pause));
										Resource.audio_play_id = id;
									}
								}
								else {
									if(play_id == id){
										if(id == play_id){
											if(svc !=null){
												
												// The stop happens only once the service shows up as
												// running; otherwise the click just shows a toast
												// and the state is unchanged.
												if(isMyServiceRunning()){ 
													
													act.stopService(svc);
													((Button)vi.findViewById(R.id.audio_play)).setBackgroundDrawable(act.getResources().getDrawable(R.drawable.ic_menu_play));
													Resource.audio_play_id = 0;
												}
												else {
													Tost.tost("Please wait");
												}
											}
										}
									}else if(play_id > 0 && play_id != id){
										if(svc !=null){
											act.stopService(svc);
											Resource.audio_play_id = 0;
											Resource.streaming_link = audio_link;
											Resource.streaming_name = getValueFromJObj(jb, "title");
											Bundle bund = new Bundle();
											bund.putString("stream_link", audio_link);
											bund.putString("stream_name", getValueFromJObj(jb, "title"));
											
											svc.putExtras(bund);
											act.startService(svc);
											// The page that was playing shows play again.
											if(page_view != null)
												((Button)page_view.findViewById(R.id.audio_play)).setBackgroundDrawable(act.getResources().getDrawable(R.drawable.ic_menu_play));
											page_view = vi;
											((Button)vi.findViewById(R.id.audio_play)).setBackgroundDrawable(act.getResources().getDrawable(R.drawable.ic_menu_pause));
											Resource.audio_play_id = id;
										}
									}
								}
								
							}
							
						} catch (Exception e) {
							ATXLog.addError(e.toString());
						}
					}
				});
			}
			
			final String download_link = getValueFromJObj(jb, "doc");
			
			if(!download_link.equals("") && download_link.contains("http")){
				((Button)vi.findViewById(R.id.download)).setVisibility(View.VISIBLE);
				((Button)vi.findViewById(R.id.download)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(download_link)) ;
							act.startActivity(intent);
					}
				});
			}
			
			// The author and date bar appears only when uFname is non-empty; date_publish is shown
			// exactly as stored.
			String author = getValueFromJObj(jb, "uFname");
			
			if(!author.equals("")){
			
				((RelativeLayout)vi.findViewById(R.id.bottom)).setVisibility(View.VISIBLE);
				((TextView)vi.findViewById(R.id.author)).setText(author);
				((TextView)vi.findViewById(R.id.date)).setText(getValueFromJObj(jb, "date_publish"));
			}
			
			String n_id = getValueFromJObj(jb, "nId");
			
			// This helper is used only for the lookup below; the whole page array is passed as its
			// data.
			DBHelper dbh = new DBHelper(AppLocalStorage.getAppContext(),
					TABLE_NAME, jarray);
	
			JSONArray jrr = null;
			// nId is accepted only as a digit string before it is joined into the condition, for
			// example "nId = 42"; any other value leaves jrr null and the box unchecked.
			if(n_id.matches("[0-9]+")){
				jrr = dbh.getRecord("nId = "+n_id);
			}
			
			if(jrr!=null && jrr.length()>0){
				((CheckBox)vi.findViewById(R.id.favorite)).setChecked(true);
			}
			
			// The listener is attached after the box is pre-checked, so restoring the saved state
			// does not write to the database again.
			setListener(vi,jb);
			
		} catch (JSONException e) {
			ATXLog.addError(e.toString());
		} catch (Throwable e) {
			ATXLog.addError(e.toString());
		}
		
		return vi;
	}
	/**
	 * Wraps only this page's object in a one-element array, so addRecord stores just this item
	 * rather than the whole list.
	 */
	private void setListener(View vi, final JSONObject jb) {
		
		final JSONArray array = new JSONArray();
		array.put(jb);
		
		((CheckBox)vi.findViewById(R.id.favorite)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					DBHelper dbh = new DBHelper(AppLocalStorage.getAppContext(),
							TABLE_NAME, array);
					// The table is created before the insert. The guard checks the adapter's
					// array, not the one-element array.
					dbh.createTable();

					if (jarray != null && jarray.length() > 0) {
						dbh.addRecord();
					}
				}else{
					// Unchecking deletes by the same digit-only nId condition; a non-numeric id
					// deletes nothing.
					DBHelper dbh = new DBHelper(AppLocalStorage.getAppContext(),
							 TABLE_NAME, array);
					try {
						String n_id = getValueFromJObj(jb, "nId");
						if(n_id.matches("[0-9]+")){
							dbh.deleteCategory("nId = "+n_id);
						}
					} catch (JSONException e) {
						ATXLog.addError(e.toString());
					}
					
				}
				
			}
		});
		
	}
	
	/**
	 * instantiateItem returns the page view itself as its key, so removing it and the identity
	 * check in isViewFromObject both work on that view.
	 */
	@Override
	public void destroyItem(View container, int position, Object view) {
		((ViewPager) container).removeView((View)view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void finishUpdate(View arg0) {
		
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
		
	}

	/**
	 * No pager state is saved, and restoreState ignores what it is given.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
		
	}
	
	/**
	 * Returns an empty string when the position or its title cannot be read.
	 */
	@Override
	public String getTitle(int position) {
		
		String title="";
		try {
			JSONObject jb = jarray.getJSONObject(position);
			
			title = getValueFromJObj(jb, "title");
		} catch (JSONException e) {
			ATXLog.addError(e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			ATXLog.addError(e.toString());
		}catch(Throwable e){
			
		}
		return title;
	}
	
	/**
	 * Returns "" for a missing key or a JSON null, and otherwise the trimmed string, so callers
	 * can use equals, matches and trim without null checks.
	 */
	private String getValueFromJObj(JSONObject jb, String key)
			throws JSONException {

		String returnstring = "";
		if (!jb.isNull(key)) {
			returnstring = jb.getString(key).trim();
		}

		return returnstring;

	}
	
	/**
	 * Scans the running services for BackgroundSoundService by class name and stops at the first
	 * match.
	 */
	private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BackgroundSoundService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
	
}
