/*
 * Base for activities built on data binding. The subclass passes its layout ID to the constructor.
 * onCreate inflates that layout with DataBindingUtil.setContentView, stores the binding, makes the
 * activity its lifecycle owner and marks the window secure. It then calls onBindingReady, where
 * subclasses do their setup. exitApp ends the whole process, not just this activity.
 */
package com.vallatra.mdoremi.view;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseActivity<VB extends ViewDataBinding> extends AppCompatActivity {

    public BaseActivity(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    private final int layoutRes;

    protected VB binding;

    /**
     * Moves the task back, finishes, then kills this process; the lines after killProcess normally
     * never run.
     */
    protected final void exitApp() {
        moveTaskToBack(true);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
    }

    /**
     * Throws if called before onCreate has stored the binding.
     */
    protected final VB getBinding() {
        VB current = this.binding;
        if (current != null) {
            return current;
        }
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        return null;
    }

    protected void onBindingReady() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VB newBinding = DataBindingUtil.setContentView(this, this.layoutRes);

        this.setBinding(newBinding);
        // Lets LiveData used in the layout update the views only while this activity is active.
        getBinding().setLifecycleOwner(this);

        //화면캡처방지를 위해 추가
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // Called last, so subclasses see the binding and window flags already in place.
        onBindingReady();
    }

    protected final void setBinding(VB vb) {
        this.binding = vb;
    }
}
