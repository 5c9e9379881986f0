package com.pelmelix.sdk.stats;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.pelmelix.m2appinsight.sdk.database.Database;
import com.pelmelix.sdk.utility.M2SdkLogger;

/** Logs the row count of each table of the SDK's store. */
public class DatabaseStatsOutput {

    private static final String TAG = "DatabaseStatsOutput";

    public static void outputDatabaseStats(Context context) {
        M2SdkLogger logger = M2SdkLogger.getLogger();
        SQLiteDatabase db = Database.getInstance().getReadableDatabase();
        try (Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%'"
                + " AND name != 'android_metadata' ORDER BY name", null)) {
            while (tables.moveToNext()) {
                String table = tables.getString(0);
                logger.v(TAG, "Table " + table, DatabaseUtils.queryNumEntries(db, table) + " rows");
            }
        }
    }
}
