/*
 * Exposes methods that page JavaScript calls, moving session values between SessionPrefs and the
 * page. Each call arrives on a background thread and is relaunched on a main-thread coroutine,
 * which answers by loading javascript: URLs that call page functions. Login stores four keys and
 * registers the id with the push SDK, and logout removes the same keys. An update offer reaches
 * the listener only when its version is newer than the built-in one.
 */
package app.webview

import android.content.Context
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.fingerpush.android.FingerPushManager
import com.fingerpush.android.NetworkUtility
import app.util.VersionComparator
import app.data.DeviceInfo
import app.data.SessionPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

class DoremiWebBridge(
  val context: Context,
  private val webView: WebView,
  private val callback: UpdateListener?
) {
  companion object {
    @JvmStatic val tag = "javaClass"
  }

  /**
   * The Main dispatcher is needed because loadUrl must run on the UI thread. SupervisorJob stops
   * one failed launch from cancelling later ones.
   */
  private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

  @JavascriptInterface fun Appversion() {
    Log.d(tag, "AppVersion")
    val urlString = "javascript:get_appversion('3.1.0');"

    scope.launch {
      webView.loadUrl(urlString)
    }
  }

  @JavascriptInterface fun isAutoLogin() {
    Log.d(tag, "isAutoLogin")
    scope.launch {
      // A missing id or token becomes an empty string and a missing auto-login flag becomes "n",
      // so the page always gets four arguments.
      val userId = SessionPrefs.get("USER_ID").orEmpty()
      val userToken = SessionPrefs.get("USER_TOKEN").orEmpty()
      val autoLogin = SessionPrefs.get("AUTO_LOGIN") ?: "n"
      val deviceName = DeviceInfo.deviceId()
      // Stored values are escaped before going inside single quotes. The device id is inserted as
      // is.
      val url = "javascript:isAutoLogin('${userId.jsEscaped()}','${userToken.jsEscaped()}','${autoLogin.jsEscaped()}','$deviceName');"
      Log.d(tag, "isAutoLogin: javascript:isAutoLogin('$userId','****','$autoLogin','$deviceName');")
      webView.loadUrl(url)
    }
  }

  @JavascriptInterface fun isSaveId() {
    Log.d(tag, "isSaveId")
    scope.launch {
      val userId = SessionPrefs.get("USER_ID").orEmpty()
      val autoLogin = SessionPrefs.get("AUTO_LOGIN") ?: "n"
      val saveId = SessionPrefs.get("SAVE_ID") ?: "n"
      // The id is sent only when auto-login is N and save-id is Y, compared ignoring case;
      // otherwise the page gets no call.
      if (autoLogin.equals("N", ignoreCase = true) && saveId.equals("Y", ignoreCase = true)) {
        val url = "javascript:isSaveId('${userId.jsEscaped()}','${saveId.jsEscaped()}');"
        webView.loadUrl(url)
      }
    }
  }

  @JavascriptInterface fun login_success(id: String, password: String, autoLoginYn: String, saveIDYn: String, endTime1: String, endTime2: String, endTime3: String, pushEndTimeYn: String) {
    Log.d(tag, "login_success")
    Log.e(tag, "login_success : $id, ****, $autoLoginYn, $saveIDYn, $endTime1, $endTime2, $endTime3, $pushEndTimeYn")

    scope.launch {
      SessionPrefs.put("USER_ID", id)
      SessionPrefs.put("USER_TOKEN", password)
      SessionPrefs.put("AUTO_LOGIN", autoLoginYn)
      SessionPrefs.put("SAVE_ID", saveIDYn)

      // FingerPush SDK 식별자 등록
      FingerPushManager.getInstance(context).setIdentity(id, object : NetworkUtility.ObjectListener {
        override fun onComplete(code: String?, message: String?, jsonResult: JSONObject?) {
          Log.d(tag, "식별자 등록 onComplete message : $message")
        }
        override fun onError(code: String?, message: String?) {
          Log.d(tag, "식별자 등록 onError message : $message")
        }
      })
    }
  }

  @JavascriptInterface fun logout() {
    Log.d(tag, "logout")
    scope.launch {
      SessionPrefs.remove("USER_ID")
      SessionPrefs.remove("USER_TOKEN")
      SessionPrefs.remove("AUTO_LOGIN")
      SessionPrefs.remove("SAVE_ID")
    }
  }

  @JavascriptInterface fun updateApp(newVersion: String, msg: String, update_yn: String) {
    Log.d(tag, "newVersion: $newVersion")
    Log.d(tag, "msg: $msg")
    Log.d(tag, "update_yn: $update_yn")

    scope.launch {
      // A blank version skips the comparison; otherwise the listener fires only when
      // VersionComparator ranks the new version above the built-in one.
      if (newVersion.isNotBlank() && VersionComparator.compare(newVersion, "3.1.0") > 0) {
        callback?.onUpdate(msg, update_yn)
      }
    }
  }

  // Escapes a value for use inside a single-quoted JavaScript string
  private fun String.jsEscaped(): String = replace("\\", "\\\\").replace("'", "\\'")

  interface UpdateListener {
    fun onUpdate(message: String, updateYn: String)
  }
}
