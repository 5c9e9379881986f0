package com.pelmelix.whatsnewfeedlibrary.event;

import com.pelmelix.whatsnewfeedlibrary.model.WhatsNewItem;

import java.util.List;

/** Posted on the EventBus: The feed's items, loaded or fetched. */
public class WhatsNewEvent {
    public final List<WhatsNewItem> items;

    public WhatsNewEvent(List<WhatsNewItem> items) {
        this.items = items;
    }
}
