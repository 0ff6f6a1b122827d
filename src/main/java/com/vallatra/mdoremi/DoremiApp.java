/*
 * Application class that installs MultiDex and keeps a static reference to itself, reached through
 * Companion.getApp. At startup it sets the FingerPush app key and secret from string resources. It
 * also holds a started flag that SplashActivity sets to true.
 */
package com.vallatra.mdoremi;

import android.content.Context;

import com.fingerpush.android.FingerPushManager;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import kotlin.jvm.internal.Intrinsics;

public final class DoremiApp extends MultiDexApplication {

    public static final DoremiApp getInstance() {
        return instance;
    }

    private static DoremiApp instance;

    /**
     * Plain field with no synchronization, set through setStarted.
     */
    private boolean started;

    public final boolean getStarted() {
        return started;
    }

    public final void setStarted(boolean started) {
        this.started = started;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Runs in attachBaseContext so secondary dex files are loaded before onCreate needs any
        // class they hold.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Until this line runs, getInstance returns null and getApp falls through to throwUninitializedPropertyAccessException.
        instance = this;

        // Set in Application.onCreate, which runs before any activity, so later FingerPush calls
        // already have credentials.
        FingerPushManager.setAppKey(getString(R.string.finger_push_app_key));
        FingerPushManager.setAppSecret(getString(R.string.finger_push_app_secret));
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {
        public final DoremiApp getApp() {
            DoremiApp app = DoremiApp.getInstance();
            if (app != null) {
                return app;
            }
            Intrinsics.throwUninitializedPropertyAccessException("instance");
            // The call above always throws, so this return is never reached.
            return null;
        }

        private Companion() {}

    }
}
