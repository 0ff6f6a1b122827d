/*
 * Receives FingerPush FCM messages and shows each one as a notification whose tap opens
 * MainActivity. The payload's link is passed on as the "link_url" extra. The notification uses the
 * default notification sound, the launcher icon and a grey color. On Android O and later, it also
 * gets a channel named from string resources.
 */
package com.vallatra.mdoremi.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.fingerpush.android.FingerNotification;
import com.fingerpush.android.FingerPushFcmListener;
import com.vallatra.mdoremi.R;
import com.vallatra.mdoremi.view.MainActivity;

public final class IntentService extends FingerPushFcmListener {

  @Override
  public void onMessage(Context context, Bundle data) {
    Intent intent = new Intent(this, MainActivity.class);
    // With SINGLE_TOP, a MainActivity already on top of the stack is reused instead of a new one
    // being stacked.
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

    // Takes "data.l" first, then "l", then the empty string; a bundle with only "l" yields that
    // value.
    final String linkUrl = data.getString("data.l", data.getString("l",""));

    intent.putExtra("link_url", linkUrl);

    // From API 31, every PendingIntent must state its mutability. FLAG_ONE_SHOT lets it fire only
    // once. A request code per message keeps an earlier, untapped push's link from being reused.
    int pendingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_ONE_SHOT;
    PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, pendingFlags);


    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    final FingerNotification fingerNotification = new FingerNotification(this);
    fingerNotification.setSound(defaultSoundUri);
    // Uses the current time as the ID, so each push gets its own notification instead of replacing
    // the last one; two pushes in the same millisecond share an ID.
    fingerNotification.setNotificationIdentifier((int) System.currentTimeMillis());
    fingerNotification.setIcon(R.mipmap.ic_launcher);
    fingerNotification.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
    fingerNotification.setColor(Color.rgb(100,100,100));

    // Notification channels exist only from API 26, so older devices skip createChannel.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String channelId = getString(R.string.default_notification_channel_id);
      String channelName = getString(R.string.default_notification_channel_name);
      fingerNotification.createChannel(channelId, channelName);
    }

    fingerNotification.showNotification(data, pendingIntent);
  }

  public static final Companion Companion = new Companion();

  private static final String TAG = "javaClass";

  public static final class Companion {

    private Companion() {}
  }
}
