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

import com.pelmelix.optimizedevicelibrary.alarm.AlarmActionHandler;
import com.pelmelix.optimizedevicelibrary.model.AppItem;
import com.pelmelix.optimizedevicelibrary.system.controller.BoostController;
import com.pelmelix.resources.R;

import java.util.ArrayList;

/** The apps the boost stopped: a tap turns one back on. */
public class AppsTurnBackOnFragment extends Fragment {
    private final ArrayList<AppItem> stopped = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bs_app_list, container, false);
        ((TextView) view.findViewById(R.id.list_title)).setText(R.string.boost_turn_back_on_title);
        ListView list = (ListView) view.findViewById(R.id.app_list);
        list.setEmptyView(view.findViewById(R.id.empty_text));
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        for (AppItem app : AlarmActionHandler.getInstance(getActivity()).getAppList()) {
            if (!app.enabled) {
                stopped.add(app);
                adapter.add(app.label);
            }
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                BoostController.getInstance(getActivity()).turnBackOn(getActivity(), stopped.remove(position));
                adapter.remove(adapter.getItem(position));
            }
        });
        return view;
    }
}
