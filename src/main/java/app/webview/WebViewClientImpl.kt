package app.webview

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import java.net.URISyntaxException

/**
 * http(s) pages stay in the web view; a link with another scheme (tel:, mailto:, intent:,
 * market: ...) goes to the app that handles it, and closes the popup dialog it came from.
 */
class WebViewClientImpl @JvmOverloads constructor(
  private val activity: Activity,
  private val dialog: Dialog? = null
) : WebViewClient() {

  override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
    val uri = request.url
    if (uri.scheme.equals("http", true) || uri.scheme.equals("https", true)) return false
    try {
      val intent = if (uri.scheme.equals("intent", true)) {
        Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
      } else {
        Intent(Intent.ACTION_VIEW, uri)
      }
      activity.startActivity(intent)
      dialog?.dismiss()
    } catch (e: ActivityNotFoundException) {
      Log.e("javaClass", "no app for $uri")
    } catch (e: URISyntaxException) {
      Log.e("javaClass", "bad link $uri")
    }
    return true
  }
}
