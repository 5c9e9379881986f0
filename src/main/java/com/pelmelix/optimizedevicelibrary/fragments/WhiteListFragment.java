package com.pelmelix.optimizedevicelibrary.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelmelix.m2appinsight.sdk.M2AppInsightConstants;
import com.pelmelix.m2appinsight.sdk.M2AppInsightInterface;
import com.pelmelix.m2appinsight.sdk.vo.database.AppItem;
import com.pelmelix.optimizedevicelibrary.ui.listeners.AppDetailsListener;
import com.pelmelix.resources.R;

import java.util.List;

/** The installed apps, the white-listed ones (which the boost leaves alone) marked: a tap opens the app's details. */
public class WhiteListFragment extends Fragment {
    private List<AppItem> apps;
    private ArrayAdapter<String> adapter;
    private boolean detailsOpened;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bs_app_list, container, false);
        ((TextView) view.findViewById(R.id.list_title)).setText(R.string.boost_white_list_title);
        ListView list = (ListView) view.findViewById(R.id.app_list);
        list.setEmptyView(view.findViewById(R.id.empty_text));
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ((AppDetailsListener) getActivity()).openAppDetails(apps.get(position));
            }
        });
        fill();
        return view;
    }

    /** The details popup may change the white list: read it again on return. */
    public void onAppDetailsOpened() {
        detailsOpened = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (detailsOpened) {
            detailsOpened = false;
            fill();
        }
    }

    private void fill() {
        apps = M2AppInsightInterface.getAllApplications(M2AppInsightConstants.SORT_BY_ALPHABETICAL);
        adapter.clear();
        for (AppItem app : apps) {
            adapter.add(app.exclude != 0 ? getString(R.string.boost_white_listed, app.app_label) : app.app_label);
        }
    }
}
