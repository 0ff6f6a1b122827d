/*
 * Startup screen. onBindingReady marks the app as started and shows a random splash image and the
 * version text. On a rooted device it stops at a dialog that can only exit the app. Otherwise it
 * registers the device with FingerPush and then either shows PermissionDialog or goes straight to
 * checkPermissions. checkPermissions needs a network: without one, a dialog opens the Wi-Fi picker
 * and exits. With one, MainActivity starts after one second and receives any link_url from the
 * launching intent.
 */
package com.vallatra.mdoremi.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fingerpush.android.FingerPushManager;
import com.vallatra.mdoremi.DoremiApp;
import com.vallatra.mdoremi.R;

import security.RootDetector;

import binding.ActivitySplashBinding;

import app.data.DeviceInfo;
import app.data.SessionPrefs;

import kotlin.collections.ArraysKt;
import kotlin.random.Random;

import app.dialog.DialogCallback;
import app.dialog.PermissionDialog;

/**
 * Silences the lint warning about a custom splash activity.
 */
@SuppressLint("CustomSplashScreen")
public final class SplashActivity extends BaseActivity<ActivitySplashBinding> {
    public SplashActivity() {
        super(R.layout.activity_splash);
    }

    public static final Companion Companion = new Companion();
    private static final String TAG = "javaClass";

    public static final String getTag() {
        return TAG;
    }

    @Override
    protected void onBindingReady() {
        super.onBindingReady();

        DoremiApp application = DoremiApp.Companion.getApp();
        application.setStarted(true);

        // pickSplashImage picks one of three drawables at random on each launch.
        getBinding().splashBackground.setBackgroundResource(pickSplashImage());
        // The version is a fixed "3.1.0" formatted into the R.string.ver template.
        getBinding().versionText.setText(getString(R.string.ver, "3.1.0"));

        RootDetector rootingChecker = new RootDetector(this);

        //--------------------------------------------------------------------
        // 루팅기기 확인작업
        //--------------------------------------------------------------------
        if (rootingChecker.isRooted()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.rooting_title)
                    .setMessage(R.string.rooting_message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (di, i) -> exitApp())
                    .show();
            // Returning here skips registration and navigation, so exiting is the only way on.
            return;
        }

        // Registration runs on both permission branches, and its result is only logged, so the
        // flow never waits for it.
        registerDevice();

        // When the flag is false, the flow continues only if PermissionDialog calls onGranted;
        // otherwise the splash stays on screen.
        boolean permissionChecked = SessionPrefs.INSTANCE.readBoolean("isPermissionChecked");
        if (!permissionChecked) {
            PermissionDialog permissionDialog = new PermissionDialog(this, new DialogCallback() {
                @Override
                public void onGranted() {
                    runPermissionCheck(SplashActivity.this);
                }
            });

            permissionDialog.show();
        } else {
            checkPermissions();
            // Runs right after navigation is posted and before it fires, and only on this branch,
            // even if the network check failed.
            SessionPrefs.INSTANCE.remove("USER_PASSWORD");
        }
    }

    //--------------------------------------------------------------------
    // 권한 확인작업
    //--------------------------------------------------------------------
    public static final void runPermissionCheck(SplashActivity activity) {
        activity.checkPermissions();
    }

    private void checkPermissions() {
        boolean networkAvailable = DeviceInfo.INSTANCE.isNetworkAvailable();
        if (!networkAvailable) {
            showNetworkError();
            return;
        }

        Log.d(TAG, "permissionCheck");
        scheduleNavigation();
    }

    private int pickSplashImage() {
        int[] options = {
                R.drawable.splash1,
                R.drawable.splash2,
                R.drawable.splash3,
        };

        return ArraysKt.random(options, Random.Default);
    }

    private void showNetworkError() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.app_name)
                .setMessage(R.string.net_error)
                .setPositiveButton(android.R.string.ok, (di, i) -> {
                    // Opens the system Wi-Fi picker; from API 28 the intent also gets
                    // FLAG_ACTIVITY_NEW_TASK, and the app exits right after starting it.
                    Intent openWiFiPrefs = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        openWiFiPrefs.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivity(openWiFiPrefs);
                    exitApp();
                }).show();
    }

    //--------------------------------------------------------------------
    // 기기정보 등록!!
    //--------------------------------------------------------------------
    private void registerDevice() {
        FingerPushManager fingerPushManager = FingerPushManager.getInstance(this);
        fingerPushManager.setDevice(new DeviceRegistrationListener());
    }

    private void scheduleNavigation() {
        // Posts to the main thread with a 1000 ms delay. Then it reads link_url, which is null
        // when the launching intent carried none, starts MainActivity and finishes so Back does
        // not return here.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            final String linkUrl = getIntent().getStringExtra("link_url");
            startActivity(MainActivity.Launcher.createIntent(this, linkUrl));
            finish();
        }, 1000L);
    }

    public static final class Companion {
        private Companion() {}
    }
}
