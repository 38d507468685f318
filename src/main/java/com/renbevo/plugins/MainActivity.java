/*
 * Creates the four plugin singletons once the Unity player exists, then relays the activity's
 * start and stop to each plugin in array order.
 */
package com.renbevo.plugins;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Launcher activity: hands itself and its UnityPlayer to every plugin and forwards onStart and
 * onStop to them.
 */
public class MainActivity extends UnityPlayerActivity {

    private UnityPlugin[] plugins;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built after super.onCreate so that mUnityPlayer is set before it is handed to each
        // plugin.
        plugins = new UnityPlugin[] { AccountInfoPlugin.instance(), AppIndexingPlugin.instance(),
                SharePlugin.instance(), LocalNotificationsPlugin.instance() };
        for (UnityPlugin plugin : plugins) {
            plugin.onCreate(this, mUnityPlayer);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (UnityPlugin plugin : plugins) {
            plugin.onStart();
        }
    }

    @Override
    protected void onStop() {
        // Plugins stop before the activity's own onStop, the reverse of onStart, where the
        // activity starts first.
        for (UnityPlugin plugin : plugins) {
            plugin.onStop();
        }
        super.onStop();
    }
}
