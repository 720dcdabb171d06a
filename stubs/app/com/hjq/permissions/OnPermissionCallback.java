// Stand-in for the XXPermissions library (com.hjq.permissions), which no registry here serves:
// the answer to a request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** The permissions granted; all is true when every one asked for was granted. */
    void onGranted(List<String> permissions, boolean all);

    /** The permissions refused; never is true when the system will not ask again for some of them. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
