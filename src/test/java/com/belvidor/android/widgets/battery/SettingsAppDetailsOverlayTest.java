package com.belvidor.android.widgets.battery;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsAppDetailsOverlayTest
{
    @Test
    public void closesOnATap()
    {
        // Stays open until its container is tapped, and finishes on that tap.
        SettingsAppDetailsOverlay overlay = Robolectric.setupActivity(SettingsAppDetailsOverlay.class);
        assertFalse(overlay.isFinishing());
        overlay.findViewById(R.id.settings_overlay_container).performClick();
        assertTrue(overlay.isFinishing());
    }
}
