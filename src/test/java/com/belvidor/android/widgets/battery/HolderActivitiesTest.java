package com.belvidor.android.widgets.battery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelmelix.metricreportslibrary.fragment.BatteryAppsFragment;
import com.pelmelix.metricreportslibrary.fragments.ResourceReportFragment;
import com.pelmelix.optimizedevicelibrary.system.activity.BoostSystemActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The fragment holders showing "Battery Apps", and the app-details popup. */
@RunWith(RobolectricTestRunner.class)
public class HolderActivitiesTest
{
	/** Both holders show the battery apps list with "Battery Apps", and close without extras. */
	@Test
	public void holdersShowTheBatteryAppsOrClose()
	{
		// Records one app, uid 10101 labelled Atlas, so each list has one row.
		MetricReportsFragmentActivityTest.appUsed(10101, "Atlas", 3, 3, 1);
		// Two classes of the same name in different packages.
		Class<?>[] holders = {FragmentHolderActivity.class, com.belvidor.android.widgets.battery.activity.FragmentHolderActivity.class};
		// Same index as holders: the fragment each holder must show.
		Class<?>[] fragments = {ResourceReportFragment.class, BatteryAppsFragment.class};
		for (int i = 0; i < holders.length; i++) {
			// Both classes extend FragmentActivity; the unchecked part is only the generic type.
			@SuppressWarnings("unchecked") Class<FragmentActivity> holder = (Class<FragmentActivity>) holders[i];
			FragmentActivity activity = Robolectric.buildActivity(holder, new Intent(RuntimeEnvironment.getApplication(), holder).putExtra("whichFragment", "Battery Apps")).setup().get();
			// The fragment is tagged with the extra's value.
			assertSame(fragments[i], activity.getSupportFragmentManager().findFragmentByTag("Battery Apps").getClass());
			TextView title = activity.findViewById(com.pelmelix.resources.R.id.resource_title);
			// The shown title has a lower-case "apps", unlike the tag.
			assertEquals("Battery apps", title.getText().toString());
			assertEquals(1, MetricReportsFragmentActivityTest.rows(activity).getChildCount());
			// Without the whichFragment extra the holder finishes at once.
			assertTrue(Robolectric.buildActivity(holder).setup().get().isFinishing());
		}
	}

	/** The popup shows the app's details, an outside tap closes it, its white-list request opens the boost's white list. */
	@Test
	public void popupShowsTheAppAndOpensTheWhiteList()
	{
		MetricReportsFragmentActivityTest.appUsed(10101, "Atlas", 3, 3, 1);
		// The uid recorded above.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopUpHolderActivity.class).putExtra("app_uid", 10101);
		PopUpHolderActivity activity = Robolectric.buildActivity(PopUpHolderActivity.class, intent).setup().get();
		// The details arrive through the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Atlas", ((TextView) activity.findViewById(com.pelmelix.resources.R.id.app_label)).getText().toString());

		// A tap on the card itself must not close the popup.
		activity.findViewById(R.id.fragment_holder).performClick();
		assertFalse(activity.isFinishing());
		activity.findViewById(com.pelmelix.resources.R.id.open_white_list).performClick();
		Intent whiteList = shadowOf(activity).getNextStartedActivity();
		assertEquals(BoostSystemActivity.class.getName(), whiteList.getComponent().getClassName());
		assertEquals("White List", whiteList.getStringExtra("whichFragment"));
		// A tap on the outer area closes it.
		activity.findViewById(R.id.outer_holder).performClick();
		assertTrue(activity.isFinishing());
	}
}
