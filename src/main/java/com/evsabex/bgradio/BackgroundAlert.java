/*
 * Builds and removes the stream's status-bar notification. BackgroundSoundService calls onReceive
 * directly once its player is prepared, which shows the stream name with "Playing". It calls
 * CancelNotification when the stream completes or the service is destroyed.
 */
package com.evsabex.bgradio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evsabex.radiotv.R;
import com.evsabex.radiotv.StartActivity;

public class BackgroundAlert extends BroadcastReceiver
{
	/**
	 * Never assigned, so it stays 0 and each notify here replaces the one posted before.
	 */
	private int  SIMPLE_NOTFICATION_ID;
	/**
	 * Static, so each constructor call replaces the manager that every instance notifies through.
	 */
	private static NotificationManager mNotificationManager;
	private String stream_name;

	BackgroundAlert(NotificationManager nm, String stream_name)
	{
		mNotificationManager=nm;
		this.stream_name=stream_name;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Notification notifyDetails;
        String contentTitle, contentText;
        PendingIntent contentIntent_radio;

        notifyDetails = new Notification(R.drawable.not_icon,"ATX", System.currentTimeMillis());
        
        // The ongoing and no-clear flags keep the notification up until code cancels it.
        notifyDetails.flags = (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR | Notification.FLAG_INSISTENT);
        contentTitle =stream_name; 
        contentText = "Playing";
        // Tapping the notification opens StartActivity.
        contentIntent_radio=PendingIntent.getActivity(context, 0, new Intent(context, StartActivity.class), 0);
        notifyDetails.setLatestEventInfo(context, contentTitle, contentText, contentIntent_radio);
        // Submit the notification

        mNotificationManager.notify(SIMPLE_NOTFICATION_ID, notifyDetails);
	}

	/**
	 * Cancels every notification the app has posted, not only id 0, through a manager looked up
	 * from ctx.
	 */
	public void CancelNotification(Context ctx) {     
	    String ns = Context.NOTIFICATION_SERVICE;
	    NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
	    nMgr.cancelAll();
	}
}
