package com.pelmelix.apprecs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelmelix.apprecs.R;
import com.pelmelix.apprecs.listener.AsyncJobListener;
import com.pelmelix.apprecs.manager.AppRecsManager;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** "Select Category": the categories to pick from (background colour: argument "background"); a pick is kept and the screen closes. */
public class CategoryFragment extends Fragment implements AsyncJobListener {
	protected AppRecsManager manager;
	private ListView list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_recs_choice_fragment, container, false);
		manager = AppRecsManager.getInstance(getContext());
		view.setBackgroundColor(getResources().getColor(getArguments().getInt("background", R.color.tutorial_background)));
		((TextView) view.findViewById(R.id.choice_title)).setText(getTitle());
		list = (ListView) view.findViewById(R.id.choice_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
				JSONArray choices = getChoices();
				pick(choices.optJSONObject(position).optString("name"), choices.optJSONObject(position).optString("value"));
				getActivity().finish();
				getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		manager.addAsyncJobListener(this);
		show();
		if (getChoices() == null) {
			manager.recommender.refresh();
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		manager.removeAsyncJobListener(this);
	}

	protected int getTitle() {
		return R.string.app_recs_category;
	}

	protected JSONArray getChoices() {
		return manager.getCategories();
	}

	protected void pick(String name, String value) {
		manager.setCategory(name, value);
	}

	private void show() {
		List<String> names = new ArrayList<>();
		JSONArray choices = getChoices();
		for (int i = 0; choices != null && i < choices.length(); i++) {
			names.add(choices.optJSONObject(i).optString("name"));
		}
		list.setAdapter(new ArrayAdapter<>(getContext(), R.layout.app_recs_choice_item, names));
	}

	@Override
	public void onRecommendationsTaskStarted(int which) {
	}

	@Override
	public void onRecommendationsTaskFinished(int which) {
		show();
	}

	@Override
	public void onAppDetailsTaskStarted(int which) {
	}

	@Override
	public void onAppDetailsTaskFinished(int which) {
	}
}
