package com.pelmelix.m2appinsight.sdk;

import static com.pelmelix.m2appinsight.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import com.pelmelix.m2appinsight.sdk.interfaces.listener.InitialSetupListener;
import com.pelmelix.sdk.vo.InitialSetupNotification;
import com.pelmelix.sdk.vo.M2SdkLifeCycleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class M2AppInsightLifecycleTest {

    /** The app's initialize starts the service; setup reports its progress, then monitoring starts, stops, restarts. */
    @Test
    public void initializeSetsUpThenMonitorsStopsAndRestarts() {
        install("com.example.mail", 10050, "Mail", "android.permission.INTERNET");
        final List<String> events = new ArrayList<>();
        M2AppInsight.registerListener(new InitialSetupListener() {
            public void onInitialSetupStarted(InitialSetupNotification n) { events.add("started"); }
            public void onInitialSetupUpdated(InitialSetupNotification n) { events.add("updated " + Math.round(n.percentage)); }
            public void onInitialSetupCompleted(InitialSetupNotification n) { events.add("completed"); }
            public void onInitialSetupError(InitialSetupNotification n) { events.add("error"); }
        });

        startSdk();

        assertNotNull(M2AppInsight.appMonitorAgent);
        assertNotNull(M2AppInsight.monStats);
        // Setup must report "started" first and "completed" last, with a 100% update somewhere
        // between.
        assertEquals("started", events.get(0));
        assertTrue(events.contains("updated 100"));
        assertEquals("completed", events.get(events.size() - 1));
        assertTrue(M2AppInsightInterface.isInitialSetupComplete());
        assertTrue(M2AppInsight.isMonitoring());
        assertEquals(M2SdkLifeCycleInfo.STATE_COLLECTING_DATA, M2AppInsight.getCurrentState());
        assertEquals(1, M2AppInsightInterface.getAllApplications("name").stream().filter(a -> a.package_name.equals("com.example.mail")).count());

        M2AppInsight.stopMonitoring();
        assertFalse(M2AppInsight.isMonitoring());
        assertEquals(M2SdkLifeCycleInfo.STATE_STOPPED, M2AppInsight.getCurrentState());

        M2AppInsight.startMonitoring();
        assertTrue(M2AppInsight.isMonitoring());
        M2AppInsight.restartSDK();
        idle();
        assertTrue(M2AppInsight.isMonitoring());
        assertEquals(M2SdkLifeCycleInfo.STATE_COLLECTING_DATA, M2AppInsight.getCurrentState());
        // Setup events already seen; calling startMonitoring again while monitoring must add none.
        int setupEvents = events.size();
        M2AppInsight.startMonitoring();
        idle();
        assertEquals("setup runs once", setupEvents, events.size());
    }
}
