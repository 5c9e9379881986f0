/*
 * Keeps a ringtone preference in step with a sound supplied as a URI string. setAlertSound
 * resolves the string to a Ringtone, stores its URI and shows its title as the summary. An empty,
 * null or unresolvable string stores null and shows the no-sound text instead. onRestoreRingtone
 * hands the stored URI back to the picker.
 */
package com.belvidor.android.widgets.battery.preference;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.RingtonePreference;
import android.util.AttributeSet;

import com.belvidor.android.widgets.battery.R;

public class AlertSoundPreference extends RingtonePreference {
	private final Context context;
	private Uri ringtoneUri;
	
	public AlertSoundPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
	}
	
	/**
	 * Set the alert ringtone
	 * @param uri ringtone URI string; null or empty means no sound
	 */
	public void setAlertSound(String uri) {
		if ((uri != null) && !uri.equals("")) {
			ringtoneUri = Uri.parse(uri);
			
			//check that we can retrieve this sound
			Ringtone ring = RingtoneManager.getRingtone(context, ringtoneUri);
			// A URI that RingtoneManager cannot turn into a Ringtone is treated like an empty
			// string, so the picker is never given a sound it cannot play.
			if (ring == null) {
				ringtoneUri = null;
				setSummary(context.getString(R.string.settings_alert_no_sound));
			}
			else {
				setSummary(ring.getTitle(context));
			}
		}
		else {
			ringtoneUri = null;
			setSummary(context.getString(R.string.settings_alert_no_sound));
		}
	}
	
	@Override
	protected Uri onRestoreRingtone() {
		return ringtoneUri;
	}
}
