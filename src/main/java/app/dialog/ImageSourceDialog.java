/*
 * Dialog offering two choices, camera and album, each reported to an optional
 * ImageSourceDialogListener before the dialog dismisses itself. bindViews looks up the two views
 * and wraps each click handler in a DebouncedClickListener, whose Function1 passes the clicked
 * View on to onClick.
 */
package app.dialog;

import android.content.Context;
import android.view.View;

import com.vallatra.mdoremi.R;

import app.util.DebouncedClickListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ImageSourceDialog extends BaseDialog {
    private final ImageSourceDialogListener listener;
    private final int layoutId;

    public ImageSourceDialog(Context context, ImageSourceDialogListener listener) {
        // Mask 6 makes the base constructor drop the listener and use padding 20; this class keeps
        // its own listener field instead.
        super(context, null, 0.0F, 6, null);
        Intrinsics.checkNotNullParameter(context, "context");
        this.listener = listener;
        this.layoutId = R.layout.dialog_file_chooser;
    }

    @Override public int getLayoutId() {
        return layoutId;
    }

    @Override public void bindViews() {
        View cameraLayout = this.findViewById(R.id.cameraLayout);
        // Throws if the view is missing from the layout, and the message names the lookup.
        Intrinsics.checkNotNullExpressionValue(cameraLayout, "findViewById<LinearLayout>(R.id.cameraLayout)");
        cameraLayout.setOnClickListener(new DebouncedClickListener(0L, new Function1() {
            public final void onClick(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                ImageSourceDialogListener callback = ImageSourceDialog.this.listener;
                // A null listener is allowed, and the dialog still dismisses.
                if (callback != null) {
                    callback.onCameraSelected();
                }

                ImageSourceDialog.this.dismiss();
            }

            @Override
            public Object invoke(Object arg) {
                // Function1 entry point: casts the argument to View, runs onClick and returns
                // Unit.
                this.onClick((View)arg);
                return Unit.INSTANCE;
            }
        }, 1, null));
        View albumLayout = this.findViewById(R.id.albumLayout);
        Intrinsics.checkNotNullExpressionValue(albumLayout, "findViewById<LinearLayout>(R.id.albumLayout)");
        albumLayout.setOnClickListener(new DebouncedClickListener(0L, new Function1() {
            public final void onClick(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                ImageSourceDialogListener callback = ImageSourceDialog.this.listener;
                if (callback != null) {
                    callback.onAlbumSelected();
                }

                ImageSourceDialog.this.dismiss();
            }

            @Override
            public Object invoke(Object arg) {
                this.onClick((View)arg);
                return Unit.INSTANCE;
            }
        }, 1, null));
    }

    /**
     * Static accessor for the listener field; the result may be null.
     */
    public static final ImageSourceDialogListener access$getListener$p(ImageSourceDialog dialog) {
        return dialog.listener;
    }

    /**
     * Receives the user's choice; exactly one method runs for each click before the dialog is
     * dismissed.
     */
    public interface ImageSourceDialogListener {
        void onCameraSelected();

        void onAlbumSelected();
    }
}
