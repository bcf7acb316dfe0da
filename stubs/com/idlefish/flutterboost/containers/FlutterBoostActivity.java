// Stand-in for FlutterBoost's page container activity. No Dart engine runs, so the container shows
// no content; its builder makes the intent that starts it with the page name and arguments.
package com.idlefish.flutterboost.containers;

import android.content.Context;
import android.content.Intent;

import androidx.activity.ComponentActivity;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FlutterBoostActivity extends ComponentActivity {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_URL_PARAM = "url_param";
    private static final String EXTRA_UNIQUE_ID = "unique_id";
    private static final String EXTRA_BACKGROUND_MODE = "background_mode";
    private static final String EXTRA_DESTROY_ENGINE_WITH_ACTIVITY = "destroy_engine_with_activity";

    /** Builds the intent that starts a container activity. */
    public static class a_2 {
        private final Class<?> activityClass;
        private boolean destroyEngineWithActivity;
        private String uniqueId;
        private FlutterActivityLaunchConfigs.BackgroundMode backgroundMode =
                FlutterActivityLaunchConfigs.BackgroundMode.opaque;
        private String url;
        private Map<String, Object> urlParams;

        public a_2(Class<?> activityClass) {
            this.activityClass = activityClass;
        }

        /** Whether the engine goes with the activity. */
        public a_2 a(boolean destroyEngineWithActivity) {
            this.destroyEngineWithActivity = destroyEngineWithActivity;
            return this;
        }

        /** Unique id of the page. */
        public a_2 b(String uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public a_2 a(FlutterActivityLaunchConfigs.BackgroundMode backgroundMode) {
            this.backgroundMode = backgroundMode;
            return this;
        }

        /** Page name. */
        public a_2 a(String url) {
            this.url = url;
            return this;
        }

        /** Page arguments. */
        public a_2 a(Map<String, Object> urlParams) {
            this.urlParams = urlParams;
            return this;
        }

        /** The intent that starts the container. */
        public Intent a(Context context) {
            Intent intent = new Intent(context, activityClass);
            intent.putExtra(EXTRA_DESTROY_ENGINE_WITH_ACTIVITY, destroyEngineWithActivity);
            intent.putExtra(EXTRA_UNIQUE_ID, uniqueId);
            intent.putExtra(EXTRA_BACKGROUND_MODE, backgroundMode.name());
            intent.putExtra(EXTRA_URL, url);
            if (urlParams != null) {
                intent.putExtra(EXTRA_URL_PARAM, (Serializable) new HashMap<>(urlParams));
            }
            return intent;
        }
    }
}
