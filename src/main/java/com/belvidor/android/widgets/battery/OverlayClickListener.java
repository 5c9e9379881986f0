package com.belvidor.android.widgets.battery;

import android.view.View;

/** Closes the SettingsAppDetailsOverlay on a tap. */
final class OverlayClickListener implements View.OnClickListener
{
	private final SettingsAppDetailsOverlay overlay;

	OverlayClickListener(SettingsAppDetailsOverlay overlay)
	{
		this.overlay = overlay;
	}

	@Override
	public void onClick(View v)
	{
		overlay.closeOverlay();
	}
}
