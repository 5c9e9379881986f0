package lib.core.popup;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.belvidor.android.widgets.battery.R;
import com.pelmelix.listeners.ActivityLaunchListener;
import com.pelmelix.optimizedevicelibrary.system.activity.SettingsOverlay;

import lib.core.support.navigation.intent.LaunchIntentBuilder;

/**
 * Popup asking for the permissions its arguments name (booleans under the keys below), one row each.
 * Runtime permissions are asked through the host activity with the request codes the hosts handle; the
 * host hands the answer back through {@link #onPermissionResult(boolean)}. Usage access is granted only on
 * its settings page: the popup opens it and asks the host ({@link ActivityLaunchListener}) to launch the
 * explanatory overlay over it. Closes when everything asked is granted.
 */
public class PermissionsPopupFragment extends Fragment
{
    public static final String PERMISSION_ACCESS_LOCATION = "PERMISSION_ACCESS_LOCATION";
    public static final String PERMISSION_READ_PHONE_STATE = "PERMISSION_READ_PHONE_STATE";
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = "PERMISSION_READ_EXTERNAL_STORAGE";
    public static final String PERMISSION_PACKAGE_USAGE_STATS = "PERMISSION_PACKAGE_USAGE_STATS";
    public static final String BACKGROUND_TRANSPARENT = "BACKGROUND_TRANSPARENT";

    private static final String[] KEYS = {PERMISSION_ACCESS_LOCATION, PERMISSION_READ_PHONE_STATE,
            PERMISSION_READ_EXTERNAL_STORAGE, PERMISSION_PACKAGE_USAGE_STATS};
    private static final String[][] PERMISSIONS = {
            {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
            {Manifest.permission.READ_PHONE_STATE}, {Manifest.permission.READ_EXTERNAL_STORAGE}, null};
    private static final int[] REQUEST_CODES = {87634, 12341, 65345, 0};
    private static final int[] HOLDERS = {R.id.location_holder, R.id.phone_state_holder, R.id.storage_holder,
            R.id.usage_stats_holder};
    private static final int[] BUTTONS = {R.id.location_allow, R.id.phone_state_allow, R.id.storage_allow,
            R.id.usage_stats_allow};

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        view = inflater.inflate(R.layout.permissions_popup, container, false);
        view.setBackgroundColor(args.getBoolean(BACKGROUND_TRANSPARENT) ? Color.TRANSPARENT : 0x99000000);

        for (int i = 0; i < KEYS.length; i++) {
            final int row = i;
            view.findViewById(HOLDERS[i]).setVisibility(args.getBoolean(KEYS[i]) ? View.VISIBLE : View.GONE);
            view.findViewById(BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ask(row);
                }
            });
        }
        view.findViewById(R.id.permissions_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        refresh();
    }

    /** The host's answer to the last permission request. */
    public void onPermissionResult(boolean granted)
    {
        refresh();
    }

    private void ask(int row)
    {
        if (PERMISSIONS[row] != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // the Activity's own request: the hosts' codes are past the 16 bits FragmentActivity allows
                getActivity().requestPermissions(PERMISSIONS[row], REQUEST_CODES[row]);
            }
            return;
        }
        startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        Bundle overlay = new Bundle();
        overlay.putString(SettingsOverlay.messageHandleExtra, AppOpsManager.OPSTR_GET_USAGE_STATS);
        ((ActivityLaunchListener) getActivity()).launchActivity(LaunchIntentBuilder.request(SettingsOverlay.class, overlay));
    }

    private boolean isGranted(int row)
    {
        Context context = getActivity();
        if (PERMISSIONS[row] == null) {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                    context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        }
        for (String permission : PERMISSIONS[row]) {
            // approximate location alone grants the location row
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)
                return true;
        }
        return false;
    }

    private void refresh()
    {
        boolean allGranted = true;
        for (int i = 0; i < KEYS.length; i++) {
            if (view.findViewById(HOLDERS[i]).getVisibility() != View.VISIBLE) {
                continue;
            }
            boolean granted = isGranted(i);
            TextView button = view.findViewById(BUTTONS[i]);
            button.setText(granted ? R.string.permissions_popup_allowed : R.string.permissions_popup_allow);
            button.setEnabled(!granted);
            allGranted &= granted;
        }
        if (allGranted) {
            getActivity().finish();
        }
    }
}
