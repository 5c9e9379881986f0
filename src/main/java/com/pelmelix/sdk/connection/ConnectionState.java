package com.pelmelix.sdk.connection;

/** Whether the device is connected, as the SDK last saw it. */
public class ConnectionState {

    private static ConnectionState instance;

    public boolean connected = false;

    public static synchronized ConnectionState getInstance() {
        if (instance == null) {
            instance = new ConnectionState();
        }
        return instance;
    }
}
