package com.belvidor.android.widgets.battery.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlertSoundPreferenceTest
{
    @Test
    public void summaryNamesTheRingtoneOrNoSound()
    {
        Context context = RuntimeEnvironment.getApplication();
        AlertSoundPreference preference = new AlertSoundPreference(context, null);

        Uri tick = Uri.parse("file:///system/media/audio/notifications/Tick.ogg");
        // Registers Tick with ShadowMediaPlayer as a 1000 ms sound, so it can be played; Gone.ogg
        // is never registered.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, tick), new ShadowMediaPlayer.MediaInfo(1000, 0));
        preference.setAlertSound(tick.toString());
        // The summary is the file's last path segment.
        assertEquals("Tick.ogg", preference.getSummary());
        assertEquals(tick, preference.onRestoreRingtone());

        // a sound that can't be played, and none
        for (String none : new String[] {"file:///system/media/audio/notifications/Gone.ogg", ""}) {
            preference.setAlertSound(none);
            assertEquals("No sound", preference.getSummary());
            assertNull(preference.onRestoreRingtone());
        }
    }
}
