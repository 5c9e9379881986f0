package com.pelmelix.metricreportslibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.view.View;

import com.belvidor.android.widgets.battery.MetricReportsFragmentActivity;
import com.belvidor.android.widgets.battery.MetricReportsFragmentActivityTest;
import com.pelmelix.metricreportslibrary.data.CrowdSourceStore;
import com.pelmelix.metricreportslibrary.server.StatsServer;
import com.pelmelix.metricreportslibrary.service.datatransmit.GetCrowdSourceData;
import com.pelmelix.metricreportslibrary.settings.ReportSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The daily crowd-source stats fetch against the stats server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GetCrowdSourceDataTest
{
	private final StatsServer server = new StatsServer(0);

	public GetCrowdSourceDataTest() throws Exception
	{
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	private void figures(String date, String deviceType, int category, double battery) throws Exception
	{
		server.addFigures(new JSONObject().put("date", date).put("device_type", deviceType).put("m2_category", category).put("battery", battery));
	}

	/** The next run a day ahead, the week-old day's phone averages stored and shown by the report; a status not "200" changes nothing. */
	@Test
	public void fetchesStoresAndShowsTheAverages() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// The date seven days before now, in the server's yyyy-MM-dd form: 7 × 86400000 ms =
		// 604800000 ms back.
		String weekAgo = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 7 * 86400000L));
		// The two phone rows of category 3 average (2 + 4) / 2 = 3.0. If the tablet row or the
		// 2000-01-01 row were counted, the average would move off 3.0.
		figures(weekAgo, "phone", 3, 2);
		figures(weekAgo, "phone", 3, 4);
		figures(weekAgo, "tablet", 3, 50);
		figures("2000-01-01", "phone", 3, 70);
		// The URL is set before the service is created, because the fetch is already running when
		// the test starts polling below.
		ReportSettings.getInstance().statsUrl = server.getStatsUrl();
		long start = System.currentTimeMillis();

		GetCrowdSourceData service = Robolectric.buildService(GetCrowdSourceData.class).create().get();
		// The service's own alarm is picked out by its component, since other alarms are scheduled
		// too.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
				.filter(a -> GetCrowdSourceData.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())).findFirst().get(); // the version check may be due sooner, at 14:00
		// The alarm is due a day after the test began. The 5 s of slack covers the time spent
		// creating the service.
		assertEquals(start + 86400000L, alarm.triggerAtTime, 5000);
		CrowdSourceStore store = CrowdSourceStore.getInstance(app);
		// The fetch stores its result off the test thread. Poll up to 100 × 100 ms = 10 s for it.
		for (int i = 0; i < 100 && store.getAverage(3, "avg_battery") == null; i++)
			Thread.sleep(100);
		assertEquals(3.0, store.getAverage(3, "avg_battery"), 0.001);
		// Only averages carried by the response are stored. One it lacks reads as null.
		assertNull(store.getAverage(3, "avg_cpu"));

		// A status other than "200" must leave the stored 3.0, even though its data says 9.
		service.handleResponse(new JSONObject("{\"status\":\"500\",\"data\":[{\"m2_category\":3,\"avg_battery\":9}]}"));
		assertEquals(3.0, store.getAverage(3, "avg_battery"), 0.001);

		// The report row reads the stored category average, so it must show the 3.0 fetched above.
		MetricReportsFragmentActivityTest.appUsed(10101, "Atlas", 3, 2, 0);
		View row = MetricReportsFragmentActivityTest.rows(Robolectric.buildActivity(MetricReportsFragmentActivity.class).setup().get()).getChildAt(2);
		assertEquals("Average in its category: 3.0", MetricReportsFragmentActivityTest.text(row, com.pelmelix.resources.R.id.row_average));
	}
}
