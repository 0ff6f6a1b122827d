package app.util;

import android.os.SystemClock;
import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Hands a click to its handler, ignoring a tap that comes within the interval after the last one
 * handed on.
 */
public final class DebouncedClickListener implements View.OnClickListener {
  private static final long DEFAULT_INTERVAL = 600L;

  private final long interval;
  private final Function1<View, ?> onClick;
  private long lastClickTime = -1L;

  public DebouncedClickListener(long interval, Function1<View, ?> onClick) {
    this.interval = interval;
    this.onClick = onClick;
  }

  // 오버로드 생성자: bit 1 replaces the interval with the default.
  public DebouncedClickListener(long interval, Function1<View, ?> onClick, int mask, DefaultConstructorMarker marker) {
    this((mask & 1) != 0 ? DEFAULT_INTERVAL : interval, onClick);
  }

  @Override
  public void onClick(View view) {
    long now = SystemClock.elapsedRealtime();
    if (lastClickTime >= 0 && now - lastClickTime < interval) {
      return;
    }
    lastClickTime = now;
    onClick.invoke(view);
  }
}
