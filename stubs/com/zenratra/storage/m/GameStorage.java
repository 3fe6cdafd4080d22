// Stand-in for the maker's cloud-save SDK: one copy of the game's string values and the time of its last change.
package com.zenratra.storage.m;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class GameStorage {
    private final JSONObject values;
    private long time;

    public GameStorage() {
        this(new JSONObject(), 0);
    }

    public GameStorage(JSONObject values, long time) {
        this.values = values;
        this.time = time;
    }

    public String getStringValue(String key) {
        return values.has(key) ? values.optString(key) : null;
    }

    public String getStringValue(String key, String defaultValue) {
        return values.optString(key, defaultValue);
    }

    public long getTime() {
        return time;
    }

    public void putArchive(String key, String value) {
        try {
            values.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        resetStorageState2Chanded();
    }

    public void resetStorageState2Chanded() {
        time = Math.max(System.currentTimeMillis(), time + 1);
    }

    public JSONObject values() {
        return values;
    }

    public boolean sameValues(GameStorage other) {
        if (other.values.length() != values.length()) {
            return false;
        }
        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!values.optString(key).equals(other.values.optString(key, null))) {
                return false;
            }
        }
        return true;
    }
}
