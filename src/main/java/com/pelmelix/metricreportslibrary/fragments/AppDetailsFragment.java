package com.pelmelix.metricreportslibrary.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelmelix.m2appinsight.sdk.M2AppInsightInterface;
import com.pelmelix.m2appinsight.sdk.vo.ReportApplicationListItemVO;
import com.pelmelix.m2appinsight.sdk.vo.database.AppItem;
import com.pelmelix.metricreportslibrary.data.CrowdSourceStore;
import com.pelmelix.resources.R;

import java.util.List;

/**
 * One app's battery use over the last day (argument "app_uid"): all of it, on screen and in the background, each with
 * its share of what all the apps drew, beside the crowd's average for the app's category where one is kept.
 */
public class AppDetailsFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.app_details_fragment, container, false);
		int uid = getArguments() == null ? -1 : getArguments().getInt("app_uid", -1);
		AppItem app = null;
		for (AppItem item : M2AppInsightInterface.getAllApplications("name"))
			if (item.uid == uid)
				app = item;
		if (app == null)
			return view;
		((TextView) view.findViewById(R.id.app_name)).setText(app.app_label);
		((TextView) view.findViewById(R.id.app_package)).setText(app.package_name);
		LinearLayout list = view.findViewById(R.id.app_usage_list);
		String[] components = getResources().getStringArray(R.array.battery_components);
		CrowdSourceStore crowd = CrowdSourceStore.getInstance(requireContext());
		for (int c = 0; c < ResourceUsageFragment.COMPONENT_METRICS.length; c++) {
			List<ReportApplicationListItemVO> usage = ResourceUsageFragment.usage(c);
			double value = 0;
			for (ReportApplicationListItemVO item : usage)
				if (item.uid == uid)
					value = item.value;
			double total = ResourceUsageFragment.sum(usage);
			ResourceUsageFragment.addRow(list, components[c], value, total, crowd.getAverage(app.m2_category, ResourceUsageFragment.COMPONENT_FIELDS[c]));
		}
		return view;
	}
}
