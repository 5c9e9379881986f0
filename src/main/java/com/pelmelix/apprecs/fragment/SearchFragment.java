package com.pelmelix.apprecs.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.pelmelix.apprecs.R;
import com.pelmelix.apprecs.listener.AsyncJobListener;
import com.pelmelix.apprecs.listener.ScreenRequestListener;
import com.pelmelix.apprecs.manager.AppRecsManager;
import com.pelmelix.apprecs.view.TranslateDraweeView;

import org.json.JSONArray;
import org.json.JSONObject;

/** "App Search Engine": the apps recommended for the picked category and country, per tab (argument "whichTab"). */
public class SearchFragment extends Fragment implements AsyncJobListener {
	private AppRecsManager manager;
	private int whichTab;
	private TextView categoryButton;
	private TextView countryButton;
	private LinearLayout tabs;
	private ListView appList;
	private View progress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (!Fresco.hasBeenInitialized()) {
			Fresco.initialize(getContext().getApplicationContext());
		}
		View view = inflater.inflate(R.layout.app_recs_search_fragment, container, false);
		manager = AppRecsManager.getInstance(getContext());
		whichTab = getArguments().getInt("whichTab", 0);
		categoryButton = (TextView) view.findViewById(R.id.category_button);
		countryButton = (TextView) view.findViewById(R.id.country_button);
		tabs = (LinearLayout) view.findViewById(R.id.tabs);
		appList = (ListView) view.findViewById(R.id.app_list);
		progress = view.findViewById(R.id.progress);
		appList.setEmptyView(view.findViewById(R.id.empty_text));

		categoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ScreenRequestListener) getActivity()).onSelectCategory();
			}
		});
		countryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ScreenRequestListener) getActivity()).onSelectCountry();
			}
		});
		String[] tabNames = getResources().getStringArray(R.array.app_recs_tabs);
		for (int i = 0; i < tabNames.length; i++) {
			final int tab = i;
			TextView tabView = new TextView(getContext());
			tabView.setText(tabNames[i]);
			tabView.setPadding(24, 24, 24, 24);
			tabView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					whichTab = tab;
					show();
				}
			});
			tabs.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
				manager.showAppDetails(((JSONObject) parent.getItemAtPosition(position)).optString("package"));
			}
		});

		manager.addAsyncJobListener(this);
		show();
		if (manager.getRecommendations(whichTab) == null) {
			manager.recommender.refresh();
		} else {
			progress.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		manager.removeAsyncJobListener(this);
	}

	private void show() {
		categoryButton.setText(getString(R.string.app_recs_category) + ": " + manager.getCategoryName());
		countryButton.setText(getString(R.string.app_recs_country) + ": " + manager.getCountryName());
		for (int i = 0; i < tabs.getChildCount(); i++) {
			((TextView) tabs.getChildAt(i)).setTypeface(null, i == whichTab ? Typeface.BOLD : Typeface.NORMAL);
		}
		appList.setAdapter(new AppAdapter(manager.getRecommendations(whichTab)));
	}

	@Override
	public void onRecommendationsTaskStarted(int which) {
		if (which == whichTab) {
			progress.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRecommendationsTaskFinished(int which) {
		if (which == whichTab) {
			progress.setVisibility(View.GONE);
			show();
		}
	}

	@Override
	public void onAppDetailsTaskStarted(int which) {
	}

	@Override
	public void onAppDetailsTaskFinished(int which) {
	}

	/** One row per recommended app: icon, name, and developer, rating and price. */
	static class AppAdapter extends BaseAdapter {
		private final JSONArray apps;

		AppAdapter(JSONArray apps) {
			this.apps = apps == null ? new JSONArray() : apps;
		}

		@Override
		public int getCount() {
			return apps.length();
		}

		@Override
		public Object getItem(int position) {
			return apps.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_recs_list_item, parent, false);
			}
			bind(view, (JSONObject) getItem(position));
			return view;
		}

		static void bind(View view, JSONObject app) {
			((TranslateDraweeView) view.findViewById(R.id.app_icon)).setImageURI(app.optString("icon"));
			((TextView) view.findViewById(R.id.app_title)).setText(app.optString("title"));
			double price = app.optDouble("price", 0);
			String priceText = price == 0 ? view.getContext().getString(R.string.app_recs_free) : String.format("$%.2f", price);
			((TextView) view.findViewById(R.id.app_subtitle)).setText(app.optString("developer") + " · "
					+ view.getContext().getString(R.string.app_recs_rating, app.optDouble("rating", 0)) + " · " + priceText);
		}
	}
}
