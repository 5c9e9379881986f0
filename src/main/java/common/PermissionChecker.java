package common;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/** Tells whether the app holds a runtime permission. */
public class PermissionChecker {
    private final Context context;

    private PermissionChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PermissionChecker getInstance(Context context) {
        return new PermissionChecker(context);
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
