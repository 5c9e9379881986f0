package com.pelmelix.optimizedevicelibrary.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelmelix.optimizedevicelibrary.alarm.AlarmActionHandler;
import com.pelmelix.optimizedevicelibrary.system.controller.BoostController;
import com.pelmelix.optimizedevicelibrary.ui.listeners.BoostCompleteListener;
import com.pelmelix.resources.R;

/** The completed boost: the count of apps it stopped, the way to turn them back on, and feedback. */
public class BoostCompleteFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bs_boost_complete, container, false);
        int stopped = AlarmActionHandler.getInstance(getActivity()).getAppList().size()
                - BoostController.getInstance(getActivity()).countAppsOn();
        ((TextView) view.findViewById(R.id.stopped_count)).setText(getString(R.string.boost_apps_stopped, stopped));
        final BoostCompleteListener listener = (BoostCompleteListener) getActivity();
        view.findViewById(R.id.turn_back_on_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openTurnBackOnScreen();
            }
        });
        view.findViewById(R.id.feedback_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSendFeedback();
            }
        });
        return view;
    }
}
