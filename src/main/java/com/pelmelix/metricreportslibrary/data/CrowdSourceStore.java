package com.pelmelix.metricreportslibrary.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The crowd's averages by app category, as the stats server last gave them (GetCrowdSourceData): one row per
 * "m2_category" with its "avg_*" figures. Kept in preferences.
 */
public class CrowdSourceStore
{
	private static CrowdSourceStore instance;
	private final Context context;
	private final SharedPreferences preferences;

	private CrowdSourceStore(Context context)
	{
		this.context = context;
		preferences = context.getSharedPreferences("crowd_source_stats", Context.MODE_PRIVATE);
	}

	public static synchronized CrowdSourceStore getInstance(Context context)
	{
		if (instance == null || instance.context != context.getApplicationContext())
			instance = new CrowdSourceStore(context.getApplicationContext());
		return instance;
	}

	/** Keeps the server's rows in place of those kept before. */
	public void saveStats(JSONArray data)
	{
		preferences.edit().putString("stats", data.toString()).apply();
	}

	/** The crowd's average of the field (such as "avg_battery") for the category, or null where none is kept. */
	public Double getAverage(int category, String field)
	{
		try {
			JSONArray data = new JSONArray(preferences.getString("stats", "[]"));
			for (int i = 0; i < data.length(); i++) {
				JSONObject row = data.getJSONObject(i);
				if (row.optInt("m2_category", -1) == category && row.has(field) && !row.isNull(field))
					return row.getDouble(field);
			}
		} catch (JSONException e) {
			// nothing usable kept
		}
		return null;
	}
}
