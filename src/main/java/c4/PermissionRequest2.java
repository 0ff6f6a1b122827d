package c4;

/**
 * A runtime-permission request being put together: its listener and the permissions it asks for.
 */
public abstract class PermissionRequest2 {
  protected PermissionListener listener;
  protected String[] permissions = new String[0];

  public PermissionRequest2 withListener(PermissionListener listener) {
    this.listener = listener;
    return this;
  }

  public PermissionRequest2 permissions(String... permissions) {
    this.permissions = permissions;
    return this;
  }

  public abstract void start();
}
