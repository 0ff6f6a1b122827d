/*
 * Full-screen dialog whose confirm button requests a fixed set of runtime permissions through
 * TedPermission. The media permissions it asks for depend on the SDK level, and camera, phone and
 * location are always appended. Whatever the outcome, onPermissionResult records in SessionPrefs
 * that the check happened, notifies the DialogCallback and dismisses.
 */
package app.dialog;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.vallatra.mdoremi.R;

import app.util.DebouncedClickListener;

import app.data.SessionPrefs;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PermissionDialog extends BaseDialog {
    private final DialogCallback listener;
    private final int layoutId;

    public PermissionDialog(Context context, DialogCallback listener) {
        // Mask 4 keeps the listener but fixes padding at 20; the width this produces is overridden
        // in bindViews.
        super(context, listener, 0.0F, 4, null);
        Intrinsics.checkNotNullParameter(context, "context");
        this.listener = listener;
        this.layoutId = R.layout.dialog_permission;
    }

    @Override public int getLayoutId() {
        return layoutId;
    }

    @Override public void bindViews() {
        Window window = this.getWindow();
        if (window != null) {
            // Runs after BaseDialog.onCreate has set the padded width, so this full-screen layout
            // is the one that remains.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        View confirmButton = this.findViewById(R.id.confirmButton);
        Intrinsics.checkNotNullExpressionValue(confirmButton, "findViewById<TextView>(R.id.confirmButton)");
        confirmButton.setOnClickListener(new DebouncedClickListener(0L, new Function1() {
            public final void onClick(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                PermissionDialog.this.requestPermissions();
            }

            @Override
            public Object invoke(Object arg) {
                this.onClick((View)arg);
                return Unit.INSTANCE;
            }
        }, 1, null));
    }

    private final void requestPermissions() {
        // Granted and denied results both go to onPermissionResult. Either way the flag is saved,
        // the callback runs and the dialog closes.
        TedPermission.create().setPermissionListener(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                PermissionDialog.this.onPermissionResult();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                PermissionDialog.this.onPermissionResult();
            }
        }).setPermissions(this.getRequiredPermissions()).check();
    }

    private final String[] getRequiredPermissions() {
        String[] mediaPermissions;
        // Above S_V2 it asks for the granular media read permissions and POST_NOTIFICATIONS; above
        // P, only external storage read; otherwise both storage read and write.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            mediaPermissions = new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.POST_NOTIFICATIONS"};
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            mediaPermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
        } else {
            mediaPermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        }

        // Appends four more permissions; for example, on an SDK between P and S_V2 the result has
        // five entries, with READ_EXTERNAL_STORAGE first.
        return ArraysKt.plus(mediaPermissions, new String[]{"android.permission.CAMERA", "android.permission.CALL_PHONE", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"});
    }

    private final void onPermissionResult() {
        // The flag records that the request was made, not what the user chose.
        SessionPrefs.INSTANCE.putBoolean("isPermissionChecked", true);
        // The listener may be null when the dialog was built without one.
        if (listener != null) {
            listener.onGranted();
        }
        this.dismiss();
    }

    /**
     * Static accessors that run the private requestPermissions and onPermissionResult for a given
     * dialog.
     */
    public static final void access$onConfirmClick(PermissionDialog dialog) {
        dialog.requestPermissions();
    }

    public static final void access$onPermissionResult(PermissionDialog dialog) {
        dialog.onPermissionResult();
    }
}
