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
import com.pelmelix.optimizedevicelibrary.ui.listeners.AutoBoostListListener;
import com.pelmelix.resources.R;

import java.util.ArrayList;
import java.util.Locale;

/** The auto-boost alarms (time, on or off) and a new one last: a tap opens that alarm's auto boost. */
public class AutoBoostListFragment extends Fragment {
    private final ArrayList<Integer> alarmIds = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bs_app_list, container, false);
        ((TextView) view.findViewById(R.id.list_title)).setText(R.string.boost_auto_boost_title);
        ListView list = (ListView) view.findViewById(R.id.app_list);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ((AutoBoostListListener) getActivity()).openAutoBoostForAlarm(alarmIds.get(position), getActivity());
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AlarmActionHandler alarms = AlarmActionHandler.getInstance(getActivity());
        alarmIds.clear();
        alarmIds.addAll(alarms.getAlarmIds());
        adapter.clear();
        for (int id : alarmIds) {
            int time = alarms.getAlarmTime(id);
            adapter.add(String.format(Locale.US, "%02d:%02d  ", time / 60, time % 60)
                    + getString(alarms.isAlarmOn(id) ? R.string.boost_alarm_on : R.string.boost_alarm_off));
        }
        alarmIds.add(-1);
        adapter.add(getString(R.string.boost_new_auto_boost));
    }
}
