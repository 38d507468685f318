package com.renbevo.plugins;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

/**
 * Base of every plugin: the launcher activity hands itself to onCreate and forwards onStart and
 * onStop.
 */
public abstract class UnityPlugin {

    protected String TAG = "UnityPlugin";

    protected Activity unityActivity;

    public void onCreate(Activity activity, UnityPlayer player) {
        // Every other method depends on this. Calling getRootContext before onCreate throws
        // NullPointerException.
        unityActivity = activity;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    protected Context getRootContext() {
        // The application context outlives the activity, so it is the one to hand to WorkManager
        // and preferences.
        return unityActivity.getApplicationContext();
    }

    /**
     * True when the device runs at most the given SDK level.
     */
    protected boolean allowedSDK(int sdk) {
        // Inclusive: allowedSDK(23) is true on 23 and false on 24.
        return Build.VERSION.SDK_INT <= sdk;
    }
}
