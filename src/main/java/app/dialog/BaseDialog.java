/*
 * Base for untitled, non-cancelable dialogs whose width is the screen width less padding on each
 * side. onCreate sizes the transparent window, inflates getLayoutId and then calls bindViews, so
 * subclasses can wire up views or resize the window last.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import app.data.DeviceInfo;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class BaseDialog extends Dialog {
    private int dialogWidth;


    public abstract int getLayoutId();

    public abstract void bindViews();

    public BaseDialog(Context context, DialogCallback listener, float padding) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.dialogWidth = (int) (DeviceInfo.INSTANCE.getScreenWidth() - DeviceInfo.INSTANCE.dpToPx(padding * 2));
    }

    // 오버로드 생성자
    public BaseDialog(Context context, DialogCallback listener, float padding, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of mask drops the listener and bit 4 replaces padding with 20; for example, mask 6
        // gives a null listener and a width of screenWidth minus dpToPx(40).
        this(context, (mask & 2) != 0 ? null : listener, (mask & 4) != 0 ? 20f : padding);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // The screen's width less the padding on both sides, before bindViews may change it.
            window.setLayout(this.dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        this.setContentView(this.getLayoutId());
        this.setCancelable(false);
        this.bindViews();
    }
}
