/*
 * Launches SplashActivity from the launcher intent with a link extra and checks its start-up path.
 * On first start a PermissionDialog leads to a TedPermission request, which the test answers by
 * playing the host. A saved flag in the "session" preferences skips that dialog, and either way
 * MainActivity starts one second later carrying the link. With no network, or on a rooted device,
 * only an error dialog appears and nothing else starts. next() both idles the looper and consumes
 * one started intent, so the order of the checks matters.
 */
package com.vallatra.mdoremi.view;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import app.dialog.PermissionDialog;
import com.vallatra.mdoremi.DoremiApp;
import com.vallatra.mdoremi.R;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
  /**
   * Sent as the link_url extra and expected back unchanged on the MainActivity intent.
   */
  private static final String LINK = "http://localhost:8080/e.do?id=7";
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * The activity saves isPermissionChecked here and removes USER_PASSWORD from here, so the tests
   * seed it before launch().
   */
  private final SharedPreferences prefs = app.getSharedPreferences("session", Context.MODE_PRIVATE);

  /**
   * Checks that the manifest's launcher is SplashActivity, then runs its create, start and resume
   * with that intent.
   */
  private SplashActivity launch() {
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
    Robolectric.setupContentProvider(TedPermissionProvider.class); // as Android does at the app's start
    return Robolectric.buildActivity(SplashActivity.class, intent.putExtra("link_url", LINK)).setup().get();
  }

  /**
   * Runs due looper work without advancing the clock and returns the next started intent, or null.
   */
  private Intent next() {
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(app).getNextStartedActivity();
  }

  private PermissionDialog tapConfirm(int taps) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog instanceof PermissionDialog && dialog.isShowing());
    // A taps value above 1 checks that repeated confirms start only one request.
    for (int i = 0; i < taps; i++) dialog.findViewById(R.id.confirmButton).performClick();
    return (PermissionDialog) dialog;
  }

  /** Plays the host: opens the started TedPermissionActivity, answers Android's request. */
  private void answer(boolean grant) {
    // The library starts its own host activity, and Robolectric does not create it, so the test
    // builds it from the intent.
    Intent request = next();
    assertEquals(TedPermissionActivity.class.getName(), request.getComponent().getClassName());
    TedPermissionActivity host = Robolectric.buildActivity(TedPermissionActivity.class, request).setup().get();
    // The host's setup asks Android for the permissions, and that request is the next started
    // intent.
    assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next().getAction());
    ShadowActivity.PermissionsRequest req = shadowOf(host).getLastRequestedPermission();
    String[] asked = req.requestedPermissions;
    assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(READ_MEDIA_IMAGES, CAMERA, CALL_PHONE)));
    int[] results = new int[asked.length];
    // Results left at 0 mean PERMISSION_GRANTED; when refusing, every entry is set to -1, which is
    // PERMISSION_DENIED.
    if (grant) shadowOf(app).grantPermissions(asked); else Arrays.fill(results, -1);
    host.onRequestPermissionsResult(req.requestCode, asked, results);
    // The host finishes after either answer.
    assertTrue(host.isFinishing());
  }

  private void assertMainAfterOneSecond(SplashActivity splash) {
    // Nothing has started before the clock moves, so MainActivity is delayed rather than started
    // at once.
    assertNull(next());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    Intent main = next();
    assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    assertEquals(LINK, main.getStringExtra("link_url"));
    assertTrue(splash.isFinishing());
  }

  @Test
  public void firstStartAsksPermissionsThenOpensMainWithLink() {
    SplashActivity splash = launch();
    assertTrue(DoremiApp.getInstance().getStarted());
    assertEquals(app.getString(R.string.ver, "3.1.0"), splash.getBinding().versionText.getText().toString());
    assertNotNull(splash.getBinding().splashBackground.getBackground());
    assertFalse(ShadowLog.getLogsForTag("javaClass").isEmpty()); // device registered
    PermissionDialog dialog = tapConfirm(1);
    answer(true);
    assertTrue(prefs.getBoolean("isPermissionChecked", false));
    assertFalse(dialog.isShowing());
    assertMainAfterOneSecond(splash);
  }

  @Test
  public void doubleTapAsksOnceAndDeniedStillGoesOn() {
    SplashActivity splash = launch();
    PermissionDialog dialog = tapConfirm(2);
    answer(false);
    // A second confirm would have started a second TedPermissionActivity here.
    assertNull(next()); // the second tap started no second request
    // Refusal still saves the flag, which the saved-flag test shows skips the dialog on the next
    // launch.
    assertTrue(prefs.getBoolean("isPermissionChecked", false));
    assertFalse(dialog.isShowing());
    assertMainAfterOneSecond(splash);
  }

  @Test
  public void savedFlagSkipsDialogAndForgetsPassword() {
    // commit() writes at once, so both values are in place before launch reads them.
    prefs.edit().putBoolean("isPermissionChecked", true).putString("USER_PASSWORD", "pw").commit();
    SplashActivity splash = launch();
    assertNull(ShadowDialog.getLatestDialog());
    // With the flag saved, launching removes the stored password.
    assertFalse(prefs.contains("USER_PASSWORD"));
    assertMainAfterOneSecond(splash);
  }

  /** Only this dialog; its OK (exits the JVM) is not pressed. */
  private void assertOnlyDialog(int message) {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertEquals(app.getString(message), shadowOf(dialog).getMessage().toString());
    assertNotNull(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    // Counts every dialog shown, which proves that the permission dialog never appeared.
    assertEquals(1, ShadowDialog.getShownDialogs().size());
    // Two seconds passes the one-second delay, so a null next() shows that MainActivity is not
    // started at all.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertNull(next());
  }

  @Test
  public void noNetworkShowsErrorOnly() {
    prefs.edit().putBoolean("isPermissionChecked", true).commit();
    // A null active network makes the launch take the network-error path.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    launch();
    assertOnlyDialog(R.string.net_error);
  }

  @Test
  public void rootedDeviceShowsRootingDialogOnly() {
    PackageInfo magisk = new PackageInfo();
    magisk.packageName = "com.topjohnwu.magisk";
    // Installing a package with this name is the only change made here, and it is enough to bring
    // up the rooting dialog.
    shadowOf(app.getPackageManager()).installPackage(magisk);
    launch();
    assertOnlyDialog(R.string.rooting_message); // no permission dialog
    // No registration log appears, so the rooting check stops start-up before the device is
    // registered.
    assertTrue(ShadowLog.getLogsForTag("javaClass").isEmpty()); // no device registration
  }
}
