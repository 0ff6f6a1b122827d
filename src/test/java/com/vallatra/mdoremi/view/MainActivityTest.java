/*
 * Robolectric tests of the main screen. start sets the application's started flag and launches
 * MainActivity with a link_url extra, keeping the activity, its web view and that view's shadow.
 * idle drains the main looper so that queued work runs. The tests cover the web view's setup and
 * first page, the forward to the splash screen, the bridge's session and JavaScript replies, the
 * update dialog, back presses, links that come in new intents, and how links with a scheme other
 * than http(s) go to other apps.
 */
package com.vallatra.mdoremi.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import app.data.DeviceInfo;
import app.webview.*;
import com.vallatra.mdoremi.DoremiApp;
import com.vallatra.mdoremi.R;
import app.util.UrlConfig;
import java.lang.reflect.Proxy;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * The base URL that the tests append page names to.
   */
  private final String host = UrlConfig.getHost();
  private ActivityController<MainActivity> controller;
  private MainActivity activity;
  private WebView webView;
  private ShadowWebView web;

  /**
   * The started flag decides whether MainActivity stays or forwards to the splash screen, so it is
   * set before the activity is built.
   */
  private void start(boolean started) {
    ((DoremiApp) RuntimeEnvironment.getApplication()).setStarted(started);
    Intent intent = new Intent().putExtra("link_url", "http://a.b/c");
    // setup() takes the activity through creation to resume, so its onCreate work has run by the
    // time start returns.
    controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
    activity = controller.get();
    webView = activity.findViewById(R.id.webView);
    web = shadowOf(webView);
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void startedSetsUpWebViewAndLoadsLogin() {
    start(true);
    // The app's marker is added to the end of the default user agent rather than replacing it.
    assertTrue(webView.getSettings().getUserAgentString().endsWith(" APP_DOREMI"));
    assertTrue(webView.getSettings().getJavaScriptEnabled());
    assertTrue(CookieManager.getInstance().acceptCookie());
    // Page scripts reach the bridge under the name android.
    assertTrue(web.getJavascriptInterface("android") instanceof DoremiWebBridge);
    assertTrue(web.getWebChromeClient() instanceof DoremiChromeClient);
    assertTrue(web.getWebViewClient() instanceof WebViewClientImpl);
    // Although the intent carried a link, the first page loaded is the login page under the host.
    assertEquals(activity.getString(R.string.host_url) + "mLogin.do", web.getLastLoadedUrl());
  }

  @Test
  public void notStartedOpensSplashWithLink() {
    start(false);
    // The activity forwards to the splash screen and passes the link on unchanged.
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("http://a.b/c", next.getStringExtra("link_url"));
  }

  @Test
  public void bridgeCallsKeepSessionAndLoadJavascript() {
    start(true);
    DoremiWebBridge bridge = (DoremiWebBridge) web.getJavascriptInterface("android");
    SharedPreferences session = activity.getSharedPreferences("session", 0);
    // After each bridge call, idle lets the work queued on the main looper run before the loaded
    // URL is read.
    bridge.Appversion();
    idle();
    // The bridge answers by calling the page's get_appversion with the version as a quoted string.
    assertEquals("javascript:get_appversion('3.1.0');", web.getLastLoadedUrl());

    // Logs in with the third argument (auto-login) and the fourth (save-id) both Y; the single
    // quotes in the id and the token check the escaping done later.
    bridge.login_success("k'im", "t'1", "Y", "Y", "", "", "", "N");
    idle();
    assertEquals("k'im", session.getString("USER_ID", null));
    assertEquals("t'1", session.getString("USER_TOKEN", null));
    assertEquals("Y", session.getString("SAVE_ID", null));
    // Login also registers the user id with the push service, which logs its result under the tag
    // javaClass.
    assertTrue(ShadowLog.getLogsForTag("javaClass").stream()
        .anyMatch(l -> l.msg.endsWith("onComplete message : registered identity")));
    bridge.isSaveId(); // auto-login Y: no call
    idle();
    // The last URL is still the version call, so isSaveId loaded nothing.
    assertEquals("javascript:get_appversion('3.1.0');", web.getLastLoadedUrl());
    bridge.isAutoLogin();
    idle();
    // The reply carries the saved id, token and flag with the device id, and each single quote is
    // escaped with a backslash.
    assertEquals("javascript:isAutoLogin('k\\'im','t\\'1','Y','" + DeviceInfo.INSTANCE.deviceId()
        + "');", web.getLastLoadedUrl());

    // A second login with auto-login N stores N, and isSaveId now answers the page with the id and
    // the save-id flag.
    bridge.login_success("k'im", "t'1", "N", "Y", "", "", "", "N");
    bridge.isSaveId();
    idle();
    assertEquals("N", session.getString("AUTO_LOGIN", null));
    assertEquals("javascript:isSaveId('k\\'im','Y');", web.getLastLoadedUrl());

    bridge.logout();
    idle();
    // Logout clears every session value.
    assertTrue(session.getAll().isEmpty());
  }

  @Test
  public void updateAppOpensDialogOnlyForNewerVersion() {
    start(true);
    DoremiWebBridge bridge = (DoremiWebBridge) web.getJavascriptInterface("android");
    // Versions equal to or older than the app's own version open no dialog.
    bridge.updateApp("3.1.0", "", "N");
    bridge.updateApp("3.0.9", "", "N");
    idle();
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    // 3.1.1 is newer than 3.1.0 by its third part, so the update dialog shows.
    bridge.updateApp("3.1.1", "new", "N");
    idle();
    assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
  }

  @Test
  public void backGoesBackInWebViewElseHandlerToastsThenFinishes() {
    start(true);
    // With web history available, each page gets one back press, and the looper is then moved on
    // so that the presses never pair up.
    web.setCanGoBack(true);
    for (String page : new String[] {"main.do", "afterMobileLogin.do", "j_spring_security_check", "x.do"}) {
      webView.loadUrl(host + page);
      activity.getOnBackPressedDispatcher().onBackPressed();
      assertFalse(activity.isFinishing());
      // Moves on 2100 ms, past the 2000 ms exit interval, so the next press counts as a first
      // press again.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }
    // Only x.do went back in the web view; main, afterMobileLogin and the security check each
    // showed the exit toast instead.
    assertEquals(1, web.getGoBackInvocations());
    assertEquals(3, ShadowToast.shownToastCount());

    // Without history, the first press only shows the toast, and a second press within the
    // interval finishes the app.
    web.setCanGoBack(false);
    activity.getOnBackPressedDispatcher().onBackPressed();
    assertFalse(activity.isFinishing());
    assertEquals("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
    activity.getOnBackPressedDispatcher().onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void linkOnNewIntentLoadsOnHostElseOpensBrowser() {
    start(true);
    // Four links: a host page while the login page shows, the same host page again, an outside
    // page, and text that is not a URL.
    String[] links = {host + "n.do", host + "n.do", "https://example.com/x", "not a url"};
    // The web view's last URL after each link: the first is not loaded while the login page shows,
    // the second is, and the last two leave the URL unchanged.
    String[] loaded = {host + "mLogin.do", host + "n.do", host + "n.do", host + "n.do"};
    for (int i = 0; i < links.length; i++) {
      Intent intent = new Intent().putExtra("link_url", links[i]);
      controller.newIntent(intent);
      // The activity removes the extra once it has read it, so the same link is not handled twice.
      assertFalse(intent.hasExtra("link_url"));
      assertEquals(loaded[i], web.getLastLoadedUrl());
      Intent next = shadowOf(activity).getNextStartedActivity();
      // Only the outside link starts another activity, as a VIEW intent for that link.
      if (i == 2) assertEquals(Intent.ACTION_VIEW + links[2], next.getAction() + next.getData());
      else assertNull(next);
      // Leaves the login page so that the next host link gets loaded.
      if (i == 0) webView.loadUrl(host + "main.do");
    }
  }

  @Test
  public void nonWebSchemeGoesToItsApp() {
    start(true);
    // http and https links stay in the web view, so no activity is started.
    assertFalse(shouldOverride("https://example.com/"));
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertTrue(shouldOverride("tel:0101234"));
    Intent tel = shadowOf(activity).getNextStartedActivity();
    // A tel link becomes a VIEW intent for the same URI.
    assertEquals(Intent.ACTION_VIEW + "tel:0101234", tel.getAction() + tel.getData());
    assertTrue(shouldOverride("intent://s#Intent;scheme=zx;package=com.zx;end"));
    // An intent: link is parsed into the intent it describes, here one that names its target
    // package.
    assertEquals("com.zx", shadowOf(activity).getNextStartedActivity().getPackage());
    // Even when parsing or starting fails, the link is consumed, so the web view does not try to
    // load it.
    assertTrue(shouldOverride("intent:#Intent;S.x;end"));
  }

  private boolean shouldOverride(String url) {
    // Builds a request whose getUrl returns the given URL and whose other methods return null; the
    // client reads only getUrl.
    WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {WebResourceRequest.class},
        (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : null);
    return web.getWebViewClient().shouldOverrideUrlLoading(webView, request);
  }
}
