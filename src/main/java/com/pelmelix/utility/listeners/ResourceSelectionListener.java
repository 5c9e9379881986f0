package com.pelmelix.utility.listeners;

import com.pelmelix.m2appinsight.sdk.vo.database.ApplicationDataVO;

/** The host of a resource report: hears which row was tapped (dataType 2: an app, by uid) and when info is asked. */
public interface ResourceSelectionListener
{
	void onResourceSelected(int resourceId, int dataType);

	void onApplicationSelected(ApplicationDataVO app_vo);

	void onInfoRequested(int resourceID, int dataType);
}
