package com.pelmelix.optimizedevicelibrary.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelmelix.optimizedevicelibrary.alarm.AlarmActionHandler;
import com.pelmelix.optimizedevicelibrary.system.controller.BoostController;
import com.pelmelix.optimizedevicelibrary.ui.listeners.BoostDeviceListener;
import com.pelmelix.resources.R;

/** The boost in progress: one step for each boost level, then the boost is finished and its summary shown. */
public class BoostDeviceFragment extends Fragment {
    static final long STEP_MS = 400;

    private final Handler handler = new Handler();
    private int boostLevel = 4;
    private int step;
    private ProgressBar progress;

    public void setBoostLevel(int level) {
        boostLevel = level;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bs_boost_device, container, false);
        int stopped = AlarmActionHandler.getInstance(getActivity()).getAppList().size()
                - BoostController.getInstance(getActivity()).countAppsOn();
        ((TextView) view.findViewById(R.id.boost_status)).setText(getString(R.string.boost_stopping, stopped));
        progress = (ProgressBar) view.findViewById(R.id.boost_progress);
        progress.setMax(boostLevel);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.postDelayed(nextStep, STEP_MS);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(nextStep);
    }

    private final Runnable nextStep = new Runnable() {
        @Override
        public void run() {
            progress.setProgress(++step);
            if (step < boostLevel) {
                handler.postDelayed(this, STEP_MS);
            } else {
                BoostDeviceListener listener = (BoostDeviceListener) getActivity();
                listener.finishBoost();
                listener.onBoostComplete();
            }
        }
    };
}
