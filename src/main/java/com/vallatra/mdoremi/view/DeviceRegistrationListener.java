/*
 * Logs the result of FingerPush device registration at error level under SplashActivity's tag, for
 * success and failure alike, and takes no other action.
 */
package com.vallatra.mdoremi.view;

import android.util.Log;

import com.fingerpush.android.NetworkUtility;

import org.json.JSONObject;

public final class DeviceRegistrationListener implements NetworkUtility.ObjectListener {
  /**
   * Package-private, so only this package creates it.
   */
  DeviceRegistrationListener() {}

  @Override
  public void onComplete(String code, String message, JSONObject jsonObject) {
    Log.e(SplashActivity.getTag(), "setDevice onComplete code : " + code + " || message : " + message);
  }

  @Override
  public void onError(String code, String message) {
    Log.e(SplashActivity.getTag(), "setDevice onError code : " + code + " || message : " + message);
  }
}
