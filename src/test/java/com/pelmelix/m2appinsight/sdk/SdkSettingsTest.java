package com.pelmelix.m2appinsight.sdk;

import static com.pelmelix.m2appinsight.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.Intent;

import com.pelmelix.m2appinsight.sdk.service.AppMonitorService;
import com.pelmelix.m2appinsight.sdk.state.MonitorState;
import com.pelmelix.m2appinsight.server.DataServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkSettingsTest {

    /** Submission choice, permission change, ToS, persistent mode, foreground, device ids. */
    @Test
    public void settingsAndIdentity() throws Exception {
        AppMonitorService service = startSdk();

        M2AppInsight.setSubmitData(false);
        assertFalse(M2AppInsight.isSubmittingData());
        // getBoolean defaults to true here, so reading false shows the choice was written to
        // preferences.
        assertFalse(app().getSharedPreferences("com.pelmelix.m2appinsight.sdk.preferences", 0).getBoolean("submit_data", true));
        DataServer server = new DataServer(0);
        M2AppInsight.setApiRoot(server.getApiRoot());
        TransmitTest.logRow(app().getPackageName(), System.currentTimeMillis() - 1000);
        M2AppInsight.transmitData(app());
        final java.io.File log = new java.io.File(com.pelmelix.m2appinsight.sdk.util.Logger.getInstance().getLogFilename());
        // A transmit while submission is off only logs; nothing reaches the server.
        TransmitTest.waitFor(() -> log.exists() && new String(java.nio.file.Files.readAllBytes(log.toPath())).contains("Data submission is off"));
        assertEquals(0, server.getAcceptedLogs().size());
        M2AppInsight.setSubmitData(true);
        M2AppInsight.getSubmitData();
        // The row held back while off must arrive once submission is on again.
        TransmitTest.waitFor(() -> server.getAcceptedLogs().size() == 1);
        server.stop();
        assertEquals(server.getApiRoot(), M2AppInsight.getApiRoot());

        assertFalse(M2AppInsightInterface.checkPermissionFlag(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        M2AppInsight.permissionsUpdated(app());
        // permissionsUpdated must set the flag and refresh the stored permission check.
        assertTrue(MonitorState.getInstance().permissionsChanged);
        assertTrue(M2AppInsightInterface.checkPermissionFlag(Manifest.permission.ACCESS_FINE_LOCATION));

        assertFalse(M2AppInsight.getToSAccepted());
        M2AppInsight.setToSAccepted(true);
        M2AppInsight.setPersistentMonitoringMode(true);
        M2AppInsight.runAsForegroundService(true);
        assertEquals(M2AppInsightConstants.ON_GOING_NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
        M2AppInsight.runAsForegroundService(false);
        assertTrue(shadowOf(service).isForegroundStopped());

        // a new service (Android restarted it) keeps the choices and is sticky in persistent mode
        int mode = Robolectric.buildService(AppMonitorService.class, new Intent()).create().get().onStartCommand(null, 0, 2);
        assertEquals(Service.START_STICKY, mode);
        assertTrue(M2AppInsight.getToSAccepted());
        assertTrue(M2AppInsight.isPersistentMonitoringMode());

        String uuid = M2AppInsight.getUuid(app());
        assertNotNull(uuid);
        // The uuid is stable across calls.
        assertEquals(uuid, M2AppInsight.getUuid(app()));
        // -3 is returned while no device id is stored. Once "ServerIds" holds one, that value is
        // returned.
        assertEquals(-3, M2AppInsight.getDeviceId());
        app().getSharedPreferences("ServerIds", 0).edit().putInt("device_id", 77).commit();
        assertEquals(77, M2AppInsight.getDeviceId());
    }
}
