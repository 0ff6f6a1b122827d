// Stand-in for the push SDK (com.fingerpush.android), which no registry serves.
package com.fingerpush.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;

public final class FingerNotification {
  private final Context context;
  private final NotificationManager manager;
  private Uri sound;
  private int id;
  private int icon;
  private Bitmap largeIcon;
  private int color;
  private String channelId = "";

  public FingerNotification(Context context) {
    this.context = context;
    this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  public void setSound(Uri sound) {
    this.sound = sound;
  }

  public void setNotificationIdentifier(int id) {
    this.id = id;
  }

  public void setIcon(int icon) {
    this.icon = icon;
  }

  public void setLargeIcon(Bitmap largeIcon) {
    this.largeIcon = largeIcon;
  }

  public void setColor(int color) {
    this.color = color;
  }

  public void createChannel(String id, String name) {
    channelId = id;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      manager.createNotificationChannel(new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT));
    }
  }

  public void showNotification(Bundle data, PendingIntent intent) {
    manager.notify(id, new NotificationCompat.Builder(context, channelId)
        .setSmallIcon(icon)
        .setLargeIcon(largeIcon)
        .setColor(color)
        .setSound(sound)
        .setContentTitle(data.getString("data.title", data.getString("title")))
        .setContentText(data.getString("data.message", data.getString("message")))
        .setContentIntent(intent)
        .setAutoCancel(true)
        .build());
  }
}
