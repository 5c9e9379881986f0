package com.pelmelix.permissions;

import android.os.Bundle;

/** A screen that asks for the permissions it needs: the request, and the permissions popup it opens. */
public interface PermissionsListener
{
    void onPermissionRequest();

    void openPermissionsPopup(Bundle extra);
}
