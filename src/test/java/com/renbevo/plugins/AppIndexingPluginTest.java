/*
 * Launches the app and checks two things: start indexes the app and each of its machines through
 * the indexing client, and stop removes every action and disconnects.
 */
package com.renbevo.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.Uri;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppIndexingPluginTest {

    @Test
    public void startIndexesTheAppAndEveryMachineAndStopEndsThem() throws Exception {
        ActivityController<MainActivity> controller = LaunchTest.launch();
        GoogleApiClient client = LaunchTest.indexingClient();
        // The reference is kept, and the same list is checked after stop, so the plugin must empty
        // it in place rather than replace it.
        List<Object> indexed = client.getIndexed();
        String[] titles = (String[]) LaunchTest.indexingField("machineTitles");
        String[] urls = (String[]) LaunchTest.indexingField("machineWebUrls");

        assertEquals(57, indexed.size());
        // Entry 0 is the app's own view action; the entries after it follow the machine title and
        // URL arrays in order, each pointing at the app URI.
        assertEquals(Action.newAction(Action.TYPE_VIEW, "Hot Vegas Slots", AppIndexingPlugin.WEB_URL,
                AppIndexingPlugin.APP_URI), indexed.get(0));
        for (int i = 0; i < titles.length; i++) {
            assertEquals(Action.newAction(Action.TYPE_VIEW, titles[i], Uri.parse(urls[i]),
                    AppIndexingPlugin.APP_URI), indexed.get(i + 1));
        }

        // MainActivity forwards only stop, not pause, to the plugins, so the removal below happens
        // in the plugin's onStop.
        controller.pause().stop();
        assertEquals(0, indexed.size());
        assertFalse(client.isConnected());
    }
}
