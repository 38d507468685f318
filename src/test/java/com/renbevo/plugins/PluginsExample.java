/*
 * One long run that grants the contacts permission and adds a Google-type account, then launches
 * MainActivity and walks the plugins in turn. It reads the email and the indexed actions, drains
 * the activities the share calls start and reads the clipboard back. It then schedules a
 * notification, forces its delay and finally stops the activity to show what stays indexed. Output
 * goes to standard out and nothing is asserted, so a wrong value shows only in the printout.
 */
package com.renbevo.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the game's part: launches the app, calls each plugin once with sample values and prints
 * what comes back. Run it with: mvn test -Dtest=PluginsExample
 */
@RunWith(RobolectricTestRunner.class)
public class PluginsExample {

    @Test
    public void playTheGamesPart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the launch so the permission and account are in place whenever the account
        // plugin looks for them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
        // Initialized before the launch, since the notifications plugin gets its WorkManager
        // through getInstance.
        WorkManagerTestInitHelper.initializeTestWorkManager(app);

        // Built directly, without LaunchTest.launch's reset, so plugin singletons already made
        // earlier in the same run would be reused; when the class runs alone, none exist yet.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        System.out.println("email: " + AccountInfoPlugin.instance().getEmail());
        System.out.println("indexed after start: " + LaunchTest.indexingClient().getIndexed().size() + " actions");
        for (Object action : LaunchTest.indexingClient().getIndexed()) {
            System.out.println("  " + action);
        }

        SharePlugin share = SharePlugin.instance();
        share.sendEmail("Big win", "I won 5000 coins", "Come and play", null);
        share.sendSMS("Big win", "I won 5000 coins");
        share.shareContent("Big win", "http://games.example/app", "Come and play", "I won 5000 coins", null);
        // Drains every started activity. sendEmail and shareContent start choosers that hold the
        // real intent under EXTRA_INTENT, while sendSMS starts its intent directly, so inner is
        // null for that one.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + started + " " + started.getExtras());
            Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
            if (inner != null)
                System.out.println("  holding: " + inner + " " + inner.getExtras());
        }
        share.copyToClipboard("Code", "LUCKY7");
        ClipData clip = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        System.out.println("clipboard: " + clip.getDescription().getLabel() + " = " + clip.getItemAt(0).getText());

        // Id 9001 with priority "1" posts with two buttons, as NotificationsTest shows; the hour's
        // delay is forced below rather than waited out.
        LocalNotificationsPlugin.instance().scheduleNotification("9001", "Daily bonus", "Your coins are ready",
                "1", "Collect", "Later", "1", "{\"bonus\":500}", null, 3600);
        // This is the only enqueued work in the run, so the first entry is this request.
        WorkInfo work = WorkManager.getInstance(app).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get().get(0);
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(work.getId());
        System.out.println("work: " + WorkManager.getInstance(app).getWorkInfoById(work.getId()).get());
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9001);
        System.out.println("posted: " + posted + " " + posted.extras);

        controller.pause().stop();
        // The same client's list is printed again, showing what the stop removed.
        System.out.println("indexed after stop: " + LaunchTest.indexingClient().getIndexed());
    }
}
