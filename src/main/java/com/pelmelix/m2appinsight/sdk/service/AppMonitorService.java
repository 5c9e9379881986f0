package com.pelmelix.m2appinsight.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelmelix.m2appinsight.sdk.AppMonitorAgent;
import com.pelmelix.m2appinsight.sdk.M2AppInsight;
import com.pelmelix.m2appinsight.sdk.state.MonitorState;
import com.pelmelix.m2appinsight.sdk.util.EventLogger;
import com.pelmelix.m2appinsight.sdk.vo.DeviceInfo;
import com.pelmelix.sdk.stats.StatsScheduler;
import com.pelmelix.sdk.vo.M2SdkLifeCycleInfo;

/** The SDK's monitoring service: it makes the agent, hands it to M2AppInsight and starts monitoring. */
public class AppMonitorService extends Service {

    private AppMonitorAgent agent;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (agent == null) {
            agent = new AppMonitorAgent(this);
            M2AppInsight.appMonitorAgent = agent;
            M2AppInsight.monStats = new EventLogger(this);
            new DeviceInfo().update(this);
            MonitorState.getInstance().setState(M2SdkLifeCycleInfo.STATE_INITIALIZED);
            StatsScheduler.scheduleAlarms(this); // the transmission, stats and uptime alarms reach M2SdkReceiver
        }
        if (intent != null && intent.hasExtra(ServiceStarter.EXTRA_API_KEY)) {
            agent.setApiKey(intent.getStringExtra(ServiceStarter.EXTRA_API_KEY));
        }
        M2AppInsight.startMonitoring();
        return agent.isPersistentMonitoringMode() ? START_STICKY : START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (agent != null) {
            agent.stop();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
