package com.hjq.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.hjq.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XXPermissions (not served): it answers from Android's permission state for the
 * activity (no system dialog is shown here).
 */
public class XXPermissions {
    private final Activity activity;
    private final List<IPermission> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(IPermission permission) {
        permissions.add(permission);
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<IPermission> granted = new ArrayList<>();
        List<IPermission> denied = new ArrayList<>();
        for (IPermission p : permissions) {
            boolean ok = activity.checkSelfPermission(p.getPermissionName()) == PackageManager.PERMISSION_GRANTED;
            (ok ? granted : denied).add(p);
        }
        callback.onResult(granted, denied);
    }

    /**
     * Checks only the rationale flag, so a permission already granted can count here;
     * XXPermissions also requires the permission to be denied.
     */
    public static boolean isDoNotAskAgainPermissions(Activity activity, List<IPermission> permissions) {
        for (IPermission p : permissions) {
            if (activity.shouldShowRequestPermissionRationale(p.getPermissionName())) {
                return false;
            }
        }
        return true;
    }
}
