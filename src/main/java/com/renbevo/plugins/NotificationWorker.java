/*
 * Posts one local notification from the worker's input Data when the enabled flag in the
 * package-named preferences is on; the flag counts as on if it was never written. doWork reads
 * that flag and hands the input to postNotification, which parses the id and priority, may
 * download a large picture, picks a channel on API 26 and up, and sets what a tap does.
 * Notification type "14" opens the url from the gameData JSON; every other type sends a broadcast
 * to NotificationReceiver carrying the id, type and gameData. Ids 9001 to 9149 also get dismiss
 * and collect buttons.
 */
package com.renbevo.plugins;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.mirelor.hotvegas.slots.vegas.android.free.resources.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NotificationWorker extends Worker {

    private static final String TAG = "NotificationWorker";
    /**
     * Channel ids chosen by createNotificationChannel: any priority above zero uses the high
     * channel, and zero or below uses the default one.
     */
    private static final String CHANNEL_DEFAULT = "slc_channel_01";
    private static final String CHANNEL_HIGH = "slc_channel_02";

    public NotificationWorker(@NonNull Context context,  @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }


    @NonNull
    @Override
    public Result doWork() { 
        Log.d(TAG, "Performing long running task in scheduled job");
	    
	 Context context = getApplicationContext();
	 SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

	 boolean notificationsEnabled = preferences.getBoolean(LocalNotificationsPlugin.NOTIFICATIONS_ENABLED_PREF, true);
    
	if(notificationsEnabled)
		postNotification(getInputData());
        return Result.success();
    }

    /**
     * Calls equals on the argument, so a missing notification_type throws NullPointerException
     * here, outside postNotification's try block.
     */
    private boolean isInstallRecaptureAction(String notificationType)
    {
        return notificationType.equals("14");
    }

    private void postNotification(Data data) {
        Log.w(TAG, "Started posting the notification");
        
	Context context = getApplicationContext();

	// parseInt throws for a null or non-numeric type or priority before the try block, so the
	// exception leaves doWork and nothing is posted.
	int id = Integer.parseInt(data.getString("type"));
	String title = data.getString("title");
	String message = data.getString("message");
    String notificationType = data.getString("notification_type");
	String locCollectText = data.getString("locCollectText");
	String locDismissText = data.getString("locIgnoreText");
	int priority = Integer.parseInt(data.getString("priority"));
    String gameData = data.getString("gameData");

     String image = data.getString("image");
     Bitmap bitmap = null;

     // The download runs synchronously on the worker thread; a null result keeps the bundled large
     // icon set below.
     if(image != null){
         //get image
         bitmap = getImageFromUrl(image);
     }

	 // action name is derived from the running package
	 String actionName = context.getPackageName() + ".intent.localNotification";

	 int accentColor = context.getResources().getColor(R.color.notification_icon_background);

	 boolean isCollect = isCollectAction(id);
     boolean isInstallRecapture = isInstallRecaptureAction(notificationType);
	 NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
             .setSmallIcon(R.drawable.android_notification_icon)
             .setContentTitle(title)
             .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.android_collect_icon))
             .setColor(accentColor)
             .setContentText(message)
             .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);

	 builder.setAutoCancel(true);

	 NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	 // Channels exist only from API 26; on older versions the priority set on the builder decides
	 // how prominent the notification is.
	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
		 builder.setChannelId(createNotificationChannel(notificationManager, priority));

    try {
            if (isInstallRecapture) {
                // A null or malformed gameData, or one without a url key, throws; the catch below
                // logs it and returns, so nothing is posted.
                JSONObject gameDataJSON = new JSONObject(gameData);
                Intent appurlIntent = new Intent(Intent.ACTION_VIEW);
                appurlIntent.setData(Uri.parse(gameDataJSON.getString("url")));
                PendingIntent pIntent = PendingIntent.getActivity(context, 0, appurlIntent, 0);
                builder.setContentIntent(pIntent);
            } else {
                Intent notificationIntent = new Intent(context, NotificationReceiver.class);
                notificationIntent.setAction(actionName);
                notificationIntent.putExtra("notificationId", id);
                notificationIntent.putExtra("notification_type", notificationType);
                if (gameData != null)
                    notificationIntent.putExtra("gameData", gameData);


                // The extra goes on before the PendingIntent is made: the PendingIntent keeps a
                // copy of the intent taken now.
                if (isCollect)
                    notificationIntent.putExtra("localNotificationAction", "collect");

                // FLAG_ONE_SHOT lets a tap fire the broadcast only once; the request code is the
                // id, so distinct ids keep distinct intents, and FLAG_UPDATE_CURRENT gives an id
                // posted again its new extras.
                PendingIntent pIntent = PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pIntent);

                // For collect ids the collect button reuses pIntent, so tapping the body and
                // pressing collect send the same broadcast.
                if (isCollect) {
                    Intent dismissNotificationIntent = new Intent(context, NotificationReceiver.class);

                    dismissNotificationIntent.setAction(actionName + ".dismiss");
                    dismissNotificationIntent.putExtra("notificationId", id);
                    dismissNotificationIntent.putExtra("localNotificationAction", "dissmis");
                    dismissNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    // Its own action keeps the dismiss intent apart from the tap and collect intent
                    // of this id and of the id one higher, which shares request code id + 1.
                    PendingIntent dismissIntent = PendingIntent.getBroadcast(context, id + 1, dismissNotificationIntent, PendingIntent.FLAG_ONE_SHOT);

                    builder.setPriority(NotificationCompat.PRIORITY_MAX);
                    builder.addAction(R.drawable.android_dismiss_icon, locDismissText, dismissIntent);
                    builder.addAction(R.drawable.android_collect_icon, locCollectText, pIntent);
                } else {
                    // Only non-collect broadcasts reach here, so priority sets the builder
                    // priority only in this branch; the install-recapture branch keeps the builder
                    // default.
                    if (priority > 0) {
                        builder.setPriority(NotificationCompat.PRIORITY_MAX);
                        builder.setVibrate(new long[]{1000});
                    } else {
                        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                    }
                }
            }
    } catch (Exception e) {
            Log.w(TAG, "Exception when trying to post notification", e);
            return;
    }

    // The picture style raises the priority to MAX whatever the branches above chose.
    if (bitmap!=null)
    {   
        builder.setLargeIcon(bitmap);
        builder.setStyle(
            new NotificationCompat.BigPictureStyle()
                .bigPicture(bitmap)
                .bigLargeIcon(null))
            .setPriority(NotificationCompat.PRIORITY_MAX);
    }

     // notify with an id already showing replaces that notification, so reposting a type updates
     // it.
     notificationManager.notify(id, builder.build());
			 
	 Log.w(TAG, "Finished posting the notification with id " + id);

    }
 /**
  * Returns null on any exception, and decodeStream also yields null when the bytes are not an
  * image, so callers need only a null check.
  */
 private Bitmap getImageFromUrl(String stringUrl) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(stringUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                return BitmapFactory.decodeStream(input);
            } catch (Exception e) {
           Log.w(TAG, "Exception while trying to parse " + stringUrl + " as an image: " + e.toString() + " :: " + e.getStackTrace());
                return null;
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
    }

	/**
	 * Creating a channel with an id that already exists is allowed on Android, so this can run
	 * before every post. Example: priority 2 gives CHANNEL_HIGH with IMPORTANCE_HIGH, while
	 * priority 0 or -1 gives CHANNEL_DEFAULT with IMPORTANCE_DEFAULT.
	 */
	private String createNotificationChannel(NotificationManager notificationManager, int priority) {
		String channelId;
		String channelName;
		int importance;

		if (priority > 0) {
			channelId = CHANNEL_HIGH;
			channelName = "Alarms";
			importance = NotificationManager.IMPORTANCE_HIGH;
		} else {
			channelId = CHANNEL_DEFAULT;
			channelName = "Default";
			importance = NotificationManager.IMPORTANCE_DEFAULT;
		}

		NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);

		notificationManager.createNotificationChannel(notificationChannel);

		return channelId;
	}

	/**
	 * True only for ids 9001 through 9149. Example: 9000 gives false, 9001 and 9149 give true,
	 * 9150 gives false.
	 */
	private boolean isCollectAction(int id) {
		if (id <= 9000)
			return false;
		return id < (9000 + 150);
	}

}
