package com.belvidor.android.widgets.battery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelmelix.m2appinsight.sdk.database.Database;
import com.pelmelix.m2appinsight.sdk.vo.database.AppItem;
import com.pelmelix.metricreportslibrary.data.CrowdSourceStore;
import com.pelmelix.metricreportslibrary.fragments.AppDetailsFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The battery-usage report: its list from the SDK's store and the crowd's averages, an app's details, a component, the info dialog. */
@RunWith(RobolectricTestRunner.class)
public class MetricReportsFragmentActivityTest
{
	/** Keeps an app and one cycle of its battery use (on screen, in the background) in the SDK's store. */
	public static void appUsed(int uid, String label, int category, double battery, double backBattery)
	{
		AppItem app = new AppItem();
		app.uid = uid;
		app.app_label = label;
		app.package_name = "com.example." + label.toLowerCase();
		app.installed = true;
		app.m2_category = category;
		ContentValues log = new ContentValues();
		log.put("application_id", Database.getInstance().saveApplication(app));
		// The log is dated one hour (3 600 000 ms) before the test runs, so it lies in the past.
		log.put("date", System.currentTimeMillis() - 3600000L);
		log.put("battery", battery);
		log.put("back_battery", backBattery);
		// The total is on screen plus background, e.g. Atlas 3 + 1 = 4.
		log.put("all_battery", battery + backBattery);
		Database.getInstance().insertLog(log);
	}

	/**
	 * Runs what is queued on the main looper first, so rows posted there are in the list before it
	 * is read.
	 */
	public static ViewGroup rows(android.app.Activity activity)
	{
		shadowOf(Looper.getMainLooper()).idle();
		return activity.findViewById(com.pelmelix.resources.R.id.resource_list);
	}

	/**
	 * A field that is not VISIBLE reads as null, so a hidden average counts as absent.
	 */
	public static String text(View row, int id)
	{
		TextView view = row.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	/** The report lists the store's apps and components; an app opens its details, back returns, a component the power usage, info the dialog. */
	@Test
	public void reportListsTheStoreAndOpensWhatIsTapped() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		appUsed(10101, "Atlas", 3, 3, 1);
		appUsed(10102, "Beam", 5, 1, 0);
		CrowdSourceStore.getInstance(app).saveStats(new JSONArray("[{\"m2_category\":3,\"avg_battery\":2.5}]"));

		// A plain start and which_fragment 0 both open the same report: two component rows and two
		// app rows.
		for (Intent intent : new Intent[] {new Intent(app, MetricReportsFragmentActivity.class), new Intent(app, MetricReportsFragmentActivity.class).putExtra("which_fragment", 0)})
			assertEquals(4, rows(Robolectric.buildActivity(MetricReportsFragmentActivity.class, intent).setup().get()).getChildCount());
		MetricReportsFragmentActivity activity = Robolectric.buildActivity(MetricReportsFragmentActivity.class).setup().get();
		ViewGroup rows = rows(activity);
		int label = com.pelmelix.resources.R.id.row_label, share = com.pelmelix.resources.R.id.row_share, average = com.pelmelix.resources.R.id.row_average;
		assertEquals("Apps on screen", text(rows.getChildAt(0), label));
		// The store holds 3 + 1 on screen and 1 + 0 in the background, 5 in all; on screen is 4 of
		// 5, so 80%.
		assertEquals("4.0 (80%)", text(rows.getChildAt(0), share));
		assertEquals("1.0 (20%)", text(rows.getChildAt(1), share));
		assertEquals("Atlas", text(rows.getChildAt(2), label));
		// Atlas uses 3 + 1 = 4 of 5, 80%; its category 3 has a crowd average of 2.5.
		assertEquals("4.0 (80%)", text(rows.getChildAt(2), share));
		assertEquals("Average in its category: 2.5", text(rows.getChildAt(2), average));
		assertEquals("Beam", text(rows.getChildAt(3), label));
		// Beam's category 5 has no crowd entry, so its average is hidden.
		assertNull(text(rows.getChildAt(3), average));

		rows.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, activity.findViewById(R.id.fragment_holder).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_holder2).getVisibility());
		assertTrue(activity.currentFragment instanceof AppDetailsFragment);
		assertEquals("Atlas", ((TextView) activity.findViewById(com.pelmelix.resources.R.id.app_name)).getText().toString());
		// Back from the details goes back to the list and does not finish the report.
		activity.onBackPressed();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_holder).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.fragment_holder2).getVisibility());
		assertFalse(activity.isFinishing());

		rows.getChildAt(0).performClick();
		assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(activity).getNextStartedActivity().getAction());

		activity.findViewById(com.pelmelix.resources.R.id.info_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(dialog.getDialog().isShowing());

		// With the dialog up, two backs are needed before the report is finishing.
		activity.onBackPressed();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	/** A landscape start scales the action bar by the screen's portrait width (getScreenSize returned the raw size). */
	@Test
	@Config(qualifiers = "w640dp-h360dp-land")
	public void landscapeStartScalesByThePortraitSize()
	{
		MetricReportsFragmentActivity activity = Robolectric.buildActivity(MetricReportsFragmentActivity.class).setup().get();
		float density = activity.getResources().getDisplayMetrics().density;
		// The scale uses the portrait width (360, the short side), not the landscape 640: at
		// density 1 that is 20 × 360 / 720 = 10 px.
		float expected = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, activity.getResources().getDisplayMetrics()) * 360 * density / 720;
		// Allows half a pixel for float rounding.
		assertEquals(expected, activity.actionBarText.getTextSize(), 0.5f);
	}
}
