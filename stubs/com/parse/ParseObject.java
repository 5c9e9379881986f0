package com.parse;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in for the Parse SDK's ParseObject (the SDK and its server can't be had). Objects are kept on this
 * machine: one JSON file per class (an array of objects) in the folder named by the system property
 * {@code parse.store} (default: {@code parse-store} in the temporary folder), so that what one call saves
 * another finds, in this process or the next. Dates are kept as Parse keeps them ({"__type":"Date","iso":..}),
 * arrays and nested objects come back as lists and maps. Callbacks of the *InBackground calls run on the main
 * thread, as Parse's do.
 */
public class ParseObject
{
    static final Object LOCK = new Object();

    private final String className;
    private String objectId;
    private Date createdAt;
    private Date updatedAt;
    private JSONObject data = new JSONObject();

    public ParseObject(String className)
    {
        this.className = className;
    }

    public String getClassName()
    {
        return className;
    }

    public String getObjectId()
    {
        return objectId;
    }

    public Date getCreatedAt()
    {
        return createdAt;
    }

    public Date getUpdatedAt()
    {
        return updatedAt;
    }

    public void put(String key, Object value)
    {
        try {
            data.put(key, encode(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void remove(String key)
    {
        data.remove(key);
    }

    public boolean has(String key)
    {
        return data.has(key) && !data.isNull(key);
    }

    public Set<String> keySet()
    {
        Set<String> keys = new HashSet<>();
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }

    public Object get(String key)
    {
        return decode(data.opt(key));
    }

    public String getString(String key)
    {
        Object value = get(key);
        return value instanceof String ? (String) value : null;
    }

    public Number getNumber(String key)
    {
        Object value = get(key);
        return value instanceof Number ? (Number) value : null;
    }

    public int getInt(String key)
    {
        Number value = getNumber(key);
        return value == null ? 0 : value.intValue();
    }

    public long getLong(String key)
    {
        Number value = getNumber(key);
        return value == null ? 0 : value.longValue();
    }

    public double getDouble(String key)
    {
        Number value = getNumber(key);
        return value == null ? 0 : value.doubleValue();
    }

    public boolean getBoolean(String key)
    {
        return Boolean.TRUE.equals(get(key));
    }

    public Date getDate(String key)
    {
        Object value = get(key);
        return value instanceof Date ? (Date) value : null;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getList(String key)
    {
        Object value = get(key);
        return value instanceof List ? (List<T>) value : null;
    }

    public JSONArray getJSONArray(String key)
    {
        return data.optJSONArray(key);
    }

    public JSONObject getJSONObject(String key)
    {
        return data.optJSONObject(key);
    }

    /** Saves the object to the store: a new one gets its objectId and creation date. */
    public void save() throws com.parse.ParseException
    {
        synchronized (LOCK) {
            try {
                JSONArray all = readClass(className);
                Date now = new Date();
                if (objectId == null) {
                    objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
                    createdAt = now;
                }
                updatedAt = now;
                JSONObject json = new JSONObject(data.toString());
                json.put("objectId", objectId);
                json.put("createdAt", format(createdAt));
                json.put("updatedAt", format(updatedAt));
                JSONArray kept = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    if (!objectId.equals(all.getJSONObject(i).optString("objectId"))) {
                        kept.put(all.getJSONObject(i));
                    }
                }
                kept.put(json);
                File file = classFile(className);
                if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) {
                    throw new IOException("Can't make the store " + file.getParent());
                }
                Files.write(file.toPath(), kept.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new com.parse.ParseException(e);
            }
        }
    }

    public void saveInBackground()
    {
        saveInBackground(null);
    }

    public void saveInBackground(final SaveCallback callback)
    {
        com.parse.ParseException error = null;
        try {
            save();
        } catch (com.parse.ParseException e) {
            error = e;
        }
        final com.parse.ParseException result = error;
        if (callback != null) {
            onMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.done(result);
                }
            });
        }
    }

    static void onMainThread(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static File classFile(String className)
    {
        String dir = System.getProperty("parse.store", new File(System.getProperty("java.io.tmpdir"), "parse-store").getPath());
        return new File(dir, className + ".json");
    }

    static JSONArray readClass(String className) throws IOException, JSONException
    {
        File file = classFile(className);
        if (!file.isFile()) {
            return new JSONArray();
        }
        return new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** Fills the object from its stored form. */
    void load(JSONObject json) throws JSONException
    {
        data = new JSONObject(json.toString());
        objectId = (String) data.remove("objectId");
        createdAt = parse((String) data.remove("createdAt"));
        updatedAt = parse((String) data.remove("updatedAt"));
    }

    Object storedValue(String key)
    {
        return data.opt(key);
    }

    static Object encode(Object value)
    {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Date) {
            Map<String, Object> date = new HashMap<>();
            date.put("__type", "Date");
            date.put("iso", format((Date) value));
            return new JSONObject(date);
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(encode(item));
            }
            return array;
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    object.put(String.valueOf(entry.getKey()), encode(entry.getValue()));
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            return object;
        }
        return value;
    }

    static Object decode(Object value)
    {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(decode(array.opt(i)));
            }
            return list;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            if ("Date".equals(object.optString("__type"))) {
                return parse(object.optString("iso"));
            }
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, decode(object.opt(key)));
            }
            return map;
        }
        return value;
    }

    private static SimpleDateFormat isoFormat()
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static String format(Date date)
    {
        return date == null ? null : isoFormat().format(date);
    }

    private static Date parse(String iso)
    {
        try {
            return iso == null ? null : isoFormat().parse(iso);
        } catch (ParseException e) {
            return null;
        }
    }
}
