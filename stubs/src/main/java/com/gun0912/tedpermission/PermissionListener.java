// Stand-in for TedPermission's listener (com.gun0912:tedpermission 2.x, served by no registry): the callbacks callers implement.
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
