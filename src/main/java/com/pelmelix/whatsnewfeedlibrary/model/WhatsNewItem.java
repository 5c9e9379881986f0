package com.pelmelix.whatsnewfeedlibrary.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** One card of the What's New feed: {"id", "title", "message"} from the server (an item needs a title). */
public class WhatsNewItem {
    public String id;
    public String title;
    public String message;

    protected WhatsNewItem(String id, String title, String message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }

    public WhatsNewItem(JSONObject json) throws JSONException {
        this(json.optString("id", null), json.getString("title"), json.optString("message", null));
    }

    private String key() {
        return id != null ? id : title;
    }

    /** The items of now that were not among the old ones (all of them when there were none). */
    public static List<WhatsNewItem> getDifferences(List<WhatsNewItem> old, List<WhatsNewItem> now) {
        Set<String> known = new HashSet<>();
        if (old != null) {
            for (WhatsNewItem item : old) {
                known.add(item.key());
            }
        }
        List<WhatsNewItem> differences = new ArrayList<>();
        for (WhatsNewItem item : now) {
            if (!known.contains(item.key())) {
                differences.add(item);
            }
        }
        return differences;
    }
}
