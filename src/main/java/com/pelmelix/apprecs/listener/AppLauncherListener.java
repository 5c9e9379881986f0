package com.pelmelix.apprecs.listener;

/** Hears a request to open one recommended app's details. */
public interface AppLauncherListener {
	void onShowAppDetails(String countryName, String countryValue, String categoryName, String categoryValue, String packageName);
}
