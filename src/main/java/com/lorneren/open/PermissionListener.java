/*
 * Reports one permission name together with whether it was granted.
 */
package com.lorneren.open;

public interface PermissionListener {
    void onFinished(String permission, boolean granted);
}
