package com.pelmelix.whatsnewfeedlibrary.event;

import com.pelmelix.whatsnewfeedlibrary.model.WhatsNewItem;

import java.util.List;

/** Posted on the EventBus: The items that are new since the last check. */
public class NewItemsEvent {
    public final List<WhatsNewItem> items;

    public NewItemsEvent(List<WhatsNewItem> items) {
        this.items = items;
    }
}
