package com.pelmelix.optimizedevicelibrary.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelmelix.optimizedevicelibrary.ui.listeners.AlarmInfoListener;
import com.pelmelix.resources.R;

/** The popup that explains the auto-boost alarms, with the way to their list. */
public class AlarmInfoFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bs_alarm_info, container, false);
        view.findViewById(R.id.auto_boost_list_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AlarmInfoListener) getActivity()).openAutoBoostList();
                getActivity().finish();
            }
        });
        view.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return view;
    }
}
