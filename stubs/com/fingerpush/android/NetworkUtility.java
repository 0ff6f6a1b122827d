// Stand-in for the push SDK (com.fingerpush.android), which no registry serves.
package com.fingerpush.android;

import org.json.JSONObject;

public final class NetworkUtility {
  public interface ObjectListener {
    void onComplete(String code, String message, JSONObject result);

    void onError(String code, String message);
  }
}
