/*
 * Helpers the other tests share to start the app from a clean slate and to look inside the
 * indexing plugin. The test itself checks that MainActivity hands itself to every plugin, and that
 * start connects the indexing client and stop disconnects it.
 */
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

    /** Starts the app as a new process would: no plugin kept from an earlier launch. */
    static ActivityController<MainActivity> launch() throws Exception {
        // Clearing each singleton's static field makes the next instance() call build a new
        // plugin, which the new activity's onCreate then hands itself to.
        for (Class<?> plugin : new Class<?>[] { AccountInfoPlugin.class, AppIndexingPlugin.class,
                SharePlugin.class, LocalNotificationsPlugin.class }) {
            Field instance = plugin.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // setup() drives the activity through create, start and resume to visible, so every plugin
        // has seen onCreate and onStart.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** A private field of the App Indexing plugin, read as a run would inspect it. */
    static Object indexingField(String name) throws Exception {
        // Call only after launch(): before it, instance() builds a plugin that has never seen
        // onCreate.
        Field field = AppIndexingPlugin.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(AppIndexingPlugin.instance());
    }

    static GoogleApiClient indexingClient() throws Exception {
        return (GoogleApiClient) indexingField("mClient");
    }

    @Test
    public void launchHandsTheActivityToEveryPluginAndForwardsStartAndStop() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();

        for (UnityPlugin plugin : new UnityPlugin[] { AccountInfoPlugin.instance(), AppIndexingPlugin.instance(),
                SharePlugin.instance(), LocalNotificationsPlugin.instance() }) {
            // TAG serves as the failure message, naming the plugin whose activity differs.
            assertSame(plugin.TAG, activity, plugin.unityActivity);
        }
        assertTrue(indexingClient().isConnected());

        controller.pause().stop();
        assertFalse(indexingClient().isConnected());
    }
}
