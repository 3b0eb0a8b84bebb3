package com.evsabex.bgradio;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;

import com.evsabex.radiotv.R;
import com.velvatix.adapter.LivePageFlipperAdapter;
import com.velvatix.adapter.NewsPageFlipperAdapter;
import com.velvatix.app.ATXLog;
import com.velvatix.app.Resource;
import com.velvatix.app.Tost;

import java.io.IOException;

/**
 * Plays one stream through a static MediaPlayer that other classes can reach.
 */
public class BackgroundSoundService extends Service
{

	public static MediaPlayer player;
	private View newsPageView, livePageView;
	private String streaming_link="",streaming_name="";
	public static NotificationManager mNotificationManager;

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		player=new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);		

		// The page views are captured once here so the completion callback can reset their play
		// buttons. Either may be null; the catches below absorb that.
		newsPageView=NewsPageFlipperAdapter.page_view;
		livePageView=LivePageFlipperAdapter.page_view;
		streaming_link=Resource.streaming_link;
		streaming_name=Resource.streaming_name;

		// onStart runs after onCreate, so extras can change the notification title but not the
		// data source already set here.
		if(player!=null && streaming_link!=null )
		{
			try 
			{
				player.setDataSource(streaming_link);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{

				@Override
				public void onCompletion(MediaPlayer mp)
				{
					// The player is released and the service stops, so the next play starts it
					// anew; both play ids go back to 0 before the UI is updated.
					player.release();
					stopSelf();

					Resource.audio_play_id=0;
					Resource.radio_play_id=0;

					// The empty name does not matter here, since only CancelNotification is
					// called, and it clears all of the app's notifications.
					BackgroundAlert bg=new BackgroundAlert(mNotificationManager, "");
					bg.CancelNotification(getApplicationContext());
					
					try{
						((Button) newsPageView.findViewById(R.id.audio_play)).setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_menu_play));
					}catch (NullPointerException e) {
						ATXLog.addError(e.toString());
					} 
					catch (Exception ex) { 
						ATXLog.addError(ex.toString());
					}

					try{
						((Button) livePageView.findViewById(R.id.audio_play)).setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_menu_play));

					}catch (NullPointerException e) {
						ATXLog.addError(e.toString());
					} catch (Exception ex) {
						ATXLog.addError(ex.toString());
					}
					Tost.tost("Stream Completed.");

				}

			});
		}
		else
		{
			Tost.tost("Sorry, Stream could not be played.");
		}

	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) 
	{
		// prepareAsync returns at once. Playback and the notification wait for the prepared
		// callback. Without a data source it throws, and the service stops.
		try
		{
			player.prepareAsync();
		}
		catch(IllegalStateException e)
		{
			ATXLog.addError(e.toString());
			Tost.tost("Sorry, Stream could not be played.");
			stopSelf();
			return START_NOT_STICKY;
		}

		// Start playback and show the notification once the stream is ready
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
		{
			public void onPrepared(MediaPlayer mp) 
			{
				player.start();

				mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				BackgroundAlert bg=new BackgroundAlert(mNotificationManager, streaming_name);
				// onReceive is called directly rather than through a broadcast, and it ignores the
				// intent.
				bg.onReceive(getApplicationContext(), intent);

			}
		});

		// START_STICKY asks the system to recreate the service after it is killed. The intent may
		// then be null.
		return START_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) 
	{
		Bundle incoming = intent.getExtras();
		if(incoming!=null){
			// Each key overrides the current value only when present.
			if(incoming.containsKey("stream_link"))streaming_link=incoming.getString("stream_link");
			if(incoming.containsKey("stream_name"))streaming_name=incoming.getString("stream_name");
		}
	}

	public IBinder onUnBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() 
	{
		try 
		{
			// Releases the player and cancels the notification also while the stream still
			// prepares, so its prepared callback cannot start the next service's player. A
			// completed player was already released by its completion listener.
			if(player != null) 
			{

				if(player.isPlaying()) player.stop();
				player.release();

				BackgroundAlert bg=new BackgroundAlert(mNotificationManager, "");
				bg.CancelNotification(getApplicationContext());
			}
		} 
		catch(Exception e)
		{
			ATXLog.addError(e.toString());
		}
	}

	@Override
	public void onLowMemory() 
	{
		// Frees the player under memory pressure, but leaves the notification up. A released
		// player throws on isPlaying.
		try
		{
			if(player.isPlaying())
			{
				player.stop();
				player.release();
			}
		}
		catch(IllegalStateException e)
		{
			ATXLog.addError(e.toString());
		}
	}

}
