// Replacement for Firebase Remote Config (not served from a public registry): fetchAndActivate reads
// a JSON object of string values from the URL in the system property "remoteconfig.url" (file: or a
// server on this machine) off the main thread and makes it the active config.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONObject;

public final class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private volatile Map<String, String> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() { return INSTANCE; }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        Task<Void> task = new Task<>();
        task.complete(null, null);
        return task;
    }

    public Task<Boolean> fetchAndActivate() {
        Task<Boolean> task = new Task<>();
        new Thread(() -> {
            try (InputStream in = new URL(System.getProperty("remoteconfig.url")).openStream()) {
                JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                Map<String, String> values = new HashMap<>();
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, json.getString(key));
                }
                boolean changed = !values.equals(active);
                active = values;
                task.complete(changed, null);
            } catch (Exception e) {
                task.complete(null, e);
            }
        }, "remote-config-fetch").start();
        return task;
    }

    public String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
