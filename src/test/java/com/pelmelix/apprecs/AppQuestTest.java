package com.pelmelix.apprecs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelmelix.apprecs.activity.AppQuestActivity;
import com.pelmelix.apprecs.intent.AppRecsIntents;
import com.pelmelix.apprecs.intent.IntentFactory;
import com.pelmelix.apprecs.manager.AppRecsManager;
import com.pelmelix.apprecs.network.NetworkMonitorManager;
import com.pelmelix.apprecs.server.AppRecsServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** App Quest's jobs, driven from the home screen's intent against the recommendations server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppQuestTest {

	private AppRecsServer server;

	@Before
	public void startServer() throws Exception {
		// Both singletons keep a static "instance" that would outlive one test. Clearing it makes
		// each test build a fresh manager and monitor. getDeclaredField throws if either class
		// renames that field.
		for (Class<?> singleton : new Class<?>[] {AppRecsManager.class, NetworkMonitorManager.class}) {
			java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		server = new AppRecsServer(0);
		// This must follow the reset, or the API root would go to the previous test's manager and
		// server.
		AppRecsManager.getInstance(app()).setApiRoot(server.getApiRoot());
	}

	@After
	public void stopServer() {
		server.stop();
		// receiversRefreshOnLocaleAndNetworkChanges switches the default locale to Spanish.
		// Restoring it keeps later tests requesting lang=en.
		Locale.setDefault(Locale.US);
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Polls for up to 10 s. Each round runs the main looper's queued tasks before checking, so
	 * posted results reach the views. The 20 ms sleep gives other threads time. The assert fails
	 * only after a false check past the deadline.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
	}

	private static AppQuestActivity open(Intent intent) {
		AppQuestActivity activity = Robolectric.buildActivity(AppQuestActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Opens the screen the activity asked for, as Android would. */
	private static AppQuestActivity follow(AppQuestActivity from) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each started screen
		// is followed once. It returns null if nothing was started.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(AppQuestActivity.class.getName(), next.getComponent().getClassName());
		return open(next);
	}

	private static List<String> titles(AppQuestActivity activity) {
		ListView list = activity.findViewById(R.id.app_list);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built from the adapter with no recycled view. This reads every item,
			// including rows not laid out.
			View row = list.getAdapter().getView(i, null, list);
			titles.add(((TextView) row.findViewById(R.id.app_title)).getText().toString());
		}
		return titles;
	}

	private static void pick(AppQuestActivity chooser, String name) {
		ListView list = chooser.findViewById(R.id.choice_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(list.getAdapter().getItem(i))) {
				// A choice must finish the chooser. Without this assert, a pick that left the
				// chooser open would pass unnoticed.
				list.performItemClick(null, i, i);
				assertTrue(chooser.isFinishing());
				return;
			}
		}
		// Items are matched with equals against the display name, so the adapter's items must be
		// those strings.
		throw new AssertionError(name + " not offered");
	}

	private static void setConnected(boolean connected) {
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Changing the active network alone notifies no one. Receivers react to the broadcast
		// below, which carries the new NetworkInfo.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connectivity.getActiveNetworkInfo()));
	}

	/** The home screen's intent opens the search screen with the free apps; the other tab lists the paid ones. */
	@Test
	public void opensOnRecommendationsAndSwitchesTab() throws Exception {
		final AppQuestActivity quest = open(AppRecsIntents.createIntent(app(), null));
		waitFor(() -> !titles(quest).isEmpty());

		assertEquals("App Quest", ((TextView) quest.findViewById(R.id.actionBarText)).getText().toString());
		assertEquals(List.of("Photo Lab", "Puzzle Quest", "Quick Notes", "File Boss", "Bright Light", "Chatter"), titles(quest));
		((ViewGroup) quest.findViewById(R.id.tabs)).getChildAt(1).performClick();
		assertEquals(List.of("Chess Pro", "Racer X", "Calendar Plus", "RAW Cam"), titles(quest));
	}

	/** A category and a country picked on their screens narrow the search screen's list. */
	@Test
	public void pickedCategoryAndCountryFilterTheList() throws Exception {
		final AppQuestActivity quest = open(AppRecsIntents.createIntent(app(), null));
		waitFor(() -> !titles(quest).isEmpty());

		quest.findViewById(R.id.category_button).performClick();
		pick(follow(quest), "Tools");
		waitFor(() -> titles(quest).size() == 2);
		assertEquals(List.of("File Boss", "Bright Light"), titles(quest));

		quest.findViewById(R.id.country_button).performClick();
		pick(follow(quest), "Germany");
		waitFor(() -> titles(quest).size() == 1);
		assertEquals(List.of("Bright Light"), titles(quest));
		assertEquals("Country: Germany", ((TextView) quest.findViewById(R.id.country_button)).getText().toString());
		// Both filters apply together: country=de from Germany, category=tools, lang=en from the
		// default locale, tab=0 for the free tab.
		assertTrue(server.getRequests().contains("/recommendations?country=de&category=tools&lang=en&tab=0"));
	}

	/** An app's row opens its details; a screenshot opens the pager at that screenshot; back closes it. */
	@Test
	public void appDetailsThenScreenshotsAndBack() throws Exception {
		final AppQuestActivity quest = open(AppRecsIntents.createIntent(app(), null));
		waitFor(() -> !titles(quest).isEmpty());
		ListView list = quest.findViewById(R.id.app_list);
		// Position 1 in the free list is "Puzzle Quest", hence the package checked on the details
		// screen.
		list.performItemClick(null, 1, 1);

		final AppQuestActivity details = follow(quest);
		assertEquals("com.example.puzzlequest", details.getIntent().getStringExtra("package"));
		final ViewGroup strip = details.findViewById(R.id.screenshots);
		waitFor(() -> strip.getChildCount() == 3);
		assertEquals("App Details", ((TextView) details.findViewById(R.id.actionBarText)).getText().toString());
		assertEquals("Slide tiles, match colours and climb a thousand levels.",
				((TextView) details.findViewById(R.id.app_description)).getText().toString());

		// Child 2 is the third screenshot. The pager must open at item 2, and entry 2 of the
		// intent's list ends in screenshot3.png.
		strip.getChildAt(2).performClick();
		AppQuestActivity screenshots = follow(details);
		ViewPager pager = screenshots.findViewById(R.id.screenshots_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		assertTrue(screenshots.getIntent().getStringArrayListExtra("screenshots array").get(2).endsWith("/com.example.puzzlequest/screenshot3.png"));

		screenshots.onBackPressed();
		assertTrue(screenshots.isFinishing());
	}

	/** A locale change reloads in the new language; what failed offline is fetched once the network is back. */
	@Test
	public void receiversRefreshOnLocaleAndNetworkChanges() throws Exception {
		// Offline before opening, the first load fails without any request reaching the server.
		// The reconnect broadcast must then bring the list.
		setConnected(false);
		final AppQuestActivity quest = open(AppRecsIntents.createIntent(app(), null));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppRecsManager.getInstance(app()).recommender.failed);
		assertTrue(titles(quest).isEmpty());
		assertTrue(server.getRequests().isEmpty());

		setConnected(true);
		waitFor(() -> titles(quest).size() == 6);

		Locale.setDefault(new Locale("es", "ES"));
		// Changing the default locale alone triggers nothing. The broadcast makes the manager
		// reload.
		app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		final AppRecsManager manager = AppRecsManager.getInstance(app());
		waitFor(() -> "Todas las categorías".equals(manager.getCategories().getJSONObject(0).getString("name")));
		// Read without waiting: once categories are in Spanish, countries are expected to be too.
		JSONArray countries = manager.getCountries();
		assertEquals("Alemania", countries.getJSONObject(0).getString("name"));
	}

	/** Details that failed to load offline come once the network is back. */
	@Test
	public void detailsFailedOfflineAreFetchedWhenBackOnline() throws Exception {
		setConnected(false);
		Bundle extras = new Bundle();
		// These extras open the details screen directly, without going through the list.
		extras.putString("countryServer", "in");
		extras.putString("package", "com.example.rawcam");
		AppQuestActivity details = open(IntentFactory.createIntent(app(), "App Details", extras));
		final TextView title = details.findViewById(R.id.app_title);
		assertEquals(View.VISIBLE, details.findViewById(R.id.progress).getVisibility());

		setConnected(true);
		waitFor(() -> "RAW Cam".equals(title.getText().toString()));
		assertEquals(View.GONE, details.findViewById(R.id.progress).getVisibility());
	}

	/** Six taps on the action bar send the diagnostics broadcast with the API's details. */
	@Test
	public void sixTapsOnTheActionBarBroadcastTheApiDetails() {
		AppQuestActivity quest = open(AppRecsIntents.createIntent(app(), null));
		View background = quest.findViewById(R.id.actionbar_background);
		// Five taps must send nothing; only the sixth sends the diagnostics broadcast.
		for (int i = 0; i < 5; i++) background.performClick();
		// getBroadcastIntents holds every broadcast sent in this test, so matching is by action.
		assertTrue(shadowOf(app()).getBroadcastIntents().stream().noneMatch(i -> "com.pelmelix.m2appinsight.sdk.LogData".equals(i.getAction())));

		background.performClick();
		Intent log = shadowOf(app()).getBroadcastIntents().stream()
				.filter(i -> "com.pelmelix.m2appinsight.sdk.LogData".equals(i.getAction())).findFirst().get();
		assertEquals("AppQuestActivity", log.getStringExtra("com.pelmelix.m2appinsight.sdk.tag"));
		assertEquals("APP RECS API", log.getStringExtra("com.pelmelix.m2appinsight.sdk.log"));
		assertTrue(log.getStringExtra("com.pelmelix.m2appinsight.sdk.data").startsWith(server.getApiRoot() + "/categories"));
		assertEquals("Battery Widget", log.getStringExtra("com.pelmelix.m2appinsight.sdk.app_name"));
	}
}
