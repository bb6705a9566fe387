package com.allaren.component.permission;

import java.util.List;

/**
 * Result of a PermissionHelper request, given to PermissionHelper.onRequestPermissionsResult.
 */
public interface PermissionCallback {

    /**
     * Every asked permission is granted.
     */
    void onGranted(int requestCode, List<String> perms);

    /**
     * At least one permission was denied; perms holds the denied ones.
     */
    void onDenied(int requestCode, List<String> perms);
}
