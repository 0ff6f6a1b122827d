/*
 * Callback whose onGranted is run by PermissionDialog after a permission request.
 */
package app.dialog;

public abstract class DialogCallback {
    abstract public void onGranted();
}
