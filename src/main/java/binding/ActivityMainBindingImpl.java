/*
 * Binds the main layout by finding its web view under the root, with zero observed fields. Each
 * binding hook does nothing, and setVariable returns false for any id.
 */
package binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.vallatra.mdoremi.R;

/**
 * The activity_main binding made by DataBinderMapperImpl. The layout binds no variables.
 */
public class ActivityMainBindingImpl extends ActivityMainBinding {
  public ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root) {
    // The lookup runs once, here; if the root has no view with this id, the field stays null.
    super(bindingComponent, root, 0, root.findViewById(R.id.webView));
    // Tags the root with this binding so that it can be found again from the view.
    setRootTag(root);
  }

  @Override public void invalidateAll() {}

  @Override public boolean hasPendingBindings() { return false; }

  @Override public boolean setVariable(int variableId, Object variable) { return false; }

  @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }

  @Override protected void executeBindings() {}
}
