/*
 * Holds the main layout's web view in a final field, set once in the constructor, which passes the
 * component, root and observed-field count to the base binding.
 */
package binding;

import android.view.View;
import android.webkit.WebView;

import androidx.databinding.ViewDataBinding;

public abstract class ActivityMainBinding extends ViewDataBinding {
  public final WebView webView;

  protected ActivityMainBinding(Object bindingComponent, View root, int localFieldCount, WebView webView) {
    super(bindingComponent, root, localFieldCount);
    this.webView = webView;
  }
}
