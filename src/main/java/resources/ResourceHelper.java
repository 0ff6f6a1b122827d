/*
 * Static helpers for loading resources: color state lists come from ContextCompat, and drawables
 * come through AppCompat's shared resource manager instead of straight from the Context.
 */
package resources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

/**
 * The suppression covers the call into androidx.appcompat.widget.ResourceManagerInternal below.
 */
@SuppressLint("RestrictedAPI")
public final class ResourceHelper {
  public static ColorStateList getColorStateList(Context context, int resId) {
    return ContextCompat.getColorStateList(context, resId);
  }

  public static Drawable getDrawable(Context context, int resId) {
    // ResourceManagerInternal.get returns one shared manager for the whole process.
    return ResourceManagerInternal.get().getDrawable(context, resId);
  }
}
