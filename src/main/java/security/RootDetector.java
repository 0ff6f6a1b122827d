package security;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

/**
 * Looks for the usual signs of a rooted device: a build signed with test keys, an su binary, or
 * an installed root manager app.
 */
public final class RootDetector {
  private static final String[] SU_PATHS = {
      "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/sd/xbin/su",
      "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
      "/system/app/Superuser.apk"
  };
  private static final String[] ROOT_APPS = {
      "com.topjohnwu.magisk", "eu.chainfire.supersu", "com.noshufou.android.su",
      "com.koushikdutta.superuser", "com.thirdparty.superuser", "com.yellowes.su"
  };

  private final Context context;

  public RootDetector(Context context) {
    this.context = context;
  }

  public boolean isRooted() {
    if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
      return true;
    }
    for (String path : SU_PATHS) {
      if (new File(path).exists()) {
        return true;
      }
    }
    PackageManager packageManager = context.getPackageManager();
    for (String packageName : ROOT_APPS) {
      try {
        packageManager.getPackageInfo(packageName, 0);
        return true;
      } catch (PackageManager.NameNotFoundException notInstalled) {
        // not this one
      }
    }
    return false;
  }
}
