package com.pelmelix.whatsnewfeedlibrary.event;

/** Posted on the EventBus when a check of the What's New server is over. */
public class EmptyEvent {
}
