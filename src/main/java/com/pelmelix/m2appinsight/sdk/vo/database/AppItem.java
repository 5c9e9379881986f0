package com.pelmelix.m2appinsight.sdk.vo.database;

/** An app as the store keeps it. */
public class AppItem extends ApplicationDataVO {
}
