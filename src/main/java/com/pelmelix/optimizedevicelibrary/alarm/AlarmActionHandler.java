package com.pelmelix.optimizedevicelibrary.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelmelix.optimizedevicelibrary.model.AppItem;
import com.pelmelix.optimizedevicelibrary.receiver.AlarmsBroadcastReceiver;
import com.pelmelix.optimizedevicelibrary.system.controller.BoostController;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The apps the last boost went over, with their on/off state, and the auto-boost alarms: each a time of
 * day, on or off. An alarm that goes off (through {@link AlarmsBroadcastReceiver}) runs the boost and is
 * set again for the next day. Both are kept in preferences.
 */
public class AlarmActionHandler {
    public static final String ACTION_AUTO_BOOST = "com.pelmelix.optimizedevicelibrary.AUTO_BOOST";
    public static final String EXTRA_ALARM_ID = "alarmId";

    private static AlarmActionHandler instance;

    private final Context context;
    private final SharedPreferences preferences;
    private ArrayList<AppItem> appList;

    private AlarmActionHandler(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("boost_alarms", Context.MODE_PRIVATE);
    }

    public static synchronized AlarmActionHandler getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmActionHandler(context.getApplicationContext());
        }
        return instance;
    }

    public ArrayList<AppItem> getAppList() {
        if (appList == null) {
            appList = new ArrayList<>();
            for (String line : preferences.getString("apps", "").split("\n")) {
                String[] f = line.split("\t");
                if (f.length == 4) {
                    appList.add(new AppItem(f[0], f[1], Integer.parseInt(f[2]), Boolean.parseBoolean(f[3])));
                }
            }
        }
        return appList;
    }

    public void setAppList(ArrayList<AppItem> apps) {
        appList = apps;
        saveAppList();
    }

    public void saveAppList() {
        StringBuilder apps = new StringBuilder();
        for (AppItem app : getAppList()) {
            apps.append(app.packageName).append('\t').append(app.label.replace('\t', ' ').replace('\n', ' '))
                    .append('\t').append(app.uid).append('\t').append(app.enabled).append('\n');
        }
        preferences.edit().putString("apps", apps.toString()).apply();
    }

    /** The ids of the auto-boost alarms, in the order they were made. */
    public ArrayList<Integer> getAlarmIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (String id : TextUtils.split(preferences.getString("alarm_ids", ""), ",")) {
            ids.add(Integer.parseInt(id));
        }
        return ids;
    }

    /** A new alarm, at this time of day and off until it is set. */
    public int createAlarm() {
        ArrayList<Integer> ids = getAlarmIds();
        int id = ids.isEmpty() ? 0 : ids.get(ids.size() - 1) + 1;
        ids.add(id);
        Calendar now = Calendar.getInstance();
        preferences.edit().putString("alarm_ids", TextUtils.join(",", ids))
                .putInt("alarm_" + id + "_time", now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)).apply();
        return id;
    }

    /** The alarm's time of day in minutes. */
    public int getAlarmTime(int id) {
        return preferences.getInt("alarm_" + id + "_time", 0);
    }

    public boolean isAlarmOn(int id) {
        return preferences.getBoolean("alarm_" + id + "_on", false);
    }

    /** Keeps the alarm's time and state, and sets it for its next time or cancels it. */
    public void setAlarm(int id, int hour, int minute, boolean on) {
        preferences.edit().putInt("alarm_" + id + "_time", hour * 60 + minute).putBoolean("alarm_" + id + "_on", on).apply();
        schedule(id);
    }

    /** An alarm went off: run its auto boost, and set it for the next day. */
    public void handleAlarm(Intent intent) {
        int id = intent.getIntExtra(EXTRA_ALARM_ID, -1);
        if (!ACTION_AUTO_BOOST.equals(intent.getAction()) || !isAlarmOn(id)) {
            return;
        }
        BoostController.getInstance(context).boost(context);
        BoostController.getInstance(context).finishBoost();
        schedule(id);
    }

    private void schedule(int id) {
        Intent intent = new Intent(context, AlarmsBroadcastReceiver.class).setAction(ACTION_AUTO_BOOST).putExtra(EXTRA_ALARM_ID, id);
        PendingIntent alarm = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (!isAlarmOn(id)) {
            alarmManager.cancel(alarm);
            return;
        }
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, getAlarmTime(id) / 60);
        next.set(Calendar.MINUTE, getAlarmTime(id) % 60);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        alarmManager.set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), alarm);
    }
}
