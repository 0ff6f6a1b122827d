/*
 * Binds the permission item layout from an array of root views and keeps no child views. It
 * extends ViewDataBinding directly, and each binding hook does nothing.
 */
package binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * The item_permission binding made by DataBinderMapperImpl from its root views. The layout binds
 * no variables.
 */
public class ItemPermissionBindingImpl extends ViewDataBinding {
  public ItemPermissionBindingImpl(DataBindingComponent bindingComponent, View[] roots) {
    // The first root becomes the binding's root, so the array must hold at least one view or the
    // index throws.
    super(bindingComponent, roots[0], 0);
    // Tags all the given roots with this binding, not only the first.
    setRootTag(roots);
  }

  @Override public void invalidateAll() {}

  @Override public boolean hasPendingBindings() { return false; }

  @Override public boolean setVariable(int variableId, Object variable) { return false; }

  @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }

  @Override protected void executeBindings() {}
}
