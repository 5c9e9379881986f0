package com.pelmelix.optimizedevicelibrary.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelmelix.m2appinsight.sdk.util.DeviceCapabilities;
import com.pelmelix.optimizedevicelibrary.ui.listeners.BoostSummaryListener;
import com.pelmelix.permissions.PermissionsListener;
import com.pelmelix.resources.R;

/**
 * The boost's summary: the count of apps left on, and the ways on (auto-optimize, the apps to turn back
 * on, the white list, the tutorial). The rocket flies off first unless "goto_summary" says to skip it.
 */
public class BoostSummaryFragment extends Fragment implements View.OnClickListener {
    private int appsOnCount;
    private TextView countView;

    public void setAppsOnCount(int count) {
        appsOnCount = count;
        if (countView != null) {
            countView.setText(getString(R.string.boost_apps_on, count));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bs_boost_summary, container, false);
        countView = (TextView) view.findViewById(R.id.apps_on_count);
        setAppsOnCount(appsOnCount);

        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        final View rocket = view.findViewById(R.id.rocket);
        if (args.getBoolean("show_rocket", true) && !args.getBoolean("goto_summary")) {
            rocket.animate().translationY(-1000f).alpha(0f).setDuration(1000).withEndAction(new Runnable() {
                @Override
                public void run() {
                    rocket.setVisibility(View.GONE);
                }
            });
        } else {
            rocket.setVisibility(View.GONE);
        }

        view.findViewById(R.id.permission_button).setVisibility(
                DeviceCapabilities.hasUsageAccess(getActivity()) ? View.GONE : View.VISIBLE);
        for (int id : new int[]{R.id.auto_optimize_button, R.id.apps_back_on_button, R.id.white_list_button,
                R.id.tutorial_button, R.id.permission_button}) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        countView = null;
    }

    @Override
    public void onClick(View v) {
        BoostSummaryListener listener = (BoostSummaryListener) getActivity();
        int id = v.getId();
        if (id == R.id.auto_optimize_button) {
            listener.openAutoOptimize();
        } else if (id == R.id.apps_back_on_button) {
            listener.openAppsTurnBackOn();
        } else if (id == R.id.white_list_button) {
            listener.openWhiteList();
        } else if (id == R.id.tutorial_button) {
            listener.openOptimizeTutorial();
        } else {
            ((PermissionsListener) getActivity()).onPermissionRequest();
        }
    }
}
