package com.pelmelix.apprecs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.pelmelix.apprecs.R;
import com.pelmelix.apprecs.manager.AppRecsManager;
import com.pelmelix.apprecs.view.TranslateDraweeView;

import java.util.ArrayList;

/** "App Screenshots": pages through the screenshots (argument "screenshots array"), starting at AppRecsManager.screenshotIndex. */
public class ScreenshotsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (!Fresco.hasBeenInitialized()) {
			Fresco.initialize(getContext().getApplicationContext());
		}
		ViewPager pager = (ViewPager) inflater.inflate(R.layout.app_recs_screenshots_fragment, container, false);
		final ArrayList<String> screenshots = getArguments().getStringArrayList("screenshots array");
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return screenshots.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup pages, int position) {
				TranslateDraweeView page = new TranslateDraweeView(pages.getContext());
				page.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
				page.setImageURI(screenshots.get(position));
				pages.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup pages, int position, Object object) {
				pages.removeView((View) object);
			}
		});
		pager.setCurrentItem(AppRecsManager.getInstance(getContext()).screenshotIndex);
		return pager;
	}
}
