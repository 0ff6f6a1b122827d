/*
 * Robolectric tests of the push service and of the push manager's listeners. tapOf feeds one
 * message to a fresh IntentService and checks the notification that it posts: it is on the default
 * channel, and a tap opens MainActivity as single-top. The tap intent is returned so that tests
 * can read its link_url extra. The other tests check that two pushes keep their own links, that
 * both key forms carry the link, that a message without a link gives an empty string, and that
 * device and identity registration report to their listener.
 */
package com.vallatra.mdoremi.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import com.fingerpush.android.FingerPushManager;
import com.fingerpush.android.NetworkUtility;
import com.vallatra.mdoremi.DoremiApp;
import com.vallatra.mdoremi.R;
import com.vallatra.mdoremi.view.MainActivity;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntentServiceTest {
  private static Intent tapOf(String key, String link) {
    IntentService service = Robolectric.setupService(IntentService.class);
    NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    Bundle data = new Bundle();
    data.putString("data.title", "title");
    // A null key leaves the message with a title only, for the case with no link.
    if (key != null) data.putString(key, link);
    service.onMessage(service, data);
    // Reads the first notification that has been posted.
    Notification n = shadowOf(nm).getAllNotifications().get(0);
    assertEquals(service.getString(R.string.default_notification_channel_id), n.getChannelId());
    // The saved intent is the one that the notification's PendingIntent starts on a tap.
    Intent tap = shadowOf(n.contentIntent).getSavedIntent();
    assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
    return tap;
  }

  @Test
  public void eachPushOpensItsOwnLink() {
    tapOf("l", "https://a/1");
    // Lets the clock move on by a millisecond between the two pushes.
    SystemClock.sleep(1);
    tapOf("l", "https://a/2");
    NotificationManager nm = (NotificationManager)
        RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    Set<String> links = new HashSet<>();
    for (Notification n : shadowOf(nm).getAllNotifications()) {
      links.add(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("link_url"));
    }
    // Both links remain, so the second push neither replaced the first notification nor overwrote
    // its intent's extra.
    assertEquals(new HashSet<>(Arrays.asList("https://a/1", "https://a/2")), links);
  }

  @Test
  public void dataLinkOpensMainActivityWithIt() {
    // A link under data.l is passed on as link_url.
    assertEquals("https://a/1", tapOf("data.l", "https://a/1").getStringExtra("link_url"));
  }

  @Test
  public void plainLinkOpensMainActivityWithIt() {
    // A link under the plain key l is passed on the same way.
    assertEquals("https://a/2", tapOf("l", "https://a/2").getStringExtra("link_url"));
  }

  @Test
  public void noLinkGivesEmptyLinkUrl() {
    // With no link, the extra is an empty string rather than absent.
    assertEquals("", tapOf(null, null).getStringExtra("link_url"));
  }

  @Test
  public void deviceAndIdentityReachListeners() {
    DoremiApp app = (DoremiApp) RuntimeEnvironment.getApplication();
    StringBuilder calls = new StringBuilder();
    // Records each callback as text, so the order of the three results can be checked at the end.
    NetworkUtility.ObjectListener listener = new NetworkUtility.ObjectListener() {
      @Override public void onComplete(String code, String message, JSONObject result) {
        calls.append("complete:").append(result).append(';');
      }

      @Override public void onError(String code, String message) {
        calls.append("error;");
      }
    };
    FingerPushManager manager = FingerPushManager.getInstance(app);
    manager.setDevice(listener);
    // A named identity succeeds and echoes the identity back, while the empty name that follows
    // reaches onError.
    manager.setIdentity("user", listener);
    manager.setIdentity("", listener);
    String s = calls.toString();
    // setDevice completes first, with a result that begins with a device field.
    assertTrue(s, s.startsWith("complete:{\"device\":"));
    assertTrue(s, s.endsWith(";complete:{\"identity\":\"user\"};error;"));
  }
}
