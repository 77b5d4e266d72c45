// Replacement for Firebase (not served from a public registry): the default app exists when the
// system property "remoteconfig.url" names where Remote Config values are served from.
package com.google.firebase;

import android.content.Context;
import java.util.Collections;
import java.util.List;

public final class FirebaseApp {
    private static final FirebaseApp DEFAULT = new FirebaseApp();

    public static List<FirebaseApp> getApps(Context context) {
        return System.getProperty("remoteconfig.url") == null
                ? Collections.emptyList() : Collections.singletonList(DEFAULT);
    }
}
