package app.util;

import com.vallatra.mdoremi.DoremiApp;
import com.vallatra.mdoremi.R;

/**
 * The web server's addresses, from the settings in res/values.
 */
public final class UrlConfig {
  private UrlConfig() {}

  /** The base URL, ending in "/". */
  public static String getHost() {
    return DoremiApp.getInstance().getString(R.string.host_url);
  }

  /** The APK that the app update fetches. */
  public static String getDownloadUrl() {
    return DoremiApp.getInstance().getString(R.string.download_url);
  }
}
