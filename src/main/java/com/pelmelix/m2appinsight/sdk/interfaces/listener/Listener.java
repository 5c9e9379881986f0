package com.pelmelix.m2appinsight.sdk.interfaces.listener;

/** Base of the listeners registered through M2AppInsight.registerListener. */
public interface Listener {
}
