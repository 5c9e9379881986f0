package com.pelmelix.optimizedevicelibrary.model;

/** An app the boost went over: on (left running, white-listed or turned back on) or stopped. */
public class AppItem {
    public String packageName;
    public String label;
    public int uid;
    public boolean enabled;

    public AppItem(String packageName, String label, int uid, boolean enabled) {
        this.packageName = packageName;
        this.label = label;
        this.uid = uid;
        this.enabled = enabled;
    }
}
