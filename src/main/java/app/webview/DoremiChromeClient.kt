/*
 * Handles JavaScript dialogs, permission requests, file choosers and popup windows for a WebView
 * hosted in a BaseActivity. Alerts and confirms become native dialogs whose buttons settle the
 * JsResult. A popup gets a freshly configured WebView in a full-screen Dialog, which is handed
 * back to the engine through the transport message. The popup's own chrome client sends permission
 * and file-chooser calls down the same paths as the main view.
 */
package app.webview

import android.app.AlertDialog
import android.app.Dialog
import android.net.Uri
import android.os.Message
import android.util.Log
import android.view.WindowManager
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.vallatra.mdoremi.view.BaseActivity
import com.vallatra.mdoremi.view.MainActivity
import app.util.WebViewConfigurator

class DoremiChromeClient(
  private val activity: BaseActivity<*>,
  private val webView: WebView
) : WebChromeClient() {

  companion object {
    @JvmStatic val tag = "javaClass"
  }

  /**
   * Holds only the most recently opened popup dialog.
   */
  var dialog: Dialog? = null
    private set

  /**
   * Callers return true, so the page waits until a button calls confirm or cancel. Because the
   * dialog cannot be cancelled, a button is the only way out. A null message shows as empty text.
   */
  private fun showAlert(message: String?, result: JsResult?, showCancel: Boolean = false) {
    val builder = AlertDialog.Builder(activity)
      .setCancelable(false)
      .setMessage(message.orEmpty())
      .setPositiveButton(android.R.string.ok) { _, _ -> result?.confirm() }
    if (showCancel) {
      builder.setNegativeButton(android.R.string.cancel) { _, _ -> result?.cancel() }
    }
    builder.show()
  }

  override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
    showAlert(message, result)
    return true
  }

  override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
    showAlert(message, result, true)
    return true
  }

  // 직접 새 창을 생성
  override fun onCreateWindow(
    view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?
  ): Boolean {
    Log.d(tag, "onCreateWindow")

    val newWebView = WebView(activity).apply {
      WebViewConfigurator.configure(this)
    }

    dialog = Dialog(activity).apply {
      setContentView(newWebView)

      // However the dialog is dismissed, the popup WebView is destroyed.
      setOnDismissListener { newWebView.destroy() }
    }

    // The window attributes are read, widened to match the parent in both directions, and assigned
    // back so that the dialog fills the screen.
    dialog?.window?.attributes = dialog?.window?.attributes?.apply {
      width = WindowManager.LayoutParams.MATCH_PARENT
      height = WindowManager.LayoutParams.MATCH_PARENT
    }

    newWebView.webViewClient = WebViewClientImpl(activity, dialog)

    // This popup's own dialog: the field moves on to a newer popup.
    val popup = dialog
    newWebView.webChromeClient = object : WebChromeClient() {
      override fun onCloseWindow(view: WebView?) {
        Log.d(tag, "onCloseWindow")
        popup?.dismiss()
        newWebView.destroy()
        view?.destroy()
      }

      override fun onPermissionRequest(request: PermissionRequest?) { confirmPermission(request) }

      override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
        (activity as? MainActivity)?.openFileChooser(filePathCallback)
        return true
      }
    }

    dialog?.show()

    (resultMsg?.obj as WebView.WebViewTransport).setWebView(newWebView)
    resultMsg?.sendToTarget()
    return true
  }

  // Permission 허용
  override fun onPermissionRequest(request: PermissionRequest?) { confirmPermission(request) }

  /**
   * Shows the origin and each requested resource on its own line. OK grants exactly the requested
   * resources and Cancel denies them all.
   */
  private fun confirmPermission(request: PermissionRequest?) {
    if (request == null) return
    AlertDialog.Builder(activity)
      .setCancelable(false)
      .setMessage("${request.origin}\n${request.resources.joinToString("\n")}")
      .setPositiveButton(android.R.string.ok) { _, _ -> request.grant(request.resources) }
      .setNegativeButton(android.R.string.cancel) { _, _ -> request.deny() }
      .show()
  }

  override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
    (activity as? MainActivity)?.openFileChooser(filePathCallback)
    return true
  }
}
