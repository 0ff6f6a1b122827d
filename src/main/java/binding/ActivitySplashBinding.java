/*
 * Holds the splash layout's background view and version text view in final fields, set once in the
 * constructor. The subclass passes them along with the component, root and observed-field count
 * that the base binding keeps.
 */
package binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ActivitySplashBinding extends ViewDataBinding {
  public final View splashBackground;
  public final TextView versionText;

  protected ActivitySplashBinding(Object bindingComponent, View root, int localFieldCount, View splashBackground, TextView versionText) {
    super(bindingComponent, root, localFieldCount);
    this.splashBackground = splashBackground;
    this.versionText = versionText;
  }
}
