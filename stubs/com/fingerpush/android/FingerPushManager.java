// Stand-in for the push SDK (com.fingerpush.android), which no registry serves.
// No push server: each call answers its listener from what it was given.
package com.fingerpush.android;

import android.content.Context;
import android.provider.Settings;
import java.util.Collections;
import org.json.JSONObject;

public final class FingerPushManager {
  private static String appKey;
  private static String appSecret;
  private final Context context;

  private FingerPushManager(Context context) {
    this.context = context;
  }

  public static void setAppKey(String key) {
    appKey = key;
  }

  public static void setAppSecret(String secret) {
    appSecret = secret;
  }

  public static FingerPushManager getInstance(Context context) {
    return new FingerPushManager(context.getApplicationContext());
  }

  public void setDevice(NetworkUtility.ObjectListener listener) {
    String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    answer(listener, "device", deviceId == null ? context.getPackageName() : deviceId);
  }

  public void setIdentity(String identity, NetworkUtility.ObjectListener listener) {
    if (identity == null || identity.isEmpty()) {
      listener.onError("400", "no identity given");
    } else {
      answer(listener, "identity", identity);
    }
  }

  private static void answer(NetworkUtility.ObjectListener listener, String name, String value) {
    if (appKey == null || appKey.isEmpty() || appSecret == null || appSecret.isEmpty()) {
      listener.onError("401", "app key or secret not set");
    } else {
      listener.onComplete("200", "registered " + name, new JSONObject(Collections.singletonMap(name, value)));
    }
  }
}
