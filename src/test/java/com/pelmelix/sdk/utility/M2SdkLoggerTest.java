package com.pelmelix.sdk.utility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class M2SdkLoggerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void defaultSize() {
        // The limit is put back to 1024 × 1024 bytes so a later test doesn't roll at 300.
        M2SdkLogger.setMaxLogFileSize(app, 1024 * 1024);
    }

    private static void waitFor(File file) throws Exception {
        // Writing runs off the test thread. Wait up to 200 × 50 ms = 10 s for the file, then 300
        // ms more for the write to end.
        for (int i = 0; i < 200 && !file.exists(); i++) Thread.sleep(50);
        Thread.sleep(300);
    }

    /** Lines go to the log's file, roll into its zip past the size limit; verbose and error lines are broadcast to this app alone. */
    @Test
    public void linesFileRollAndBroadcast() throws Exception {
        // Six lines of the text below exceed a 300-byte limit, so the earliest lines roll into the
        // zip.
        M2SdkLogger.setMaxLogFileSize(app, 300);
        M2SdkLogger logger = M2SdkLogger.getLogger("Roll");
        for (int i = 0; i < 6; i++) logger.i("Roller", "line " + i, "some data to fill the file");
        File log = new File(logger.getLogFilename()), zip = new File(logger.getLogZipFilename());
        waitFor(zip);

        String rolled;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // The rolled lines are the zip's first entry.
            assertNotNull(in.getNextEntry());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            rolled = bytes.toString();
        }
        String current = new String(Files.readAllBytes(log.toPath()));
        assertTrue(rolled, rolled.contains("INFO:Roller:line 0 - some data to fill the file"));
        assertTrue(current, current.contains(":INFO:Roller:line 5 - some data to fill the file") && !current.contains("line 0"));

        // Earlier broadcasts are cleared so only the two lines below are counted.
        shadowOf(app).clearBroadcastIntents();
        // Data arguments are joined with commas, so "a" and "b" arrive as "a,b".
        logger.v("Viewer", "verbose line", "a", "b");
        logger.i("Viewer", "info line");
        List<String> broadcasts = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (!"com.pelmelix.sdk.LogData".equals(intent.getAction())) continue;
            broadcasts.add(intent.getStringExtra("com.pelmelix.sdk.tag") + " " + intent.getStringExtra("com.pelmelix.sdk.log") + " "
                    + intent.getStringExtra("com.pelmelix.sdk.data") + " " + intent.getIntExtra("com.pelmelix.sdk.level", -1) + " "
                    + intent.getStringExtra("com.pelmelix.sdk.package_name") + " " + intent.getPackage());
        }
        // Only the verbose line is broadcast, at level 0. It names this app both in an extra and
        // as the intent's package, which limits delivery to this app.
        assertEquals("[Viewer verbose line a,b 0 " + app.getPackageName() + " " + app.getPackageName() + "]", broadcasts.toString());
    }
}
