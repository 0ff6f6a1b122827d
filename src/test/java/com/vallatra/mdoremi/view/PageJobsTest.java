package com.vallatra.mdoremi.view;

import static android.app.DownloadManager.*;
import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.webkit.*;
import androidx.core.content.FileProvider;
import app.dialog.ImageSourceDialog;
import app.webview.*;
import com.vallatra.mdoremi.*;
import java.io.File;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PageJobsTest {
  /** The WebView provider is not in Robolectric: parse the result as it does. */
  @Implements(WebChromeClient.FileChooserParams.class)
  public static class ShadowParams {
    @Implementation protected static Uri[] parseResult(int code, Intent i) {
      return code != Activity.RESULT_OK || i == null || i.getData() == null ? null : new Uri[] {i.getData()};
    }
  }

  private final Application app = RuntimeEnvironment.getApplication();
  private final List<Object> got = new ArrayList<>();
  private MainActivity activity;
  private WebView web;
  private WebChromeClient chrome;

  @Before public void setUp() {
    // FileProvider keeps its roots across tests, and each test has its own folders.
    ((Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    ((DoremiApp) app).setStarted(true);
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    web = activity.findViewById(R.id.webView);
    chrome = shadowOf(web).getWebChromeClient();
  }

  private static AlertDialog press(int button) {
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
    if (button != 0) d.getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    return d;
  }

  private void complete(ShadowDownloadManager.ShadowRequest req, int status, long id) {
    req.setStatus(status);
    app.sendBroadcast(new Intent(ACTION_DOWNLOAD_COMPLETE).putExtra(EXTRA_DOWNLOAD_ID, id));
    press(0);
  }

  @Test public void updateDownloadsThenInstalls() {
    DoremiWebBridge bridge = (DoremiWebBridge) shadowOf(web).getJavascriptInterface("android");
    bridge.updateApp("3.2.0", "", "N");
    AlertDialog d = press(0);
    assertEquals("업데이트 알림", shadowOf(d).getTitle());
    assertTrue(d.getButton(BUTTON_NEGATIVE).isShown());
    bridge.updateApp("3.2.0", "새 버전", "Y");
    d = press(0);
    assertEquals("필수 업데이트 알림", shadowOf(d).getTitle());
    assertFalse(d.getButton(BUTTON_NEGATIVE).isShown());
    press(BUTTON_POSITIVE);

    ShadowDownloadManager dm = shadowOf(app.getSystemService(DownloadManager.class));
    long id = dm.getRequestCount() - 1;
    ShadowDownloadManager.ShadowRequest req = shadowOf(dm.getRequest(id));
    assertEquals(f4.UrlConfig.getDownloadUrl(), req.getUri().toString());
    File apk = new File(req.getDestination().getPath());
    assertEquals(app.getExternalFilesDir(null), apk.getParentFile());

    complete(req, STATUS_SUCCESSFUL, id + 1);
    assertNull(ShadowToast.getLatestToast());
    complete(req, STATUS_FAILED, id);
    assertEquals("다운로드에 실패하였습니다.", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(app).getNextStartedActivity());
    complete(req, STATUS_SUCCESSFUL, id);
    assertEquals("다운로드가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
    Intent install = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals("application/vnd.android.package-archive", install.getType());
    assertEquals(FileProvider.getUriForFile(app, "com.vallatra.mdoremi.provider", apk), install.getData());
  }

  private Intent choose(int layout) {
    chrome.onShowFileChooser(web, got::add, null);
    ShadowDialog.getLatestDialog().findViewById(layout).performClick();
    return shadowOf(activity).getNextStartedActivityForResult().intent;
  }

  @Config(shadows = ShadowParams.class)
  @Test public void fileChooserHandsPickedOrCapturedUri() {
    shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
        android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.CAMERA);
    Intent album = choose(R.id.albumLayout);
    assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
    assertEquals("image/*", album.getType());
    Uri picked = Uri.parse("content://media/external/images/7");
    shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));

    Intent camera = choose(R.id.cameraLayout);
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
    Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
    assertEquals("com.vallatra.mdoremi.provider", photo.getAuthority());
    assertTrue(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.getLastPathSegment()).exists());
    shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

    shadowOf(activity).receiveResult(choose(R.id.albumLayout), Activity.RESULT_CANCELED, null);
    choose(R.id.albumLayout);
    chrome.onShowFileChooser(web, got::add, null);
    assertArrayEquals(new Object[] {picked, photo, null, null},
        got.stream().map(u -> u == null ? null : ((Uri[]) u)[0]).toArray());
  }

  @Test public void pageDialogsAnswerThePage() {
    JsResult alert = new JsResult(r -> {});
    JsResult confirm = new JsResult(r -> {});
    assertTrue(chrome.onJsAlert(web, "", "안녕", alert));
    assertEquals("안녕", shadowOf(press(0)).getMessage());
    assertFalse(press(BUTTON_POSITIVE).getButton(BUTTON_NEGATIVE).isShown());
    assertTrue(alert.getResult());
    assertTrue(chrome.onJsConfirm(web, "", "삭제?", confirm));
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
    assertEquals("https://page.test\n" + asked[0], shadowOf(press(0)).getMessage());
    press(BUTTON_POSITIVE);
    chrome.onPermissionRequest(request);
    press(BUTTON_NEGATIVE);
    assertEquals(Arrays.asList(asked, "denied"), got);
  }

  @Test public void popupOpensInDialogAndCloses() {
    WebView.WebViewTransport transport = web.new WebViewTransport();
    Handler handler = new Handler(Looper.getMainLooper(), m -> got.add(m.obj));
    assertTrue(chrome.onCreateWindow(web, false, true, Message.obtain(handler, 1, transport)));
    press(0);
    WebView popup = transport.getWebView();
    Dialog d = ShadowDialog.getLatestDialog();
    assertTrue(d.isShowing());
    assertSame(d.getWindow().getDecorView(), popup.getRootView());
    WindowManager.LayoutParams size = d.getWindow().getAttributes();
    assertEquals("-1 -1", size.width + " " + size.height);
    assertTrue(popup.getSettings().getJavaScriptEnabled() && popup.getSettings().supportMultipleWindows());
    assertTrue(shadowOf(popup).getWebViewClient() instanceof WebViewClientImpl);
    assertEquals(Arrays.asList(transport), got);
    shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
    assertFalse(d.isShowing());
  }

  @Test public void imageSourceChoiceReachesListenerAndCloses() {
    ImageSourceDialog.ImageSourceDialogListener l = new ImageSourceDialog.ImageSourceDialogListener() {
      @Override public void onCameraSelected() { got.add("camera"); }
      @Override public void onAlbumSelected() { got.add("album"); }
    };
    int[] taps = {R.id.cameraLayout, R.id.albumLayout, R.id.albumLayout};
    for (int i = 0; i < 3; i++) {
      ImageSourceDialog d = new ImageSourceDialog(activity, i < 2 ? l : null);
      d.show();
      d.findViewById(taps[i]).performClick();
      assertFalse(d.isShowing());
    }
    assertEquals(Arrays.asList("camera", "album"), got);
  }
}
