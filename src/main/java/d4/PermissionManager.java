package d4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.vallatra.mdoremi.DoremiApp;

import c4.PermissionListener;
import c4.PermissionRequest2;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions through Android's request, shown by {@link PermissionActivity},
 * and reports what the user granted or denied. Permissions already granted report at once.
 */
public final class PermissionManager {
  private static PermissionListener pending;

  private PermissionManager() {}

  public static Builder getInstance() {
    return new Builder();
  }

  public static final class Builder extends PermissionRequest2 {
    @Override
    public void start() {
      Context context = DoremiApp.getInstance();
      List<String> missing = new ArrayList<>();
      for (String permission : permissions) {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
          missing.add(permission);
        }
      }
      if (missing.isEmpty()) {
        if (listener != null) {
          listener.onGranted();
        }
        return;
      }
      pending = listener;
      context.startActivity(new Intent(context, PermissionActivity.class)
          .putExtra("permissions", missing.toArray(new String[0]))
          .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
  }

  /** Shows the system's permission request and hands the answer to the pending listener. */
  public static final class PermissionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (savedInstanceState == null) {
        requestPermissions(getIntent().getStringArrayExtra("permissions"), 1);
      }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      List<String> denied = new ArrayList<>();
      for (int i = 0; i < permissions.length; i++) {
        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
          denied.add(permissions[i]);
        }
      }
      PermissionListener listener = pending;
      pending = null;
      finish();
      if (listener == null) {
        return;
      }
      if (denied.isEmpty()) {
        listener.onGranted();
      } else {
        listener.onDenied(denied);
      }
    }
  }
}
