package com.pelmelix.optimizedevicelibrary.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelmelix.optimizedevicelibrary.ui.listeners.OptimizeTutorialListener;
import com.pelmelix.resources.R;

/** The popup that explains what the boost can't stop by itself, with its three options. */
public class OptimizeTutorialFragment extends Fragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bs_optimize_tutorial, container, false);
        view.findViewById(R.id.option_button).setOnClickListener(this);
        view.findViewById(R.id.alternate_button).setOnClickListener(this);
        view.findViewById(R.id.dismiss_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        OptimizeTutorialListener listener = (OptimizeTutorialListener) getActivity();
        if (v.getId() == R.id.option_button) {
            listener.onOptionSelected();
        } else if (v.getId() == R.id.alternate_button) {
            listener.onAlternateOption();
        } else {
            listener.onDismissOption();
        }
    }
}
