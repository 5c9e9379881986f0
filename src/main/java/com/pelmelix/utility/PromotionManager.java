package com.pelmelix.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.belvidor.android.widgets.battery.R;
import com.pelmelix.events.PromotionListener;
import com.pelmelix.promotions.Promotion;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fetches the promotions from the promotions server (GET {apiRoot}/promotions, a JSON array; the root is the
 * promotions_api_root setting) and counts in preferences how often each was shown against its display limit.
 */
public class PromotionManager
{
    private static final String TAG = "PromotionManager";
    private static PromotionManager instance;
    private static String apiRoot;

    public ArrayList<Promotion> promotions = new ArrayList<>();
    private final SharedPreferences preferences;
    private PromotionListener listener;

    private PromotionManager(Context context)
    {
        preferences = context.getApplicationContext().getSharedPreferences("promotions", Context.MODE_PRIVATE);
        if (apiRoot == null)
            apiRoot = context.getString(R.string.promotions_api_root);
    }

    public static synchronized PromotionManager getInstance(Context context, PromotionListener listener)
    {
        if (instance == null)
            instance = new PromotionManager(context);
        if (listener != null)
            instance.listener = listener;
        return instance;
    }

    public static void setApiRoot(String root)
    {
        apiRoot = root;
    }

    /** Loads the promotions on a worker thread, then hands them to the listener; nothing when the server fails. */
    public void fetchPromotions()
    {
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(apiRoot + "/promotions").openConnection();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; )
                            body.write(buffer, 0, n);
                    }
                    JSONArray array = new JSONArray(body.toString("UTF-8"));
                    ArrayList<Promotion> loaded = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++)
                        loaded.add(Promotion.fromJson(array.getJSONObject(i)));
                    promotions = loaded;
                    if (listener != null)
                        listener.onPromotionsLoaded(new ArrayList<>(loaded));
                } catch (Exception e) {
                    Log.w(TAG, "Promotions not loaded", e);
                }
            }
        }, "Promotions").start();
    }

    /** True, and counted, while the promotion has been shown fewer than displayLimit times. */
    public boolean shouldShowPromotion(String id, int displayLimit)
    {
        int shown = preferences.getInt(id, 0);
        if (shown >= displayLimit)
            return false;
        preferences.edit().putInt(id, shown + 1).apply();
        return true;
    }

    /** An expired promotion: dropped, with its count. */
    public void removePromotion(String id)
    {
        drop(id);
        preferences.edit().remove(id).apply();
    }

    /** A promotion past its limit: dropped from those loaded. */
    public void skipPromotion(String id)
    {
        drop(id);
    }

    private void drop(String id)
    {
        ArrayList<Promotion> kept = new ArrayList<>();
        for (Promotion promotion : promotions)
            if (!promotion.id.equals(id))
                kept.add(promotion);
        promotions = kept;
    }
}
