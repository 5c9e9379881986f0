package com.belvidor.android.widgets.battery;

import android.content.pm.PackageManager;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

/** Compares the versions in Parse's CurrentAppVersion with the installed one: a newer one gets the update notification. */
final class VersionCheckCallback implements FindCallback<ParseObject>
{
	private final BWVersionAlarmController controller;

	VersionCheckCallback(BWVersionAlarmController controller)
	{
		this.controller = controller;
	}

	@Override
	public void done(List<ParseObject> versions, ParseException e)
	{
		if (e != null || versions == null)
			return;
		try
		{
			int installed = controller.context.getPackageManager()
					.getPackageInfo(controller.context.getPackageName(), 0).versionCode;
			for (ParseObject version : versions)
			{
				if (version.getInt("versionCode") > installed)
				{
					controller.showUpdateNotification();
					return;
				}
			}
		}
		catch (PackageManager.NameNotFoundException ignored)
		{
		}
	}
}
