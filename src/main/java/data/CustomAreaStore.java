package data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Keeps the user's named custom areas (polygons of LatLng points). */
public class CustomAreaStore {
    private static final String PREFERENCES = "custom_areas";
    private static final String KEY_AREAS = "areas";
    private static CustomAreaStore instance;
    private final Context context;
    private final SharedPreferences preferences;
    private List<Area> areas;

    /** One saved area. */
    public static class Area {
        public final String name;
        public final List<LatLng> points;

        public Area(String name, List<LatLng> points) {
            this.name = name;
            this.points = points;
        }
    }

    private CustomAreaStore(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized CustomAreaStore getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CustomAreaStore(context);
        }
        return instance;
    }

    /** Drops what is held in memory: the areas are read afresh from storage. */
    public synchronized void reset() {
        areas = null;
    }

    public synchronized List<Area> getAreas() {
        if (areas == null) {
            areas = new ArrayList<>();
            try {
                JSONArray saved = new JSONArray(preferences.getString(KEY_AREAS, "[]"));
                for (int i = 0; i < saved.length(); i++) {
                    JSONObject area = saved.getJSONObject(i);
                    JSONArray coordinates = area.getJSONArray("points");
                    List<LatLng> points = new ArrayList<>();
                    for (int j = 0; j < coordinates.length(); j++) {
                        JSONArray point = coordinates.getJSONArray(j);
                        points.add(new LatLng(point.getDouble(0), point.getDouble(1)));
                    }
                    areas.add(new Area(area.getString("name"), points));
                }
            } catch (JSONException e) {
                areas.clear();
            }
        }
        return new ArrayList<>(areas);
    }

    /** Saves a copy of the points under the name. */
    public synchronized void save(ArrayList points, String name) {
        List<LatLng> copy = new ArrayList<>();
        for (Object point : points) {
            copy.add((LatLng) point);
        }
        List<Area> all = getAreas();
        all.add(new Area(name, copy));
        JSONArray saved = new JSONArray();
        try {
            for (Area area : all) {
                JSONArray coordinates = new JSONArray();
                for (LatLng point : area.points) {
                    coordinates.put(new JSONArray().put(point.latitude).put(point.longitude));
                }
                saved.put(new JSONObject().put("name", area.name).put("points", coordinates));
            }
        } catch (JSONException e) {
            return;
        }
        preferences.edit().putString(KEY_AREAS, saved.toString()).apply();
        areas = all;
    }
}
