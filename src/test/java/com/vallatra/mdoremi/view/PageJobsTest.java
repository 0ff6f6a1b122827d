/*
 * Drives MainActivity's WebView under Robolectric by calling its chrome client and JavaScript
 * bridge directly, as the WebView would, then checks the dialogs, toasts and started activities
 * that follow. setUp builds a fresh activity for each test, and the helpers idle the main looper
 * so that posted work runs before any check. Every callback handed to the app appends to got, so
 * each test ends by asserting what was received and in what order.
 */
package com.vallatra.mdoremi.view;

import static android.Manifest.permission.*;
import static android.app.Activity.*;
import static android.app.DownloadManager.*;
import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.webkit.*;
import androidx.core.content.FileProvider;
import app.dialog.ImageSourceDialog;
import app.util.UrlConfig;
import app.dialog.ImageSourceDialog.ImageSourceDialogListener;
import app.webview.*;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;
import com.vallatra.mdoremi.*;
import java.io.File;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PageJobsTest {
  /** Robolectric has no WebView provider: parse the result as it does. */
  @Implements(WebChromeClient.FileChooserParams.class)
  public static class ShadowParams {
    /**
     * Gives the one data URI only for RESULT_OK with an intent that carries data, and null
     * otherwise; the camera result, which arrives without an intent, therefore parses to null
     * here, and the photo URI the test expects has to come from the app.
     */
    @Implementation protected static Uri[] parseResult(int code, Intent i) {
      return code != RESULT_OK || i == null || i.getData() == null ? null : new Uri[] {i.getData()};
    }
  }

  /**
   * Must equal the authority the app builds its content URIs with, since both URI comparisons
   * below rely on it.
   */
  private static final String AUTHORITY = "com.vallatra.mdoremi.provider";
  private final Application app = RuntimeEnvironment.getApplication();
  private final List<Object> got = new ArrayList<>();
  /**
   * Records only the first URI of each answer, or null when the page is answered with null.
   */
  private final ValueCallback<Uri[]> page = u -> got.add(u == null ? null : u[0]);
  private MainActivity activity;
  private WebView web;
  private WebChromeClient chrome;

  @Before public void setUp() {
    // FileProvider keeps the roots of an earlier test's folders
    ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    ((DoremiApp) app).setStarted(true);
    Robolectric.setupContentProvider(TedPermissionProvider.class); // as Android does at the app's start
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    web = activity.findViewById(R.id.webView);
    // Taken from the shadow so the tests can fire the page callbacks themselves.
    chrome = shadowOf(web).getWebChromeClient();
  }

  /**
   * Idles first so that a dialog posted by the last call is showing, clicks the given button on
   * the newest AlertDialog unless button is 0 (no DialogInterface button has that value), then
   * idles again so that work posted by the click has run.
   */
  private static AlertDialog press(int button) {
    ShadowLooper.idleMainLooper();
    AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
    if (button != 0) d.getButton(button).performClick();
    ShadowLooper.idleMainLooper();
    return d;
  }

  /**
   * Calls the bridge as page script would, then returns the dialog's title and whether its
   * negative button shows: "N" gives the plain update title with a negative button, and "Y" gives
   * the mandatory title without one.
   */
  private String update(String yn) {
    ((DoremiWebBridge) shadowOf(web).getJavascriptInterface("android")).updateApp("3.2.0", "", yn);
    AlertDialog d = press(0);
    return shadowOf(d).getTitle() + " " + d.getButton(BUTTON_NEGATIVE).isShown();
  }

  /**
   * Marks the shadow request finished and broadcasts completion for id, which may differ from the
   * request's own id; press(0) idles so that the app's receiver handles it.
   */
  private void complete(ShadowDownloadManager.ShadowRequest req, int status, long id) {
    req.setStatus(status);
    app.sendBroadcast(new Intent(ACTION_DOWNLOAD_COMPLETE).putExtra(EXTRA_DOWNLOAD_ID, id));
    press(0);
  }

  @Test public void updateDownloadsThenInstalls() {
    assertEquals("업데이트 알림 true", update("N"));
    assertEquals("필수 업데이트 알림 false", update("Y"));
    press(BUTTON_POSITIVE);
    ShadowDownloadManager dm = shadowOf(app.getSystemService(DownloadManager.class));
    // Ids are taken to run 0, 1, … in enqueue order, so count − 1 is the request just queued by
    // the positive press.
    long id = dm.getRequestCount() - 1;
    ShadowDownloadManager.ShadowRequest req = shadowOf(dm.getRequest(id));
    assertEquals(UrlConfig.getDownloadUrl(), req.getUri().toString());
    File apk = new File(req.getDestination().getPath());
    assertEquals(app.getExternalFilesDir(null), apk.getParentFile());

    // A completion for a different id must be ignored: the single toast counted below shows it
    // raised none, and no install starts.
    complete(req, STATUS_SUCCESSFUL, id + 1);
    complete(req, STATUS_FAILED, id);
    assertEquals("다운로드에 실패하였습니다.", ShadowToast.getTextOfLatestToast());
    assertEquals(1, ShadowToast.shownToastCount());
    assertNull(shadowOf(app).getNextStartedActivity());
    // Only success for the app's own id installs the APK, through an ACTION_VIEW intent whose data
    // is a FileProvider content URI rather than the file path.
    complete(req, STATUS_SUCCESSFUL, id);
    assertEquals("다운로드가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
    Intent install = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive",
        install.getAction() + " " + install.getType());
    assertEquals(FileProvider.getUriForFile(app, AUTHORITY, apk), install.getData());
  }

  /**
   * Opens the chooser, then builds the TedPermissionActivity the app started, because Robolectric
   * does not create started activities. With permissions already granted, the image source dialog
   * follows, and the row that is tapped decides which intent is returned. Permissions must be
   * granted before this is called.
   */
  private Intent choose(int layout) {
    chrome.onShowFileChooser(web, page, null);
    Robolectric.buildActivity(TedPermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    ShadowDialog.getLatestDialog().findViewById(layout).performClick();
    return shadowOf(activity).getNextStartedActivityForResult().intent;
  }

  /**
   * Installs ShadowParams for this test only.
   */
  @Config(shadows = ShadowParams.class)
  @Test public void fileChooserHandsPickedOrCapturedUri() {
    shadowOf(app).grantPermissions(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO, CAMERA);
    Intent album = choose(R.id.albumLayout);
    assertEquals(Intent.ACTION_GET_CONTENT + " image/*", album.getAction() + " " + album.getType());
    Uri picked = Uri.parse("content://media/7");
    shadowOf(activity).receiveResult(album, RESULT_OK, new Intent().setData(picked));

    Intent camera = choose(R.id.cameraLayout);
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
    assertEquals(AUTHORITY, photo.getAuthority());
    // The app creates the capture target in its Pictures folder before starting the camera and
    // exposes it through FileProvider.
    assertTrue(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.getLastPathSegment()).exists());
    // No result intent, as from a camera that writes to EXTRA_OUTPUT; got still receives photo.
    shadowOf(activity).receiveResult(camera, RESULT_OK, null);

    shadowOf(activity).receiveResult(choose(R.id.albumLayout), RESULT_CANCELED, null);
    // A chooser left waiting here, followed by a new request, adds exactly one null to got, which
    // is the last entry below.
    choose(R.id.albumLayout);
    chrome.onShowFileChooser(web, page, null);
    assertEquals(Arrays.asList(picked, photo, null, null), got);
  }

  @Test public void pageDialogsAnswerThePage() {
    JsResult alert = new JsResult(r -> {});
    JsResult confirm = new JsResult(r -> {});
    chrome.onJsAlert(web, "", "안녕", alert);
    assertEquals("안녕", shadowOf(press(0)).getMessage());
    // The alert offers only a positive button, and pressing it confirms the JsResult.
    assertFalse(press(BUTTON_POSITIVE).getButton(BUTTON_NEGATIVE).isShown());
    assertTrue(alert.getResult());
    chrome.onJsConfirm(web, "", "삭제?", confirm);
    press(BUTTON_NEGATIVE);
    assertTrue(shadowOf(confirm).wasCancelled());

    String[] asked = {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
    PermissionRequest request = new PermissionRequest() {
      @Override public Uri getOrigin() { return Uri.parse("https://page.test"); }
      @Override public String[] getResources() { return asked; }
      @Override public void grant(String[] r) { got.add(r); }
      @Override public void deny() { got.add("denied"); }
    };
    chrome.onPermissionRequest(request);
    // The prompt shows the origin, a newline, then the requested resource.
    assertEquals("https://page.test\n" + asked[0], shadowOf(press(0)).getMessage());
    press(BUTTON_POSITIVE);
    chrome.onPermissionRequest(request);
    press(BUTTON_NEGATIVE);
    // List equality compares the arrays by identity, so grant must receive the very array that
    // getResources returned.
    assertEquals(Arrays.asList(asked, "denied"), got);
  }

  @Test public void popupOpensInDialogAndCloses() {
    WebView.WebViewTransport transport = web.new WebViewTransport();
    Handler target = new Handler(Looper.getMainLooper(), m -> got.add(m.obj));
    // Not a dialog window, and with a user gesture; the message carries the transport that the app
    // fills and sends back.
    chrome.onCreateWindow(web, false, true, Message.obtain(target, 1, transport));
    press(0);
    WebView popup = transport.getWebView();
    Dialog d = ShadowDialog.getLatestDialog();
    // The popup is hosted in the dialog's window, sized -1 by -1, which is MATCH_PARENT.
    assertSame(d.getWindow().getDecorView(), popup.getRootView());
    assertEquals("-1 -1 true", d.getWindow().getAttributes().width + " "
        + d.getWindow().getAttributes().height + " " + d.isShowing());
    assertTrue(popup.getSettings().getJavaScriptEnabled() && popup.getSettings().supportMultipleWindows());
    assertTrue(shadowOf(popup).getWebViewClient() instanceof WebViewClientImpl);
    // The handler received the transport exactly once, so the message was sent after the transport
    // was filled.
    assertEquals(Arrays.asList(transport), got);
    shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
    assertFalse(d.isShowing());
  }

  @Test public void imageSourceChoiceReachesListenerAndCloses() {
    ImageSourceDialogListener l = new ImageSourceDialogListener() {
      @Override public void onCameraSelected() { got.add("camera"); }
      @Override public void onAlbumSelected() { got.add("album"); }
    };
    int[] taps = {R.id.cameraLayout, R.id.albumLayout, R.id.albumLayout};
    for (int i = 0; i < 3; i++) {
      // The third dialog has no listener: tapping it must still dismiss it and add nothing to got.
      ImageSourceDialog d = new ImageSourceDialog(activity, i < 2 ? l : null);
      d.show();
      d.findViewById(taps[i]).performClick();
      assertFalse(d.isShowing());
    }
    assertEquals(Arrays.asList("camera", "album"), got);
  }
}
