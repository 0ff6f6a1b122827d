/*
 * A JUnit class that also runs from the command line: main runs the one Robolectric test, prints
 * each failure's trace and exits with 0 on success or 1 otherwise. The test starts whichever
 * activity the manifest marks as the launcher and drains the main looper. It then prints the
 * activity's class and the text of every visible, non-empty TextView, and does the same for a
 * dialog that is still showing.
 */
package com.vallatra.mdoremi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gun0912.tedpermission.provider.TedPermissionProvider;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: plays the Android host's part in Robolectric. Starts the launcher activity from the
 * manifest's MAIN/LAUNCHER intent, runs the main looper and prints what the screen shows.
 * Run with: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

  public static void main(String[] args) {
    Result result = JUnitCore.runClasses(AppStart.class);
    result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Robolectric.setupContentProvider(TedPermissionProvider.class); // as Android does at the app's start
    // The launcher component is read from the manifest instead of naming the activity class, so a
    // change of launcher needs no change here.
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> launcher =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    // setup() takes the activity through creation to resume and makes it visible before it is
    // returned.
    Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
    // Runs all the work queued on the main looper before the screen is read.
    shadowOf(Looper.getMainLooper()).idle();

    System.out.println("Screen: " + activity.getClass().getSimpleName());
    print(activity.getWindow().getDecorView());
    // Only the most recently created dialog is checked, and only while it is showing.
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      System.out.println("Dialog: " + dialog.getClass().getSimpleName());
      print(dialog.getWindow().getDecorView());
    }
  }

  private static void print(View view) {
    // A view that is not visible is skipped together with its whole subtree.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    }
    // Walks the children depth-first in child order, so the output follows the layout's order.
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        print(group.getChildAt(i));
      }
    }
  }
}
