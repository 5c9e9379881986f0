package com.pelmelix.optimizedevicelibrary.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelmelix.m2appinsight.sdk.M2AppInsightInterface;
import com.pelmelix.m2appinsight.sdk.vo.database.ApplicationDataVO;
import com.pelmelix.optimizedevicelibrary.settings.OptimizeSettings;
import com.pelmelix.optimizedevicelibrary.ui.listeners.WhiteListListener;
import com.pelmelix.resources.R;

/**
 * The details of the app picked ({@link OptimizeSettings#selectedApp}): add it to or remove it from the
 * white list, or open the white list (not offered when the popup was opened from it, "open_from_ignore_list").
 */
public class AppDetailsPopupFragment extends Fragment implements View.OnClickListener {
    private ApplicationDataVO app;
    private TextView status;
    private Button whiteListButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bs_app_details_popup, container, false);
        app = OptimizeSettings.getInstance(getActivity()).selectedApp;
        ((TextView) view.findViewById(R.id.app_label)).setText(app.app_label);
        status = (TextView) view.findViewById(R.id.white_list_status);
        whiteListButton = (Button) view.findViewById(R.id.white_list_button);
        View openWhiteList = view.findViewById(R.id.open_white_list);
        if (getActivity().getIntent().getBooleanExtra("open_from_ignore_list", false)) {
            openWhiteList.setVisibility(View.GONE);
        }
        whiteListButton.setOnClickListener(this);
        openWhiteList.setOnClickListener(this);
        view.findViewById(R.id.close_button).setOnClickListener(this);
        showState();
        return view;
    }

    private void showState() {
        boolean whiteListed = M2AppInsightInterface.getExcluded(String.valueOf(app.uid)) != 0;
        status.setText(whiteListed ? R.string.boost_on_white_list : R.string.boost_not_on_white_list);
        whiteListButton.setText(whiteListed ? R.string.boost_remove_from_white_list : R.string.boost_add_to_white_list);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.white_list_button) {
            app.exclude = M2AppInsightInterface.getExcluded(String.valueOf(app.uid)) != 0 ? 0 : 1;
            M2AppInsightInterface.setExcluded(String.valueOf(app.uid), app.exclude);
            showState();
        } else if (id == R.id.open_white_list) {
            openWhiteList();
        } else {
            getActivity().finish();
        }
    }

    /** Asks the host for the white list. */
    protected void openWhiteList() {
        ((WhiteListListener) getActivity()).openWhiteListFromActivity(1, getActivity());
    }
}
