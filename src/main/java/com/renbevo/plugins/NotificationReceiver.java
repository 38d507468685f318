/*
 * Handles the broadcasts sent by a notification's tap and buttons. It always removes the
 * notification, then either stops on the "dissmis" action or launches the app with the
 * notification's gameData, type and action.
 */
package com.renbevo.plugins;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts of NotificationWorker's notifications: clears the notification and,
 * unless it was dismissed, opens the app with the notification's extras.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // An intent without a "notificationId" extra cancels id 0.
        notificationManager.cancel(intent.getIntExtra("notificationId", 0));

        String action = intent.getStringExtra("localNotificationAction");
        // Putting the constant first keeps a missing action, as on a plain tap, from throwing;
        // that case goes on to launch with a null action.
        if ("dissmis".equals(action))
            return;

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // NEW_TASK is needed because a receiver starts the activity from a context that is not an
        // activity.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.putExtra("gameData", intent.getStringExtra("gameData"));
        launchIntent.putExtra("notification_type", intent.getStringExtra("notification_type"));
        launchIntent.putExtra("localNotificationAction", action);
        context.startActivity(launchIntent);
    }
}
