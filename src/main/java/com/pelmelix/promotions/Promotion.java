package com.pelmelix.promotions;

import org.json.JSONObject;

/** One promotion from the promotions server: shown at most displayLimit times, until expiryTime (epoch ms). */
public class Promotion
{
    public String id;
    public String title;
    public String message;
    public String url;
    public long expiryTime;
    public int displayLimit;

    public static Promotion fromJson(JSONObject json)
    {
        Promotion promotion = new Promotion();
        promotion.id = json.optString("id");
        promotion.title = json.optString("title");
        promotion.message = json.optString("message");
        promotion.url = json.optString("url");
        promotion.expiryTime = json.optLong("expiryTime");
        promotion.displayLimit = json.optInt("displayLimit", 1);
        return promotion;
    }
}
