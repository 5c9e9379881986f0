package com.pelmelix.metricreportslibrary.settings;

import android.content.Context;

import com.pelmelix.resources.R;

/** The metric reports' settings: where the crowd-source stats are asked for. */
public class ReportSettings
{
	private static ReportSettings instance;

	/** The stats address; unset, it comes from the string setting metric_stats_url (empty: the written address). */
	public String statsUrl;

	public static synchronized ReportSettings getInstance()
	{
		if (instance == null)
			instance = new ReportSettings();
		return instance;
	}

	public String getStatsUrl(Context context, String writtenUrl)
	{
		if (statsUrl == null)
			statsUrl = context.getString(R.string.metric_stats_url);
		return statsUrl.isEmpty() ? writtenUrl : statsUrl;
	}
}
