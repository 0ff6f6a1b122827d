package app.util

import android.webkit.WebView

/** The settings the web pages need: JavaScript, DOM storage, popups and file input. */
object WebViewConfigurator {

  fun configure(webView: WebView) {
    webView.settings.apply {
      javaScriptEnabled = true
      domStorageEnabled = true
      javaScriptCanOpenWindowsAutomatically = true
      setSupportMultipleWindows(true)
      allowFileAccess = true
      allowContentAccess = true
    }
  }
}
