package com.ralledor.free.util;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralledor.free.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.util.Scanner;

/**
 * The config fetched from the config server (R.string.config_url). A value it lacks is null.
 */
public class RemoteConfig {

    public static RemoteConfig instance;

    private final JSONObject json;

    public RemoteConfig() {
        this(instance == null ? new JSONObject() : instance.json);
    }

    public RemoteConfig(JSONObject json) {
        this.json = json;
    }

    /**
     * Fetches the config off the main thread. When it has arrived it becomes the instance and the
     * local broadcast "NewAddressFetched" with type "show" is sent; when it fails, onFail runs on
     * the main thread.
     */
    public static void fetch(Activity activity, Runnable onFail) {
        String address = activity.getString(R.string.config_url);
        new Thread(() -> {
            try (Scanner in = new Scanner(new URL(address).openStream(), "UTF-8")) {
                instance = new RemoteConfig(new JSONObject(in.useDelimiter("\\A").next()));
                LocalBroadcastManager.getInstance(activity).sendBroadcast(
                        new Intent("NewAddressFetched").putExtra("type", "show"));
            } catch (Exception e) {
                e.printStackTrace();
                activity.runOnUiThread(onFail);
            }
        }).start();
    }

    public String getString(String key) {
        return find(json, key);
    }

    public long getLong(String key) {
        return Long.parseLong(getString(key));
    }

    /** The ad service that the config names for a place, such as "banner". */
    public String getAdProvider(String place) {
        return getString(place);
    }

    /** The value at the path of keys, each in the object that the one before names. */
    public static String getValue(String... keys) {
        return find(instance == null ? null : instance.json, (Object[]) keys);
    }

    /** A value of the config's server list at that index. */
    public static String getValue(int server, String key) {
        return find(instance == null ? null : instance.json, "servers", server, key);
    }

    public static boolean getBoolean(String group, String key, String field) {
        return Boolean.parseBoolean(getValue(group, key, field));
    }

    public static int getInt(String group, String key, String field) {
        return Integer.parseInt(getValue(group, key, field));
    }

    private static String find(Object o, Object... path) {
        for (Object key : path) {
            o = o instanceof JSONObject ? ((JSONObject) o).opt((String) key)
                    : o instanceof JSONArray ? ((JSONArray) o).opt((Integer) key) : null;
        }
        return o == null || o == JSONObject.NULL ? null : o.toString();
    }
}
