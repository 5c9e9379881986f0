package com.pelmelix.apprecs.listener;

import java.util.ArrayList;

/** What the App Quest screens ask their activity to open. */
public interface ScreenRequestListener {
	void onSelectCategory();

	void onSelectCountry();

	void onShowScreenshots(ArrayList<String> screenshots, int whichScreen);
}
