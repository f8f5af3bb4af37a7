/*
 * A mutable holder for one permission name and its grant flag, so results can sit in sets or maps
 * keyed by permission.
 */
package com.lorneren.permission;

/**
 * 单个权限的申请结果；按权限名判断相等
 */
public class PermissionResult {

    private String permission;
    private boolean granted;

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public boolean isGranted() {
        return granted;
    }

    public void setGranted(boolean granted) {
        this.granted = granted;
    }

    @Override
    public boolean equals(Object o) {
        // String.valueOf turns a null name into "null", so two results with null names are equal
        // and neither equals nor hashCode throws; the granted flag is ignored.
        return o instanceof PermissionResult && String.valueOf(permission).equals(String.valueOf(((PermissionResult) o).permission));
    }

    @Override
    public int hashCode() {
        return String.valueOf(permission).hashCode();
    }

    @Override
    public String toString() {
        // Prints name=flag, for example android.permission.CAMERA=true.
        return permission + "=" + granted;
    }
}
