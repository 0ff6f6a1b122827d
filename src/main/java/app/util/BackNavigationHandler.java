package app.util;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * Back on a screen that has nowhere to go back to: the first press tells the user to press again,
 * and a second one within the interval closes the app.
 */
public final class BackNavigationHandler {
  private static final long EXIT_INTERVAL = 2000L;

  private final Activity activity;
  private long lastPressTime = -1L;

  public BackNavigationHandler(Activity activity) {
    this.activity = activity;
  }

  public void handleBack() {
    long now = SystemClock.elapsedRealtime();
    if (lastPressTime >= 0 && now - lastPressTime < EXIT_INTERVAL) {
      activity.finishAffinity();
      return;
    }
    lastPressTime = now;
    Toast.makeText(activity, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
  }
}
