package com.pelmelix.m2appinsight.sdk.config;

/** Where the SDK sends its data, and the debug switch. */
public class ApiSettings {

    public static boolean debug = false;

    private static String apiRoot;

    public static void setApiRoot(String root) {
        apiRoot = root;
    }

    public static String getApiRoot() {
        return apiRoot;
    }
}
