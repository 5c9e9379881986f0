package com.pelmelix.m2appinsight.sdk.util;

import android.content.Context;

import com.pelmelix.sdk.utility.M2SdkLogger;

/** The SDK's logger under the names M2AppInsight uses: M2SdkLogger with the log name "M2AppInsight". */
public class Logger extends M2SdkLogger {

    private static Logger instance;

    public Logger(String logName) {
        super(logName);
    }

    public static void init(Context context) {
        setContext(context);
    }

    public static synchronized Logger getInstance() {
        if (instance == null) {
            instance = new Logger("M2AppInsight");
        }
        return instance;
    }

    public void info(String tag, String message) {
        i(tag, message);
    }

    public void debug(String tag, String message) {
        d(tag, message);
    }
}
