/*
 * Robolectric tests of the app's data-binding mapper. Each of the three known layouts, inflated
 * normally, yields its own binding class, through DataBindingUtil or the mapper directly. A root
 * whose tag is for another layout throws IllegalArgumentException. A layout without a binding, an
 * empty root array, or a single-root layout asked for through the array form gives null.
 */
package com.vallatra.mdoremi;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import binding.ActivitySplashBindingImpl;
import binding.ActivityMainBindingImpl;
import binding.ItemPermissionBindingImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBinderMapperImplTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final DataBinderMapperImpl mapper = new DataBinderMapperImpl();

  private View inflate(int layoutId) {
    // Inflates with no parent, so the returned view is the layout's own root and carries the tag
    // that the mapper checks.
    return LayoutInflater.from(context).inflate(layoutId, null);
  }

  @Test
  public void eachKnownLayoutWithItsTagGivesItsBinding() {
    View main = inflate(R.layout.activity_main);
    // bind finds the layout from the root's tag, so no layout id is passed here.
    ActivityMainBindingImpl mainBinding = (ActivityMainBindingImpl) DataBindingUtil.bind(main);
    // The binding's field is the very view found under the root.
    assertSame(main.findViewById(R.id.webView), mainBinding.webView);

    View splash = inflate(R.layout.activity_splash);
    ViewDataBinding splashBinding = mapper.getDataBinder(null, splash, R.layout.activity_splash);
    assertSame(splash.findViewById(R.id.versionText), ((ActivitySplashBindingImpl) splashBinding).versionText);

    View item = inflate(R.layout.item_permission);
    // The item layout binds through the array form and also through the single-view form.
    assertTrue(mapper.getDataBinder(null, new View[] {item}, R.layout.item_permission) instanceof ItemPermissionBindingImpl);
    assertTrue(mapper.getDataBinder(null, inflate(R.layout.item_permission), R.layout.item_permission) instanceof ItemPermissionBindingImpl);
  }

  @Test
  public void wrongTagThrowsAndUnknownLayoutsGiveNull() {
    View splash = inflate(R.layout.activity_splash);
    // A splash root passed with the main layout's id does not match its tag, so the mapper throws
    // instead of returning null.
    assertThrows(IllegalArgumentException.class, () -> mapper.getDataBinder(null, splash, R.layout.activity_main));
    assertThrows(IllegalArgumentException.class, () -> mapper.getDataBinder(null, new View[] {splash}, R.layout.item_permission));
    // dialog_permission has no binding, so the mapper gives null.
    assertNull(mapper.getDataBinder(null, inflate(R.layout.dialog_permission), R.layout.dialog_permission));
    // An empty root array gives null.
    assertNull(mapper.getDataBinder(null, new View[0], R.layout.item_permission));
    // The splash layout binds only through the single-view form, so the array form gives null for
    // it.
    assertNull(mapper.getDataBinder(null, new View[] {splash}, R.layout.activity_splash));
  }
}
