package com.pelmelix.insight.ui.callbacks;

/** The host of the insight app-details popup: opens the white list when the popup asks for it. */
public interface WhiteListRequestListener
{
	void onWhiteListRequested();
}
