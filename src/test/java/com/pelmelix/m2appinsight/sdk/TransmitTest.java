package com.pelmelix.m2appinsight.sdk;

import static com.pelmelix.m2appinsight.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.pelmelix.m2appinsight.sdk.database.Database;
import com.pelmelix.m2appinsight.sdk.messages.ApplicationInfoMessage;
import com.pelmelix.m2appinsight.sdk.util.Logger;
import com.pelmelix.m2appinsight.server.DataServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TransmitTest {

    private DataServer server;

    @Before
    public void startServer() throws Exception {
        server = new DataServer(0);
        M2AppInsight.setApiRoot(server.getApiRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls every 50 ms and fails with "timed out" after 10 s. Work done on other threads needs
     * this.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
        }
    }

    /**
     * The application id is 0 if the package is not in the store. Each row has 5000 ms of
     * foreground time and 2048 of Wi-Fi.
     */
    static int logRow(String packageName, long date) {
        int id = 0;
        for (com.pelmelix.m2appinsight.sdk.vo.database.AppItem app : M2AppInsightInterface.getAllApplications("name")) {
            if (app.package_name.equals(packageName)) id = app.id;
        }
        ContentValues row = new ContentValues();
        row.put("application_id", id);
        row.put("date", date);
        row.put("front_run_time", 5000);
        row.put("wifi", 2048);
        Database.getInstance().insertLog(row);
        return id;
    }

    /** transmitData delivers the stored entries to the data server, which accepts them; then they count as sent. */
    @Test
    public void transmitDeliversStoredEntries() throws Exception {
        install("com.example.maps", 10091, "Maps", "android.permission.ACCESS_FINE_LOCATION", "android.permission.CAMERA");
        startSdk();
        long now = System.currentTimeMillis();
        int id = logRow("com.example.maps", now - 1000);
        logRow("com.example.maps", now - 500);
        // The window 0 to now takes in both rows.
        assertEquals(2, M2AppInsightInterface.getLogTransmitEntriesCount(0L, now));

        M2AppInsight.transmitData(app());
        // Transmit runs off the test thread; rows the server accepts stop counting as unsent.
        waitFor(() -> M2AppInsightInterface.getLogTransmitEntriesCount(0L, now) == 0);

        assertEquals(2, server.getAcceptedLogs().size());
        // The first accepted entry carries the id of the first row.
        assertEquals(Integer.valueOf(id), server.getAcceptedLogs().get(0).id);
        assertEquals(2048.0, server.getAcceptedLogs().get(0).wifi_data, 0);
        ApplicationInfoMessage sent = server.getApplications().get(0);
        assertEquals("com.example.maps", sent.package_name);
        // Permissions are sent in the order the package requested them.
        assertEquals(Arrays.asList("android.permission.ACCESS_FINE_LOCATION", "android.permission.CAMERA"), sent.permissions);
    }

    /** copyDatabase writes the store to the path; printDebug logs the cycles, files and location points. */
    @Test
    public void copyDatabaseAndPrintDebug() throws Exception {
        install("com.example.notes", 10092, "Notes");
        startSdk();
        File folder = Files.createTempDirectory("m2copy").toFile();
        // Writes a file named DATABASE_NAME into the folder.
        M2AppInsight.copyDatabase(folder.getPath());
        try (SQLiteDatabase copy = SQLiteDatabase.openDatabase(new File(folder, Database.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            android.database.Cursor c = copy.rawQuery("SELECT name FROM applications WHERE package_name = 'com.example.notes'", null);
            assertTrue(c.moveToFirst());
            assertEquals("Notes", c.getString(0));
            c.close();
        }

        M2AppInsightInterface.printDebug();
        final File log = new File(Logger.getInstance().getLogFilename());
        // "Location points - 0" is waited for because the logger writes on its own thread. One
        // collection cycle has run since startSdk.
        waitFor(() -> log.exists() && new String(Files.readAllBytes(log.toPath())).contains("Location points - 0"));
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text, text.contains("Data Collection Cycles - Key: "));
        assertTrue(text, text.contains(" - Cycles: 1"));
        assertTrue(text, text.contains(Database.DATABASE_NAME + ", "));
    }

    /** The logger's error reports go to the same server; a server that refuses the transmit leaves the entries unsent. */
    @Test
    public void errorReportsAndRefusedTransmit() throws Exception {
        install("com.example.games", 10093, "Games");
        startSdk();
        // An error logged with a stack trace is reported to the same server, stack trace included.
        Logger.getInstance().e("Agent", "Collection failed", "java.lang.IllegalStateException: boom");
        waitFor(() -> server.getErrorReports().size() == 1);
        assertTrue(server.getErrorReports().get(0).stack_trace.contains("boom"));

        logRow("com.example.games", System.currentTimeMillis() - 1000);
        // With the stored api_key replaced, the server refuses the transmit (logged as HTTP 401)
        // and the row stays unsent.
        app().getSharedPreferences("com.pelmelix.m2appinsight.sdk.preferences", 0).edit().putString("api_key", "").commit();
        M2AppInsight.transmitData(app());
        final File log = new File(Logger.getInstance().getLogFilename());
        waitFor(() -> log.exists() && new String(Files.readAllBytes(log.toPath())).contains("Transmit refused: HTTP 401"));
        assertEquals(0, server.getAcceptedLogs().size());
        assertEquals(1, M2AppInsightInterface.getLogTransmitEntriesCount(0L, System.currentTimeMillis()));
    }
}
