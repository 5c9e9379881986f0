package com.pelmelix.whatsnewfeedlibrary.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The feed's settings, which the host may change (the server's address, the language and stage asked for,
 * whether surveys of status 2 are dropped), and the feed itself: the server's items and the survey items.
 */
public class WhatsNewSettings {
    public static final String KEY_NEW_ITEMS = "whatsNewHasNewItems";
    private static WhatsNewSettings instance;

    public String whatsNewUrl = "http://127.0.0.1:8094/whats-new";
    public String language = Locale.getDefault().getLanguage();
    public String stage = "production";
    public boolean filterSurveys = true;

    private List<WhatsNewItem> items = new ArrayList<>();

    public static synchronized WhatsNewSettings getInstance() {
        if (instance == null) {
            instance = new WhatsNewSettings();
        }
        return instance;
    }

    public synchronized List<WhatsNewItem> getItems() {
        return new ArrayList<>(items);
    }

    /** Replaces the feed's items of one kind (server items, or survey items) with these, also with none. */
    public synchronized void setItems(List<WhatsNewItem> newItems, boolean surveys) {
        List<WhatsNewItem> kept = new ArrayList<>();
        for (WhatsNewItem item : items) {
            if (isSurveyItem(item) != surveys) {
                kept.add(item);
            }
        }
        kept.addAll(newItems);
        items = kept;
    }

    private static boolean isSurveyItem(WhatsNewItem item) {
        return item instanceof SurveyTeaserItem || item instanceof SurveyInvitationItem;
    }
}
