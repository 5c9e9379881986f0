package com.pelmelix.apprecs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

import java.util.ArrayList;

/**
 * "App Details": one recommended app (arguments "package", "country", "countryServer", "category",
 * "categoryServer") with its description and screenshots; a tap on a screenshot opens them full screen.
 */
public class AppDetailsFragment extends Fragment implements AsyncJobListener {
	private AppRecsManager manager;
	private String packageName;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (!Fresco.hasBeenInitialized()) {
			Fresco.initialize(getContext().getApplicationContext());
		}
		view = inflater.inflate(R.layout.app_recs_details_fragment, container, false);
		manager = AppRecsManager.getInstance(getContext());
		Bundle args = getArguments();
		packageName = args.getString("package");
		((TextView) view.findViewById(R.id.app_context)).setText(getString(R.string.app_recs_recommended_in, args.getString("category"), args.getString("country")));

		manager.addAsyncJobListener(this);
		show();
		if (manager.getAppDetails(packageName) == null) {
			manager.loadAppDetails(0, args.getString("countryServer"), packageName);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		manager.removeAsyncJobListener(this);
	}

	private void show() {
		JSONObject app = manager.getAppDetails(packageName);
		view.findViewById(R.id.progress).setVisibility(app == null ? View.VISIBLE : View.GONE);
		if (app == null) {
			return;
		}
		SearchFragment.AppAdapter.bind(view, app);
		((TextView) view.findViewById(R.id.app_description)).setText(app.optString("description"));

		final ArrayList<String> screenshots = new ArrayList<>();
		JSONArray urls = app.optJSONArray("screenshots");
		for (int i = 0; urls != null && i < urls.length(); i++) {
			screenshots.add(urls.optString(i));
		}
		LinearLayout strip = (LinearLayout) view.findViewById(R.id.screenshots);
		strip.removeAllViews();
		for (int i = 0; i < screenshots.size(); i++) {
			final int index = i;
			TranslateDraweeView shot = new TranslateDraweeView(getContext());
			shot.setAspectRatio(9f / 16f);
			shot.setImageURI(screenshots.get(i));
			shot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ScreenRequestListener) getActivity()).onShowScreenshots(screenshots, index);
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params.rightMargin = 16;
			strip.addView(shot, params);
		}
	}

	@Override
	public void onRecommendationsTaskStarted(int which) {
	}

	@Override
	public void onRecommendationsTaskFinished(int which) {
	}

	@Override
	public void onAppDetailsTaskStarted(int which) {
		view.findViewById(R.id.progress).setVisibility(View.VISIBLE);
	}

	@Override
	public void onAppDetailsTaskFinished(int which) {
		show();
	}
}
