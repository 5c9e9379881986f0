package com.pelmelix.optimizedevicelibrary.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.pelmelix.optimizedevicelibrary.alarm.AlarmActionHandler;
import com.pelmelix.optimizedevicelibrary.system.controller.BoostController;
import com.pelmelix.optimizedevicelibrary.system.intents.IntentFactory;
import com.pelmelix.resources.R;

/**
 * An alarm's auto boost (the "alarmId" argument): the boost it just ran, and the alarm's time and state.
 * Saving sets the alarm and shows the completed boost; the info button explains the alarms.
 */
public class AutoBoostFragment extends Fragment implements View.OnClickListener {
    private int alarmId;
    private TimePicker time;
    private CheckBox on;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bs_auto_boost, container, false);
        AlarmActionHandler alarms = AlarmActionHandler.getInstance(getActivity());
        alarmId = getArguments().getInt(AlarmActionHandler.EXTRA_ALARM_ID, -1);
        int stopped = alarms.getAppList().size() - BoostController.getInstance(getActivity()).countAppsOn();
        ((TextView) view.findViewById(R.id.stopped_count)).setText(getString(R.string.boost_apps_stopped, stopped));
        time = (TimePicker) view.findViewById(R.id.alarm_time);
        time.setCurrentHour(alarms.getAlarmTime(alarmId) / 60);
        time.setCurrentMinute(alarms.getAlarmTime(alarmId) % 60);
        on = (CheckBox) view.findViewById(R.id.alarm_switch);
        on.setChecked(alarms.isAlarmOn(alarmId));
        view.findViewById(R.id.save_button).setOnClickListener(this);
        view.findViewById(R.id.info_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.info_button) {
            startActivity(IntentFactory.createBoostSystemIntent(getActivity(), "Alarm Info", null));
            return;
        }
        AlarmActionHandler.getInstance(getActivity()).setAlarm(alarmId, time.getCurrentHour(), time.getCurrentMinute(), on.isChecked());
        startActivity(IntentFactory.createBoostSystemIntent(getActivity(), "Boost Device Complete", null));
        getActivity().finish();
    }
}
