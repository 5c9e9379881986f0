package com.pelmelix.insight.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmelix.insight.ui.callbacks.WhiteListRequestListener;
import com.pelmelix.m2appinsight.sdk.database.Database;
import com.pelmelix.optimizedevicelibrary.fragments.AppDetailsPopupFragment;
import com.pelmelix.optimizedevicelibrary.settings.OptimizeSettings;

/**
 * The boost's app-details popup under the insight name: the app is the one its arguments name ("app_uid"), and
 * the white list is asked of its host, a WhiteListRequestListener.
 */
public class AppDetailsPopUpFragment extends AppDetailsPopupFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (getArguments() != null && getArguments().containsKey("app_uid"))
			OptimizeSettings.getInstance(getActivity()).selectedApp = Database.getInstance().getApplicationByUid(getArguments().getInt("app_uid"));
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void openWhiteList()
	{
		((WhiteListRequestListener) getActivity()).onWhiteListRequested();
	}
}
