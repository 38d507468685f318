/*
 * Schedules delayed local notifications through WorkManager and stores the on/off switch that the
 * notifications rely on. Both public methods reach the app context through the activity that
 * MainActivity's onCreate hands over, so they only work after that call. scheduleNotification
 * packs every argument into the work request's input Data and leaves posting to NotificationWorker
 * once the delay has passed. setNotificationsEnabled writes a preference that this class never
 * reads itself.
 */
package com.renbevo.plugins;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

/**
 * Singleton plugin that schedules local notifications, posted later by NotificationWorker, and
 * stores whether they are on.
 */
public class LocalNotificationsPlugin extends UnityPlugin {

    public static final String NOTIFICATIONS_ENABLED_PREF = "notifications_enabled";

    /**
     * Created on the first instance() call and then shared by MainActivity and every other caller.
     */
    private static LocalNotificationsPlugin instance;

    private LocalNotificationsPlugin() { TAG = "LocalNotificationsPlugin"; }

    public static LocalNotificationsPlugin instance() {

        if (instance == null)
        {
            instance = new LocalNotificationsPlugin();
        }
        return instance;
    }

    /**
     * Stored where NotificationWorker reads it: the SharedPreferences named after the package.
     */
    public void setNotificationsEnabled(boolean enabled) {
        Context context = getRootContext();
        // apply() saves to disk in the background but updates the in-memory value at once, so a
        // worker run in the same process right after this call already sees it.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean(NOTIFICATIONS_ENABLED_PREF, enabled).apply();
    }

    /**
     * Enqueues one NotificationWorker run after delaySeconds; id is also the notification's id.
     */
    public void scheduleNotification(String id, String title, String message, String notificationType,
                                     String collectText, String ignoreText, String priority,
                                     String gameData, String image, long delaySeconds) {
        // The id travels under the key "type"; the worker receives these values only through these
        // keys, so any rename must happen on both sides.
        Data data = new Data.Builder()
                .putString("type", id)
                .putString("title", title)
                .putString("message", message)
                .putString("notification_type", notificationType)
                .putString("locCollectText", collectText)
                .putString("locIgnoreText", ignoreText)
                .putString("priority", priority)
                .putString("gameData", gameData)
                .putString("image", image)
                .build();
        // The request has no unique name, so scheduling the same id twice enqueues two separate
        // runs.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(NotificationWorker.class)
                .setInitialDelay(delaySeconds, TimeUnit.SECONDS)
                .setInputData(data)
                .build();
        WorkManager.getInstance(getRootContext()).enqueue(request);
    }
}
