package com.pelmelix.sdk;

import com.pelmelix.m2appinsight.sdk.M2AppInsight;
import com.pelmelix.m2appinsight.sdk.state.MonitorState;

import java.io.File;

/** The M2 SDK's calls that M2SdkReceiver makes, over what the app's M2AppInsight SDK keeps. */
public class M2Sdk {

    /** The name of the store's copy in the folder that exportDatabase and overwriteDatabase use. */
    public static final String DATABASE_COPY_NAME = "M2AppMonitorDB.sqlite";

    /** Whether the user lets the SDK submit its data (M2AppInsight's "submit_data" choice). */
    public static boolean getSubmitData() {
        return MonitorState.getInstance().submittingData;
    }

    /** The user has opted out when the SDK may not submit data. */
    public static boolean getOptOutDataCollection() {
        return !getSubmitData();
    }

    /** Copies the SDK's store into the folder as M2AppMonitorDB.sqlite; returns the copy's path. */
    public static String copyDatabase(String destinationFolder) {
        String path = new File(destinationFolder, DATABASE_COPY_NAME).getPath();
        M2AppInsight.copyDatabase(path);
        return path;
    }
}
