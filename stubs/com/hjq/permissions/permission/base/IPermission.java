package com.hjq.permissions.permission.base;

/** Stand-in for XXPermissions' permission type: an Android permission name. */
public interface IPermission {
    String getPermissionName();
}
