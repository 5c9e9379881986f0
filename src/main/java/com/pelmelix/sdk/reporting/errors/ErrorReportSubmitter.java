package com.pelmelix.sdk.reporting.errors;

import android.content.Context;

import com.pelmelix.m2appinsight.sdk.config.ApiSettings;
import com.pelmelix.m2appinsight.sdk.messages.AppErrorReportMessage;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sends an error report (AppErrorReportMessage) to the data server: POST apiRoot/error_reports. */
public class ErrorReportSubmitter {

    public void submit(Context context, String message) {
        if (context == null || ApiSettings.getApiRoot() == null) return;
        byte[] body = new AppErrorReportMessage.Builder()
                .date(System.currentTimeMillis())
                .stack_trace(message)
                .build().toByteArray();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(ApiSettings.getApiRoot() + "/error_reports").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-protobuf");
            connection.getOutputStream().write(body);
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
