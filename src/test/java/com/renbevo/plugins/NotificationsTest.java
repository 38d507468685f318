/*
 * Runs notifications end to end. The plugin enqueues work, the test driver meets the delay,
 * NotificationWorker posts to the shadowed NotificationManager, and the PendingIntents on the
 * posts are sent back to NotificationReceiver. The synchronous executor finishes each run before
 * the driver call returns, so schedule() can read the end state at once. Every test starts from a
 * fresh launch with notifications switched on.
 */
package com.renbevo.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Its url is what a type "14" notification opens when tapped.
     */
    private static final String GAME_DATA = "{\"url\":\"http://games.example/install\"}";

    private Application app;
    private ShadowNotificationManager notifications;
    private WorkManager workManager;

    @Before
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Must come before the launch and any plugin call, since the plugin gets its WorkManager
        // through getInstance.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        workManager = WorkManager.getInstance(app);
        LaunchTest.launch();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Only after the launch, because the fresh singleton reaches its context through the
        // activity handed over in onCreate.
        LocalNotificationsPlugin.instance().setNotificationsEnabled(true);
    }

    /** Schedules through the plugin, checks nothing is posted yet, meets the delay and returns the worker's end state. */
    private WorkInfo.State schedule(String id, String type, String priority, String image) throws Exception {
        // The 60-second delay is never waited out; the driver below marks it as met.
        LocalNotificationsPlugin.instance().scheduleNotification(id, "Title " + id, "Message " + id, type,
                "Collect", "Later", priority, GAME_DATA, image, 60);
        List<WorkInfo> enqueued = workManager.getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get();
        // Exactly one, because earlier posts in the same test have already succeeded and left the
        // enqueued state.
        assertEquals(1, enqueued.size());
        WorkInfo scheduled = enqueued.get(0);
        // WorkManager tags each request with its worker's class name, and no other tag is added.
        assertEquals(Arrays.asList(NotificationWorker.class.getName()), new ArrayList<>(scheduled.getTags()));
        // Nothing is posted before the delay is met; the id string doubles as the notification id.
        assertNull(notifications.getNotification(Integer.parseInt(id)));
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(scheduled.getId());
        // With the synchronous executor the work has already run, so this is its end state rather
        // than a running one.
        return workManager.getWorkInfoById(scheduled.getId()).get().getState();
    }

    private Notification post(String id, String type, String priority, String image) throws Exception {
        // Requires both a successful run and a post under the id;
        // notificationsStoredOffPostNothing calls schedule directly because it expects success
        // with no post.
        assertEquals(WorkInfo.State.SUCCEEDED, schedule(id, type, priority, image));
        Notification notification = notifications.getNotification(Integer.parseInt(id));
        assertNotNull(notification);
        return notification;
    }

    @Test
    public void scheduledNotificationIsPostedOnceTheDelayIsMet() throws Exception {
        // Id 9001 with priority "1" lands on channel 02 with two buttons.
        Notification notification = post("9001", "1", "1", null);

        assertEquals("Title 9001", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Message 9001", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(0xFFFFA000, notification.color);
        assertEquals("slc_channel_02", notification.getChannelId());
        // The ignore text comes first and the collect text second;
        // tapCollectAndDismissReachTheReceiver relies on this order.
        assertEquals("Later", notification.actions[0].title);
        assertEquals("Collect", notification.actions[1].title);
    }

    @Test
    public void channelButtonsAndTapTargetFollowTheInput() throws Exception {
        Notification plain = post("100", "1", "0", null);
        assertEquals("slc_channel_01", plain.getChannelId());
        assertNull(plain.actions);
        // Priority "1" alone does not bring buttons: id 9150 gets none, so the id also takes part
        // in that choice.
        assertNull(post("9150", "1", "1", null).actions);

        // Type "14" makes the tap open gameData's url with a view intent instead of going through
        // the receiver.
        Notification install = post("200", "14", "0", null);
        assertTrue(shadowOf(install.contentIntent).isActivityIntent());
        Intent view = shadowOf(install.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://games.example/install", view.getDataString());
    }

    @Test
    public void pictureIsDownloadedAndAFailedDownloadStillPosts() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/android_collect_icon.png"));
        // Port 0 on loopback lets the system pick a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/picture.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Notification pictured = post("300", "1", "0", base + "/picture.png");
            assertEquals("android.app.Notification$BigPictureStyle", pictured.extras.getString(Notification.EXTRA_TEMPLATE));

            // No context matches this path, so the server answers with an error; the worker still
            // posts, just without the big-picture style.
            Notification missing = post("301", "1", "0", base + "/missing.png");
            assertNull(missing.extras.getString(Notification.EXTRA_TEMPLATE));
        } finally {
            // Stopped with no delay inside finally, so the port is freed even when an assertion
            // fails.
            server.stop(0);
        }
    }

    @Test
    public void notificationsStoredOffPostNothing() throws Exception {
        LocalNotificationsPlugin.instance().setNotificationsEnabled(false);
        // The run still succeeds while the stored switch is off; it just posts nothing.
        assertEquals(WorkInfo.State.SUCCEEDED, schedule("400", "1", "0", null));
        assertNull(notifications.getNotification(400));

        LocalNotificationsPlugin.instance().setNotificationsEnabled(true);
        // Switching back on takes effect for the next run without anything being rescheduled.
        post("401", "1", "0", null);
    }

    @Test
    public void tapCollectAndDismissReachTheReceiver() throws Exception {
        // actions[0] is the ignore button, which carries "dissmis": the notification goes away and
        // no activity starts.
        post("9001", "1", "1", null).actions[0].actionIntent.send();
        // Sent broadcasts reach the receiver only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(9001));
        assertNull(shadowOf(app).getNextStartedActivity());

        // actions[1] is the collect button; the receiver launches MainActivity with the action,
        // gameData and type.
        post("9005", "2", "1", null).actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(9005));
        Intent collected = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), collected.getComponent().getClassName());
        assertEquals("collect", collected.getStringExtra("localNotificationAction"));
        assertEquals(GAME_DATA, collected.getStringExtra("gameData"));
        assertEquals("2", collected.getStringExtra("notification_type"));

        // A plain tap carries no action extra, yet it still cancels the notification and launches
        // the app.
        post("500", "3", "0", null).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(500));
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertNull(tapped.getStringExtra("localNotificationAction"));
        assertEquals("3", tapped.getStringExtra("notification_type"));
    }

    @Test
    public void repostedAndNeighbouringNotificationsEachOpenTheirOwn() throws Exception {
        post("600", "1", "0", null);
        // Swiped away untapped: its PendingIntent stays.
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(600);
        // The reposted id 600 must open with its own type "2", not with the type of the first
        // post, which was canceled.
        post("600", "2", "0", null).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", shadowOf(app).getNextStartedActivity().getStringExtra("notification_type"));

        // 9010 and 9011 are live at the same time; the collect on 9011 and the ignore on 9010 must
        // each act on their own notification.
        Notification lower = post("9010", "1", "1", null);
        post("9011", "2", "1", null).actions[1].actionIntent.send();
        lower.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(9010));
        assertNull(notifications.getNotification(9011));
        // Only one activity starts, from 9011's collect, carrying its type; the second call shows
        // that 9010's ignore started nothing.
        assertEquals("2", shadowOf(app).getNextStartedActivity().getStringExtra("notification_type"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
