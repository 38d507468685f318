package com.renbevo.plugins;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    static GoogleApiClient indexingClient() throws Exception {
        Field field = AppIndexingPlugin.class.getDeclaredField("mClient");
        field.setAccessible(true);
        return (GoogleApiClient) field.get(AppIndexingPlugin.instance());
    }

    @Test
    public void launchHandsTheActivityToEveryPluginAndForwardsStartAndStop() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        for (UnityPlugin plugin : new UnityPlugin[] { AccountInfoPlugin.instance(), AppIndexingPlugin.instance(),
                SharePlugin.instance(), LocalNotificationsPlugin.instance() }) {
            assertSame(plugin.TAG, activity, plugin.unityActivity);
        }
        assertTrue(indexingClient().isConnected());

        controller.pause().stop();
        assertFalse(indexingClient().isConnected());
    }
}
