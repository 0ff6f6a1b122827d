/*
 * Maps this module's layout resource IDs to their generated binding classes for Android data
 * binding. A SparseIntArray turns each of three layout IDs into a local index from 1 to 3.
 * getDataBinder switches on that index, but first checks that the root view's tag equals the
 * expected "layout/<name>_0" string, and throws if it does not. The View[] overload handles only
 * item_permission. collectDependencies adds the base-adapters mapper so that library's layouts
 * resolve too, and getLayoutId turns a tag back into its layout.
 */
package com.vallatra.mdoremi;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import binding.ActivitySplashBindingImpl;
import binding.ActivityMainBindingImpl;
import binding.ItemPermissionBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * SparseIntArray.get returns 0 for a missing key, so indices start at 1 and 0 means the layout
   * is not one of these three.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_splash, 2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_permission, 3);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // For example, R.layout.activity_splash gives 2; an unknown layout gives 0 and falls through
    // to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A bound layout's root must carry its tag, so a null tag throws here instead of returning
      // null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/activity_splash_0".equals(tag)) {
            return new ActivitySplashBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/item_permission_0".equals(tag)) {
            // item_permission's binding takes an array of root views, so the single view is
            // wrapped.
            return new ItemPermissionBindingImpl(bindingComponent, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for item_permission is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] would be read.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Only case 3 is handled here, so activity_main or activity_splash passed through this
      // overload yields null.
      switch(localizedLayoutId) {
        case  3: {
          if ("layout/item_permission_0".equals(tag)) {
            return new ItemPermissionBindingImpl(bindingComponent, views);
          }
          throw new IllegalArgumentException("The tag for item_permission is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // The root tags that getDataBinder checks, back to their layouts; any other tag gives 0.
    if (tag == null) {
      return 0;
    }
    switch (tag) {
      case "layout/activity_main_0": return R.layout.activity_main;
      case "layout/activity_splash_0": return R.layout.activity_splash;
      case "layout/item_permission_0": return R.layout.item_permission;
    }
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // These layouts declare no variables, so only BR._all (0) has a name.
    return localId == 0 ? "_all" : null;
  }
}
