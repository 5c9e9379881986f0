package com.pelmelix.m2appinsight.sdk.vo;

/** Storage taken by one app, in bytes. */
public class AppStorageItemVO {
    public String package_name = "";
    public long code_size = 0;
    public long data_size = 0;
    public long cache_size = 0;
    public long total_size = 0;
}
