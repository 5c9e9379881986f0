package com.pelmelix.apprecs.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.pelmelix.apprecs.R;
import com.pelmelix.apprecs.api.ApiConstants;
import com.pelmelix.apprecs.listener.AppLauncherListener;
import com.pelmelix.apprecs.listener.AsyncJobListener;
import com.pelmelix.apprecs.network.NetworkMonitorManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * App Quest's state: the picked country and category, the recommendations per tab, the lists to pick from and the
 * apps' details, fetched from the app-recommendations server. Listeners hear each fetch start and finish (on the main
 * thread) and the requests to open an app's details.
 */
public class AppRecsManager {
	/** The tabs of the search screen: 0 free apps, 1 paid apps. */
	public static final int TAB_COUNT = 2;

	private static AppRecsManager instance;

	public final Recommender recommender = new Recommender();
	public int screenshotIndex = 0;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final List<AppLauncherListener> appLauncherListeners = new ArrayList<>();
	private final List<AsyncJobListener> asyncJobListeners = new ArrayList<>();
	private final Map<String, JSONObject> appDetails = new HashMap<>();
	private final Set<String> failedDetails = new LinkedHashSet<>();
	private final JSONArray[] recommendations = new JSONArray[TAB_COUNT];
	private JSONArray categories;
	private JSONArray countries;
	private String countryName;
	private String countryValue;
	private String categoryName;
	private String categoryValue = "all";

	private AppRecsManager(Context context) {
		this.context = context;
		setApiRoot(context.getString(R.string.apprecs_api_root));
		countryValue = Locale.getDefault().getCountry().toLowerCase(Locale.US);
		countryName = Locale.getDefault().getDisplayCountry();
		categoryName = context.getString(R.string.app_recs_all_categories);
	}

	public static synchronized AppRecsManager getInstance(Context context) {
		if (instance == null) {
			instance = new AppRecsManager(context.getApplicationContext());
		}
		return instance;
	}

	public void setApiRoot(String apiRoot) {
		ApiConstants.setApiRoot(apiRoot);
	}

	public void addAppLauncherListener(AppLauncherListener listener) {
		appLauncherListeners.add(listener);
	}

	public void removeAppLauncherListener(AppLauncherListener listener) {
		appLauncherListeners.remove(listener);
	}

	public void addAsyncJobListener(AsyncJobListener listener) {
		asyncJobListeners.add(listener);
	}

	public void removeAsyncJobListener(AsyncJobListener listener) {
		asyncJobListeners.remove(listener);
	}

	public JSONArray getRecommendations(int tab) {
		return recommendations[tab];
	}

	public JSONArray getCategories() {
		return categories;
	}

	public JSONArray getCountries() {
		return countries;
	}

	public JSONObject getAppDetails(String packageName) {
		return appDetails.get(packageName);
	}

	public String getCountryName() {
		return countryName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	/** Keeps the picked category and fetches the recommendations for it. */
	public void setCategory(String name, String value) {
		categoryName = name;
		categoryValue = value;
		recommender.refresh();
	}

	/** Keeps the picked country and fetches the recommendations for it. */
	public void setCountry(String name, String value) {
		countryName = name;
		countryValue = value;
		recommender.refresh();
	}

	/** Asks the app-launcher listeners to open one recommended app's details. */
	public void showAppDetails(String packageName) {
		for (AppLauncherListener listener : new ArrayList<>(appLauncherListeners)) {
			listener.onShowAppDetails(countryName, countryValue, categoryName, categoryValue, packageName);
		}
	}

	/** Fetches one app's details; {@code which} is handed to the listeners. */
	public void loadAppDetails(final int which, final String country, final String packageName) {
		for (AsyncJobListener listener : new ArrayList<>(asyncJobListeners)) {
			listener.onAppDetailsTaskStarted(which);
		}
		final String url = ApiConstants.API_ROOT + ApiConstants.DETAILS + "?package=" + Uri.encode(packageName)
				+ "&country=" + Uri.encode(country) + "&lang=" + Locale.getDefault().getLanguage();
		final String job = country + "/" + packageName;
		final boolean connected = NetworkMonitorManager.getInstance(context).isConnected();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject app;
				try {
					app = connected ? new JSONObject(get(url)).getJSONObject("app") : null;
				} catch (IOException | JSONException e) {
					app = null;
				}
				final JSONObject result = app;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							appDetails.put(packageName, result);
						} else {
							failedDetails.add(job);
						}
						for (AsyncJobListener listener : new ArrayList<>(asyncJobListeners)) {
							listener.onAppDetailsTaskFinished(which);
						}
					}
				});
			}
		});
	}

	/** Fetches again what failed to load (called once the network is back). */
	public void retryFailed() {
		if (recommender.failed) {
			recommender.refresh();
		}
		for (String job : new ArrayList<>(failedDetails)) {
			failedDetails.remove(job);
			String[] parts = job.split("/", 2);
			loadAppDetails(0, parts[0], parts[1]);
		}
	}

	private static String get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/** Loads the category and country lists and each tab's recommendations, in the device's language. */
	public class Recommender {
		public boolean failed;

		public void refresh() {
			for (int tab = 0; tab < TAB_COUNT; tab++) {
				for (AsyncJobListener listener : new ArrayList<>(asyncJobListeners)) {
					listener.onRecommendationsTaskStarted(tab);
				}
			}
			final String lang = "lang=" + Locale.getDefault().getLanguage();
			final String query = ApiConstants.API_ROOT + ApiConstants.RECOMMENDATIONS + "?country=" + Uri.encode(countryValue)
					+ "&category=" + Uri.encode(categoryValue) + "&" + lang + "&tab=";
			final boolean connected = NetworkMonitorManager.getInstance(context).isConnected();
			executor.execute(new Runnable() {
				@Override
				public void run() {
					JSONArray[] apps = new JSONArray[TAB_COUNT];
					JSONArray categoryList = null;
					JSONArray countryList = null;
					try {
						if (!connected) throw new IOException("offline");
						categoryList = new JSONObject(get(ApiConstants.API_ROOT + ApiConstants.CATEGORIES + "?" + lang)).getJSONArray("categories");
						countryList = new JSONObject(get(ApiConstants.API_ROOT + ApiConstants.COUNTRIES + "?" + lang)).getJSONArray("countries");
						for (int tab = 0; tab < TAB_COUNT; tab++) {
							apps[tab] = new JSONObject(get(query + tab)).getJSONArray("apps");
						}
					} catch (IOException | JSONException e) {
						apps = null;
					}
					final JSONArray[] result = apps;
					final JSONArray resultCategories = categoryList;
					final JSONArray resultCountries = countryList;
					handler.post(new Runnable() {
						@Override
						public void run() {
							failed = result == null;
							if (result != null) {
								categories = resultCategories;
								countries = resultCountries;
								System.arraycopy(result, 0, recommendations, 0, TAB_COUNT);
							}
							for (int tab = 0; tab < TAB_COUNT; tab++) {
								for (AsyncJobListener listener : new ArrayList<>(asyncJobListeners)) {
									listener.onRecommendationsTaskFinished(tab);
								}
							}
						}
					});
				}
			});
		}
	}
}
