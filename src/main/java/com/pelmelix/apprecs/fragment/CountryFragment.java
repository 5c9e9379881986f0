package com.pelmelix.apprecs.fragment;

import com.pelmelix.apprecs.R;

import org.json.JSONArray;

/** "Select Country": the countries to pick from; a pick is kept and the screen closes. */
public class CountryFragment extends CategoryFragment {

	@Override
	protected int getTitle() {
		return R.string.app_recs_country;
	}

	@Override
	protected JSONArray getChoices() {
		return manager.getCountries();
	}

	@Override
	protected void pick(String name, String value) {
		manager.setCountry(name, value);
	}
}
