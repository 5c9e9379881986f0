/*
 * Shows an explanatory popup chosen by the string in the MESSAGE_HANDLE extra. FORCE_STOP_OVERLAY
 * shows the force-stop layout. Any other value shows the general popup, whose text is picked by
 * matching the value against permission names or the usage-stats op. Without the extra the
 * activity finishes at once. The OK button closes it with a fade, and onStart/onStop open and
 * close an ActivityTracker session.
 */
package com.pelmelix.optimizedevicelibrary.system.activity;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmelix.utility.ActivityTracker;
import com.pelmelix.utility.ViewHelper;

import lib.core.res.ResourceAnim;
import lib.core.res.ResourceId;
import lib.core.res.ResourceLayout;
import lib.core.res.ResourceString;

public class SettingsOverlay extends AppCompatActivity {
    ActivityTracker tracker;
    /**
     * messageHandleExtra is the intent key; forceStopOverlayExtra is one of its values, compared
     * case-insensitively.
     */
    public static String messageHandleExtra = "MESSAGE_HANDLE";
    public static String forceStopOverlayExtra = "FORCE_STOP_OVERLAY";

    @Override
    protected void attachBaseContext (Context base) {
        super.attachBaseContext (com.pelmelix.utility.ContextWrapperUtil.wrap (base, com.pelmelix.utility.ContextWrapperUtil.resolveConfig (base)));
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView, since window features cannot be
        // added once content exists.
        supportRequestWindowFeature (Window.FEATURE_NO_TITLE);

        super.onCreate (savedInstanceState);
        // The tracker is created before the extra check, so it is set whichever branch runs.
        tracker = new ActivityTracker();

        String extraType = getIntent().getStringExtra(messageHandleExtra);

        // A missing extra ends the activity without setting a layout or wiring the OK button.
        if(extraType == null){
            finish();
        } else {
            setContentView(ResourceLayout.settings_overlay);
            ViewHelper.setUpContainer(this, findViewById(ResourceId.container));

            LinearLayout popUpLayout = (LinearLayout)findViewById(ResourceId.pop_up);
            TextView message = (TextView)findViewById(ResourceId.message);
            LinearLayout forceStopPopUpLayout = (LinearLayout)findViewById(ResourceId.force_stop_layout);

            if(extraType.equalsIgnoreCase(forceStopOverlayExtra)) {
                popUpLayout.setVisibility(View.GONE);
                forceStopPopUpLayout.setVisibility(View.VISIBLE);
            } else {
                popUpLayout.setVisibility(View.VISIBLE);
                forceStopPopUpLayout.setVisibility(View.GONE);
                // All comparisons ignore case. The three runtime permissions share one string,
                // while WRITE_SETTINGS and the usage-stats op each have their own. Any other value
                // leaves the message empty, e.g. an unknown extra shows an empty popup.
                message.setText(extraType.equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE) ? getResources().getString(ResourceString.enable_all_permission_overlay)
                        : extraType.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION) ? getResources().getString(ResourceString.enable_all_permission_overlay)
                        : extraType.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE) ? getResources().getString(ResourceString.enable_all_permission_overlay)
                        : extraType.equalsIgnoreCase(Manifest.permission.WRITE_SETTINGS) ? getResources().getString(ResourceString.write_settings_overlay)
                        : extraType.equalsIgnoreCase(AppOpsManager.OPSTR_GET_USAGE_STATS) ? getResources().getString(ResourceString.package_usage_stats_overlay)
                        : "");
            }

            LinearLayout ok = (LinearLayout)findViewById(ResourceId.ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View view) {
                    // The transition is overridden right after finish, so the fade replaces the
                    // default exit animation.
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, ResourceAnim.activity_fade_out);
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The session opened here is closed in onStop.
        tracker.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        tracker.endSession(this);
    }
}
