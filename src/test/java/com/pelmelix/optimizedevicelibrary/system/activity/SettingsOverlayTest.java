package com.pelmelix.optimizedevicelibrary.system.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belvidor.android.widgets.battery.BatteryWidgetApplication;
import com.belvidor.android.widgets.battery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsOverlayTest
{
    private static SettingsOverlay start(String messageHandle)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsOverlay.class);
        // A null handle leaves the extra out altogether.
        if (messageHandle != null) {
            intent.putExtra("MESSAGE_HANDLE", messageHandle);
        }
        return Robolectric.buildActivity(SettingsOverlay.class, intent).setup().get();
    }

    @Test
    public void eachMessageHandleShowsItsTextOrTheForceStopPageAndOkCloses()
    {
        String[][] cases = {
                {Manifest.permission.WRITE_SETTINGS, "Turn on \"Modify system settings\" for Battery Widget."},
                {Manifest.permission.ACCESS_FINE_LOCATION, "Tap Permissions and turn on every permission for Battery Widget."},
                {AppOpsManager.OPSTR_GET_USAGE_STATS, "Find Battery Widget in the list and turn on usage access."},
                {"SOMETHING_ELSE", ""}};
        for (String[] c : cases) {
            SettingsOverlay overlay = start(c[0]);
            assertEquals(View.VISIBLE, overlay.findViewById(R.id.pop_up).getVisibility());
            assertEquals(View.GONE, overlay.findViewById(R.id.force_stop_layout).getVisibility());
            assertEquals(c[1], ((TextView) overlay.findViewById(R.id.message)).getText().toString());
        }

        // FORCE_STOP_OVERLAY swaps the popup for the force-stop layout, and OK closes it.
        SettingsOverlay forceStop = start("FORCE_STOP_OVERLAY");
        assertEquals(View.GONE, forceStop.findViewById(R.id.pop_up).getVisibility());
        assertEquals(View.VISIBLE, forceStop.findViewById(R.id.force_stop_layout).getVisibility());
        forceStop.findViewById(R.id.ok).performClick();
        assertTrue(forceStop.isFinishing());
    }

    @Test
    public void closesWithoutExtrasAndSpeaksTheLanguagePickedInTheApp()
    {
        // Without a MESSAGE_HANDLE extra, the overlay finishes as soon as it is created.
        assertTrue(start(null).isFinishing());

        // The language is set through the application before the overlay starts, since its
        // resources follow the language picked at creation.
        BatteryWidgetApplication.instance.setLanguage("zh_CN");
        SettingsOverlay overlay = start(Manifest.permission.WRITE_SETTINGS);
        assertEquals("zh_CN", overlay.getResources().getConfiguration().getLocales().get(0).toString());
        assertEquals("zh_CN", BatteryWidgetApplication.instance.getLangCode());
    }
}
