// Stand-in for the push SDK (com.fingerpush.android), which no registry serves.
package com.fingerpush.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class FingerPushFcmListener extends Service {
  public abstract void onMessage(Context context, Bundle data);

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
