/*
 * Builds one pager page per JSON object in the array, for live stations. setView fills the page's
 * texts and images, then uses live_type and the two flashLive keys to wire up either a video
 * stream or an audio stream. Video taps open the HLS link in an external viewer, or in WebActivity
 * on older Android. Audio taps offer background playback through BackgroundSoundService or
 * foreground playback in WebActivity. Pages and instances share state: Resource.radio_play_id,
 * Resource.streaming_link and Resource.streaming_name, plus the static page_view and svc, so only
 * one station's button shows pause at a time.
 */
package com.velvatix.adapter;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsabex.bgradio.BackgroundSoundService;
import com.evsabex.radiotv.HomeActivity;
import com.evsabex.radiotv.R;
import com.evsabex.radiotv.WebActivity;
import com.astuetz.viewpagertabs.ViewPagerTabProvider;
import com.velvatix.app.ATXLog;
import com.velvatix.app.AppLocalStorage;
import com.velvatix.app.Resource;
import com.velvatix.app.Tost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivePageFlipperAdapter extends PagerAdapter implements ViewPagerTabProvider{
	/**
	 * Page whose audio button currently shows pause. It is static so a page built later can switch
	 * that button back to play when it starts another station.
	 */
	public static View page_view;
	/**
	 * Static and replaced by every constructor call, so the most recently created adapter's
	 * inflater is used.
	 */
	private static LayoutInflater inflater = null;
	JSONArray jarray;
	protected transient Activity act;
	ResizeImageLoader image_loader; 
	/**
	 * Created on the first background play and then reused, so every stopService and startService
	 * call targets the same service class.
	 */
	private static Intent svc = null;
	/**
	 * The live_id is appended to the end; for example, id 12 yields a URL ending in live_id=12.
	 */
	private final String VIDEO_URL = "http://www.radio.example/live/m/video_live.php?live_id=";
	
	public LivePageFlipperAdapter(Activity act, JSONArray jarray) {
		this.act = act;
		this.jarray = jarray;
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Uses the application context rather than the activity for image loading.
		image_loader = new ResizeImageLoader(AppLocalStorage.getAppContext());
	}

	@Override
	public int getCount() {
		return jarray.length();
	}
	
	public void changeData(){
	
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// If the item cannot be read, the unfilled layout is still added, so the page count stays
		// equal to the array length.
		View vi = inflater.inflate(R.layout.knowledge_detail_inf, null);
		try{
			JSONObject jb = jarray.getJSONObject(position);
			vi = setView(vi, jb);
		}catch( JSONException e){
			ATXLog.addError(e.toString());
			e.printStackTrace();
		}catch(Exception e){
			ATXLog.addError(e.toString());
		}
			  ((ViewPager) container).addView(vi, 0);
			  return vi;
	}
	
	/**
	 * Fills the page in a fixed order: texts, images, stream controls, author bar. A JSONException
	 * at any step skips every later step, but the partly filled view is still returned.
	 */
	private View setView(View vi, final JSONObject jb){
		StringBuilder sb = new StringBuilder();
		try{
		 TextView cat_txt = (TextView)vi.findViewById(R.id.category_txt); 
		 cat_txt.setText(Html.fromHtml(getValueFromJObj(jb, "title")));
		 // The title view shows the title, a blank line, then shortDesc. For example, "Morning"
		 // and "News" give "Morning\n\nNews\n". Appending the Spanned to a String keeps only its
		 // text, not its styling.
		 sb.append(Html.fromHtml(getValueFromJObj(jb, "title"))+"\n\n");
		 sb.append(Html.fromHtml(getValueFromJObj(jb, "shortDesc"))+"\n");
		 TextView title = (TextView) vi.findViewById(R.id.title_list);
		 title.setText(sb.toString());
		 
		 // Clears the builder so it can be reused for fullDesc alone.
		 sb.delete(0, sb.length());
		 sb.append(Html.fromHtml(getValueFromJObj(jb, "fullDesc")));
		 
		 TextView desc = (TextView) vi.findViewById(R.id.desc_list);
		 desc.setText(sb.toString());
		 
		 String img_path = getValueFromJObj(jb, "bigPic");
		 // The image is loaded only when bigPic is non-empty and contains "http". The same URL
		 // goes to both the programme image and the video thumbnail, each cleared first and tagged
		 // with the path.
		 if(null != img_path && !img_path.trim().equals("") && img_path.contains("http")){
			 ImageView img = (ImageView)vi.findViewById(R.id.prog_image); 
			 img.setImageBitmap(null);
			 img.setTag(img_path);
			 image_loader.DisplayImage(img_path, act, img);

			 ImageView img_vid = (ImageView)vi.findViewById(R.id.video_img); 
			 img_vid.setImageBitmap(null);
			 img_vid.setTag(img_path);
			 image_loader.DisplayImage(img_path, act, img_vid);
		 }
		 
		 // getValueFromJObj returns "" for a missing or null key, so trim cannot fail here. "1"
		 // selects video, "0" selects audio, and any other value shows texts only.
		 String live_type = getValueFromJObj(jb, "live_type").trim();
		if( !live_type.equals("") && jb.has("flashLive1") && jb.has("flashLive2") ) {
			 if(live_type.trim().equals("1")) {
			 String play_link = "http://"+jb.getString("flashLive1").trim()+"/" + jb.getString("flashLive2").trim()+"/playlist.m3u8";
			 // getString throws if live_id is missing. That jumps to the catch at the end of
			 // setView and skips the author bar and hiding the favorite box.
			 String live_id = jb.getString("live_id");
			 ((FrameLayout)vi.findViewById(R.id.video)).setVisibility(View.VISIBLE);
			 ((FrameLayout)vi.findViewById(R.id.video)).setOnClickListener(new OnClickListener() {
				 	// On Ice Cream Sandwich or later the HLS link goes to any ACTION_VIEW handler.
				 	// Earlier versions open WebActivity with the page URL plus logo_delay and
				 	// logo. Starts are made through HomeActivity.act, not act.
				 	public void onClick(View v) {
				 		try{
				 			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				 				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(play_link));
				 				HomeActivity.act.startActivity(intent);
				 			}else{
								Intent web_player = new Intent(act, WebActivity.class);
								Bundle bund = new Bundle();
								bund.putString("url", VIDEO_URL+live_id);
								bund.putString("logo_delay", getValueFromJObj(jb,"logo_delay"));
								bund.putString("logo", getValueFromJObj(jb,"logo"));
								web_player.putExtras(bund);
								HomeActivity.act.startActivity(web_player);
				 			}
				 		}catch(Exception e){
				 			ATXLog.addError(e.toString());	
				 		}
				 	}
				 });
			 
			 ((ImageView) vi.findViewById(R.id.video_img)).setOnClickListener(new OnClickListener() {
				 	// The thumbnail behaves exactly like the video frame above.
				 	public void onClick(View v) {
				 		try{
				 			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				 				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(play_link));
				 				HomeActivity.act.startActivity(intent);
				 			}else{
								Intent web_player = new Intent(act, WebActivity.class);
								Bundle bund = new Bundle();
								bund.putString("url", VIDEO_URL+live_id);
								bund.putString("logo_delay", getValueFromJObj(jb,"logo_delay"));
								bund.putString("logo", getValueFromJObj(jb,"logo"));
								web_player.putExtras(bund);
								HomeActivity.act.startActivity(web_player);
				 			}
				 		}catch(Exception e){
				 			ATXLog.addError(e.toString());	
				 		}
				 	}
				 });
			 
			 ((Button)vi.findViewById(R.id.video_play)).setOnClickListener(new OnClickListener() {
			 	// The play button behaves exactly like the video frame above.
			 	public void onClick(View v) {
			 		try{
			 			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			 				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(play_link));
			 				HomeActivity.act.startActivity(intent);
			 			}else{
							Intent web_player = new Intent(act, WebActivity.class);
							Bundle bund = new Bundle();
							bund.putString("url", VIDEO_URL+live_id);
							bund.putString("logo_delay", getValueFromJObj(jb,"logo_delay"));
							bund.putString("logo", getValueFromJObj(jb,"logo"));
							web_player.putExtras(bund);
							HomeActivity.act.startActivity(web_player);
			 			}
			 		}catch(Exception e){
			 			ATXLog.addError(e.toString());	
			 		}
			 	}
			 });
			 } else if(live_type.trim().equals("0")){
				 
				 ((RelativeLayout)vi.findViewById(R.id.audio)).setVisibility(View.VISIBLE);
				 String play_link = "rtsp://"+jb.getString("flashLive1").trim()+"/" + jb.getString("flashLive2").trim()+"/";
				 int id = 0;
				 // Id of the station currently playing in the background service, or 0 when none
				 // is playing.
				 int play_id = Resource.radio_play_id;
				 String live_id = getValueFromJObj( jb, "live_id").trim();
				 // Only an all-digit live_id is parsed; anything else leaves id at 0. A digit
				 // string too long for int throws NumberFormatException, which setView does not
				 // catch; instantiateItem catches it instead.
				 if(live_id.matches("[0-9]+")){										
					id = Integer.parseInt(live_id);
			 	 }
				 if( id > 0 ){
					 	// Shows play when nothing is playing, and pause when this station is the
					 	// one playing, remembering this page. If another station is playing, the
					 	// layout's default icon stays.
					 	if(play_id == 0) {
							((Button)vi.findViewById(R.id.audio_play)).setBackgroundDrawable(act.getResources().getDrawable(R.drawable.ic_menu_play));
						 }else if(play_id == id){
							page_view = vi;
							((Button)vi.findViewById(R.id.audio_play)).setBackgroundDrawable(act.getResources().getDrawable(R.drawable.ic_menu_pause));
						 }
				  }
				 
				 ((Button)vi.findViewById(R.id.audio_play)).setOnClickListener(new OnClickListener() {
					 	public void onClick(View v) {
					 		// A new dialog is built on every tap.
					 		final CharSequence[] play_types = {"Background", "Foreground"};

					 		AlertDialog.Builder  alert = new AlertDialog.Builder(act);
					 		alert.setTitle("Select Play Type"); //Set Alert dialog title here
					 		alert.setSingleChoiceItems(play_types, -1, new DialogInterface.OnClickListener() {

					    	   @Override
					    	   public void onClick(DialogInterface dialog, int which) {
					    		   // The == tests match because the array holds these same string
					    		   // literals, so the labels must stay literals.
					    		   if(play_types[which] == "Background") {
					    			   dialog.dismiss();
					    			   playBackground();
					    		   }else if(play_types[which] == "Foreground"){
					    			   dialog.dismiss();
					    			   playForeground();
					    		   }
					    	   }
					    	   
					    	   // Reads Resource.radio_play_id again at tap time, because another
					    	   // page may have changed it since this page was built. Nothing
					    	   // playing starts this station; this station playing stops it;
					    	   // another station playing is stopped, then this station is started.
					    	   private void playBackground(){
							 		try{
								 			try{
								 			if(svc == null) svc = new Intent(act,BackgroundSoundService.class);
								 			int id = 0;
											 int play_id = Resource.radio_play_id;
											 String live_id = getValueFromJObj( jb, "live_id").trim();
											 if(live_id.matches("[0-9]+")){										
												id = Integer.parseInt(live_id);
										 	 }
											 if( id > 0 ){
												 if( play_id == 0 ){
													 if( null != svc ){
														  // The link and name are stored before startService.
														  // A running service is stopped first so that it
														  // starts fresh.
														  Resource.streaming_link = play_link;
														  Resource.streaming_name = getValueFromJObj( jb, "title");
														  if(isMyServiceRunning()) act.stopService(svc);
														  act.startService(svc);
														  
														  page_view = vi;
														  
														  ((Button)vi.findViewById(R.id.audio_play)).setBackgroundDrawable(act.getResources().getDrawable(R.drawable.ic_menu_pause));
														  Resource.radio_play_id = id;
													  }
												 }else if( play_id == id ){
													   if( id == play_id && null != svc ){
														   // If the service is not running yet, the user is
														   // told to wait and the state is left unchanged.
														   if(isMyServiceRunning()) {
															   act.stopService(svc);
															   ((Button)vi.findViewById(R.id.audio_play)).setBackgroundDrawable(act.getResources().getDrawable(R.drawable.ic_menu_play));
															   Resource.radio_play_id = 0;
														   }else{
															   Tost.tost("Please wait");
														   }
													   }
												 }else if( play_id > 0 && play_id != id ){
											         if( null != svc ){
												         	act.stopService(svc);
												         	// The playing id is cleared between stopping the old
												         	// station and starting the new one, then set to this
												         	// station's id.
												         	Resource.radio_play_id = 0;
												         	Resource.streaming_link = play_link;
												         	Resource.streaming_name = getValueFromJObj( jb, "title");
												         	  
															 if( null != svc ){
																 if(isMyServiceRunning()) act.stopService(svc);
																 act.startService(svc);
																 
																 // The page that was playing shows play again.
																 if( null != page_view )
																	 ((Button)page_view.findViewById(R.id.audio_play)).setBackgroundDrawable(act.getResources().getDrawable(R.drawable.ic_menu_play));
																 // Takes over as the tracked page, so the next switch
																 // resets this button.
																 page_view = vi;
																
																((Button)vi.findViewById(R.id.audio_play)).setBackgroundDrawable(act.getResources().getDrawable(R.drawable.ic_menu_pause));
																Resource.radio_play_id = id;
															 }
												         }
												 }
											 }
								 			}catch(Exception e){
								 				ATXLog.addError(e.toString());
								 			}
							 		}catch(Exception e){
							 			ATXLog.addError(e.toString());
							 		}
					    	   }
					    	   
					    	   // Opens the same WebActivity page as the older-Android video
					    	   // fallback. A missing live_id throws and is only logged.
					    	   private void playForeground(){
									try{
										String live_id = jb.getString("live_id");
										Intent web_player = new Intent(act, WebActivity.class);
										Bundle bund = new Bundle();
										bund.putString("url", VIDEO_URL+live_id);
										bund.putString("logo_delay", getValueFromJObj(jb,"logo_delay"));
										bund.putString("logo", getValueFromJObj(jb,"logo"));
										web_player.putExtras(bund);
										HomeActivity.act.startActivity(web_player);
									}catch(Exception e){
							 			ATXLog.addError(e.toString());	
							 		}
					    	   }
					    	});

					 			// The dialog stays open until an item is chosen.
					 			alert.show();  // Showing the alert dialog
					 		}});	 
			 }
		}
		   // The author bar appears only when uFname is non-empty, and it shows date_create next
		   // to the name.
		   String author = getValueFromJObj(jb, "uFname");
		 if(!author.equals("")){		
			 ((RelativeLayout)vi.findViewById(R.id.bottom)).setVisibility(View.VISIBLE);
			 ((TextView) vi.findViewById(R.id.author)).setText(author);
			 ((TextView) vi.findViewById(R.id.date)).setText(getValueFromJObj(jb, "date_create"));
		 }

		 ((CheckBox) vi.findViewById(R.id.favorite)).setVisibility(View.GONE);
		}catch(JSONException e1){
			// Logged only, and the view is still returned with whatever was filled before the
			// error.
			ATXLog.addError(e1.toString());
		}
		return vi;
	}
	

	@Override
	  public void destroyItem(View container, int position, Object view) {
	  ((ViewPager) container).removeView((View) view);
	 }
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity check, matching the view returned by instantiateItem.
		return view == object;
	}

	@Override
	public void finishUpdate(View arg0) {}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {}

	@Override
	public Parcelable saveState() {
		// Returns null, so the pager has no adapter state to restore.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {}

	@Override
	public String getTitle(int position) {
		// Used as the tab label. It returns "" when the position cannot be read or the title is
		// missing or null.
		String title="";
		try{
			JSONObject jb = jarray.getJSONObject(position);
			title = getValueFromJObj( jb,  "title");
		}catch( JSONException e){
			ATXLog.addError(e.toString());
			e.printStackTrace();
		}catch(Exception e){
			ATXLog.addError(e.toString());
		}
		return title;
	}
	
	/**
	 * Returns the trimmed string, or "" when the key is absent or JSON null; getString can still
	 * throw for other failures.
	 */
	private String getValueFromJObj(JSONObject jb,String key)throws JSONException{
		String returnstring = "";
		if(!jb.isNull(key))
			returnstring = jb.getString(key).trim();
		return returnstring;
	}
	
	/**
	 * Scans the running services for BackgroundSoundService's class name, which is how
	 * playBackground decides between stopping and asking the user to wait.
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
