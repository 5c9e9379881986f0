package com.parse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Parse SDK's ParseQuery: finds the objects of one class that {@link ParseObject#save()} kept
 * on this machine, in the order they were first saved (newest first after {@link #orderByDescending} of
 * "createdAt"), keeping those whose fields equal every {@link #whereEqualTo} value (for an array field: that hold it).
 */
public class ParseQuery<T extends ParseObject>
{
    private final String className;
    private final Map<String, Object> equalTo = new LinkedHashMap<>();
    private boolean newestFirst;

    public ParseQuery(String className)
    {
        this.className = className;
    }

    public static <T extends ParseObject> ParseQuery<T> getQuery(String className)
    {
        return new ParseQuery<>(className);
    }

    public String getClassName()
    {
        return className;
    }

    public ParseQuery<T> whereEqualTo(String key, Object value)
    {
        equalTo.put(key, ParseObject.encode(value));
        return this;
    }

    /** Only "createdAt" is asked for: the objects come newest first. */
    public ParseQuery<T> orderByDescending(String key)
    {
        // Other keys leave the saved order and undo a createdAt order; the SDK sorts by any key.
        newestFirst = "createdAt".equals(key);
        return this;
    }

    @SuppressWarnings("unchecked")
    public List<T> find() throws ParseException
    {
        synchronized (ParseObject.LOCK) {
            try {
                JSONArray all = ParseObject.readClass(className);
                List<T> found = new ArrayList<>();
                for (int i = 0; i < all.length(); i++) {
                    ParseObject object = "_Installation".equals(className) ? new ParseInstallation() : new ParseObject(className);
                    object.load(all.getJSONObject(i));
                    if (matches(object)) {
                        found.add((T) object);
                    }
                }
                if (newestFirst) {
                    found.sort((a, b) -> b.getCreatedAt().compareTo(a.getCreatedAt()));
                }
                return found;
            } catch (IOException | JSONException e) {
                throw new ParseException(e);
            }
        }
    }

    public void findInBackground(final FindCallback<T> callback)
    {
        // The query runs on the calling thread, unlike the SDK's background run; only the callback
        // is posted.
        List<T> found = null;
        ParseException error = null;
        try {
            found = find();
        } catch (ParseException e) {
            error = e;
        }
        final List<T> objects = found;
        final ParseException result = error;
        ParseObject.onMainThread(new Runnable() {
            @Override
            public void run() {
                callback.done(objects, result);
            }
        });
    }

    private boolean matches(ParseObject object)
    {
        for (Map.Entry<String, Object> constraint : equalTo.entrySet()) {
            Object stored = "objectId".equals(constraint.getKey()) ? object.getObjectId() : object.storedValue(constraint.getKey());
            if (!same(stored, constraint.getValue())) {
                if (!(stored instanceof JSONArray) || !contains((JSONArray) stored, constraint.getValue())) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean contains(JSONArray array, Object wanted)
    {
        for (int i = 0; i < array.length(); i++) {
            if (same(array.opt(i), wanted)) {
                return true;
            }
        }
        return false;
    }

    private static boolean same(Object stored, Object wanted)
    {
        if (stored instanceof Number && wanted instanceof Number) {
            return ((Number) stored).doubleValue() == ((Number) wanted).doubleValue();
        }
        if (stored == null || wanted == null) {
            return stored == wanted;
        }
        return (stored instanceof JSONObject || stored instanceof JSONArray) ? stored.toString().equals(wanted.toString())
                : stored.equals(wanted);
    }
}
