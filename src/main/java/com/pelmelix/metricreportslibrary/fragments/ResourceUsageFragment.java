package com.pelmelix.metricreportslibrary.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelmelix.m2appinsight.sdk.M2AppInsightConstants;
import com.pelmelix.m2appinsight.sdk.M2AppInsightInterface;
import com.pelmelix.m2appinsight.sdk.M2AppInsightReportsInterface;
import com.pelmelix.m2appinsight.sdk.vo.ReportApplicationListItemVO;
import com.pelmelix.m2appinsight.sdk.vo.database.AppItem;
import com.pelmelix.metricreportslibrary.data.CrowdSourceStore;
import com.pelmelix.resources.R;
import com.pelmelix.utility.listeners.ResourceSelectionListener;

import java.util.List;

/**
 * A resource's usage over the last day: its components and the apps by their share of it, each app beside the crowd's
 * average for its category where CrowdSourceStore keeps one. Arguments: "resource_selected" (0 the battery-usage
 * report, 4 the battery apps alone) and "component_selected" (whose apps are listed: 0 all the battery, 1 on screen,
 * 2 in the background). Taps go to a host that is a ResourceSelectionListener.
 */
public class ResourceUsageFragment extends Fragment
{
	public static final int RESOURCE_BATTERY = 0;
	public static final int RESOURCE_BATTERY_APPS = 4;
	public static final int DATA_TYPE_RESOURCE = 0;
	public static final int DATA_TYPE_COMPONENT = 1;
	public static final int DATA_TYPE_APP = 2;

	/** The battery's components: their report metric and the stats field of the crowd's average. */
	static final int[] COMPONENT_METRICS = {M2AppInsightConstants.REPORT_RESOURCE_METRIC_TOTAL_BATTERY,
			M2AppInsightConstants.REPORT_RESOURCE_METRIC_FG_BATTERY, M2AppInsightConstants.REPORT_RESOURCE_METRIC_BG_BATTERY};
	static final String[] COMPONENT_FIELDS = {"avg_battery", "avg_battery_front", "avg_battery_back"};

	int resource;
	int component;
	LinearLayout list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.resource_usage_fragment, container, false);
		Bundle args = getArguments() == null ? new Bundle() : getArguments();
		resource = args.getInt("resource_selected", RESOURCE_BATTERY);
		component = args.getInt("component_selected", 0);
		((TextView) view.findViewById(R.id.resource_title)).setText(resource == RESOURCE_BATTERY_APPS ? R.string.battery_apps_title : R.string.battery_usage_title);
		view.findViewById(R.id.info_button).setOnClickListener(v -> {
			if (listener() != null)
				listener().onInfoRequested(resource, DATA_TYPE_RESOURCE);
		});
		list = view.findViewById(R.id.resource_list);
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		showReport();
	}

	ResourceSelectionListener listener()
	{
		return getActivity() instanceof ResourceSelectionListener ? (ResourceSelectionListener) getActivity() : null;
	}

	/** The apps' use of a battery component over the last day, highest first. */
	static List<ReportApplicationListItemVO> usage(int component)
	{
		long now = System.currentTimeMillis();
		return M2AppInsightReportsInterface.getTopResourceConsumers(COMPONENT_METRICS[component],
				now - M2AppInsightConstants.TIMEFRAME_ONE_DAY_MS, now, false, false);
	}

	static double sum(List<ReportApplicationListItemVO> items)
	{
		double sum = 0;
		for (ReportApplicationListItemVO item : items)
			sum += item.value;
		return sum;
	}

	void showReport()
	{
		list.removeAllViews();
		List<ReportApplicationListItemVO> apps = usage(component);
		double total = sum(apps);
		getView().findViewById(R.id.empty_text).setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
		if (apps.isEmpty())
			return;
		String[] components = getResources().getStringArray(R.array.battery_components);
		if (resource != RESOURCE_BATTERY_APPS) {
			double all = component == 0 ? total : sum(usage(0));
			for (int c = 1; c < COMPONENT_METRICS.length; c++) {
				final int id = c;
				addRow(list, components[c], sum(usage(c)), all, null).setOnClickListener(v -> {
					if (listener() != null)
						listener().onResourceSelected(id, DATA_TYPE_COMPONENT);
				});
			}
		}
		CrowdSourceStore crowd = CrowdSourceStore.getInstance(requireContext());
		for (ReportApplicationListItemVO item : apps) {
			final AppItem app = M2AppInsightInterface.getApplication(item.id);
			Double average = app == null ? null : crowd.getAverage(app.m2_category, COMPONENT_FIELDS[component]);
			addRow(list, item.app_label, item.value, total, average).setOnClickListener(v -> {
				if (listener() != null) {
					listener().onResourceSelected(item.uid, DATA_TYPE_APP);
					listener().onApplicationSelected(app);
				}
			});
		}
	}

	/** A row added to the list: the label, the value with its share of the total, and the crowd's average when there is one. */
	static View addRow(LinearLayout list, String label, double value, double total, Double average)
	{
		View row = LayoutInflater.from(list.getContext()).inflate(R.layout.resource_usage_row, list, false);
		((TextView) row.findViewById(R.id.row_label)).setText(label);
		((TextView) row.findViewById(R.id.row_share)).setText(list.getContext().getString(R.string.usage_share, value, (int) Math.round(total > 0 ? 100 * value / total : 0)));
		if (average != null) {
			TextView averageText = row.findViewById(R.id.row_average);
			averageText.setText(list.getContext().getString(R.string.crowd_average, average));
			averageText.setVisibility(View.VISIBLE);
		}
		list.addView(row);
		return row;
	}
}
