/*
 * Background service that fetches crowd-sourced statistics once and stores them. onCreate
 * schedules the next run a day later, gets the CrowdSourceStore, and starts a worker thread. That
 * thread runs fetchStats, which posts a JSON query and passes the reply to handleResponse for
 * saving, and then stops the service.
 */
package com.pelmelix.metricreportslibrary.service.datatransmit;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.pelmelix.http.HttpHeader;
import com.pelmelix.m2appinsight.sdk.M2AppInsightConstants;
import com.pelmelix.m2appinsight.sdk.vo.DeviceInfo;
import com.pelmelix.metricreportslibrary.alarm.AlarmScheduler;
import com.pelmelix.metricreportslibrary.data.CrowdSourceStore;
import com.pelmelix.metricreportslibrary.settings.ReportSettings;
import com.pelmelix.utility.HttpRequestUtil;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCrowdSourceData extends Service {
    ReportSettings reportSettings = ReportSettings.getInstance();
    AlarmScheduler alarmScheduler = AlarmScheduler.getInstance();
    final String channelName = "ServerNotifications";
    String statsUrl = "https://api.metrics-service.example/q/stats";
    final Long cutoffTime = System.currentTimeMillis() - 6 * M2AppInsightConstants.TIMEFRAME_ONE_DAY_MS;
    CrowdSourceStore crowdSourceStore;

    public GetCrowdSourceData() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The next alarm is set before the fetch, so a failed fetch still leaves the following
        // day's run scheduled.
        alarmScheduler.scheduleAlarm(this, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        crowdSourceStore = CrowdSourceStore.getInstance(getBaseContext());
        // The network call runs off the main thread, and stopSelf follows it on the same thread,
        // so the service ends only after the fetch and save finish or fail.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (reportSettings != null) {
                    fetchStats(getBaseContext());
                }
                stopSelf();
            }
        }).start();
    }

    public void fetchStats(Context context) {
        try {
            URL url = new URL(reportSettings.getStatsUrl(context, statsUrl));

            // Load device info to get the device id and type
            DeviceInfo device = new DeviceInfo();
            device.load(context);
            // A device with no stored GUID is updated first, so the auth header does not carry a
            // null token.
            if(device.getDeviceGuid() == null) {
                device.update(context);
            }
            HttpHeader[] headers = new HttpHeader[] {
                                            new HttpHeader("X-Auth-Token", device.getDeviceGuid()),
                                            new HttpHeader("X-Env-Dev", "true")
                                        };

            GregorianCalendar cal = new GregorianCalendar(TimeZone.getDefault());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            dateFormat.setCalendar(cal);
            // Moves the calendar back one week; this one day becomes both start_date and end_date,
            // so the query covers a single day.
            cal.setTimeInMillis(cal.getTimeInMillis() - M2AppInsightConstants.TIMEFRAME_ONE_WEEK_MS);

            String reportDate = dateFormat.format(cal.getTime());
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("start_date", reportDate);
            jsonBody.put("end_date", reportDate);
            // Asks the server to group the averages by m2_category, filtered to this device's
            // type.
            jsonBody.put("group", "m2_category");
            JSONObject jsonFilters = new JSONObject();
            jsonFilters.put("device_type", device.getDeviceType());
            jsonBody.put("filter", jsonFilters);
            JSONArray jsonFields = new JSONArray("[\"avg_battery\", \"avg_battery_front\", \"avg_battery_back\", \"avg_data\", \"avg_data_front\", \"avg_data_back\", \"avg_data_wifi\",\"avg_data_mobile\", \"avg_cpu\", \"avg_cpu_back\", \"avg_memory\",\"avg_storage_size\"]");
            jsonBody.put("fields", jsonFields);

            JSONObject response = HttpRequestUtil.postJson(url,
                    jsonBody.toString(),
                    headers,
                    true);

            handleResponse(response);
        } catch (Exception e) {
            // Any failure here, whether from the URL, JSON, network or saving, is printed and
            // dropped, so nothing is stored for that run.
            e.printStackTrace();
        }
    }

    public void handleResponse(JSONObject response) throws JSONException {
        if (response == null) {
            return;
        }

        String status = response.getString("status");
        // The status is read as a string and must equal "200"; any other value leaves the store
        // unchanged.
        if (!status.equals("200")) {
            return;
        }

        JSONArray data = response.getJSONArray("data");
        crowdSourceStore.saveStats(data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
