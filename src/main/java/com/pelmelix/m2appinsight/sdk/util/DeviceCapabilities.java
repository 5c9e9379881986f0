package com.pelmelix.m2appinsight.sdk.util;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.pelmelix.m2appinsight.sdk.database.Database;

/** Which of the permissions the SDK collects with are granted; kept in the store's permission flags. */
public class DeviceCapabilities {

    public static final String USAGE_ACCESS = "USAGE_ACCESS";

    public static void updatePermissions(Context context) {
        Database database = Database.getInstance();
        for (String permission : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}) {
            database.setPermissionFlag(permission, context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        }
        database.setPermissionFlag(USAGE_ACCESS, hasUsageAccess(context));
    }

    /** Usage access (PACKAGE_USAGE_STATS) is granted by the user in the settings, seen through AppOps. */
    public static boolean hasUsageAccess(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }
}
