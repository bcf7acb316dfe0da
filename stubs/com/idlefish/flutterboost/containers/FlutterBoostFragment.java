// Stand-in for FlutterBoost's page container fragment. No Dart engine runs, so the fragment shows
// no content, and with no Flutter page to pop a back press closes the host activity.
package com.idlefish.flutterboost.containers;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

public class FlutterBoostFragment extends Fragment {
    private static final String ARG_URL = "url";
    private static final String ARG_URL_PARAM = "url_param";

    /** Handed the host's back press. */
    public void onBackPressed() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /** Builds a container fragment of the given class for a page and its arguments. */
    public static class CachedEngineFragmentBuilder {
        private final Class<? extends FlutterBoostFragment> fragmentClass;
        private String url;
        private Map<String, Object> urlParams;

        public CachedEngineFragmentBuilder(Class<? extends FlutterBoostFragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        /** Page name. */
        public CachedEngineFragmentBuilder url(String url) {
            this.url = url;
            return this;
        }

        /** Page name, under the short name some callers use. */
        public CachedEngineFragmentBuilder a(String url) {
            return url(url);
        }

        public CachedEngineFragmentBuilder urlParams(Map<String, Object> urlParams) {
            this.urlParams = urlParams;
            return this;
        }

        public FlutterBoostFragment build() {
            FlutterBoostFragment fragment;
            try {
                fragment = fragmentClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not create fragment " + fragmentClass.getName(), e);
            }
            Bundle args = new Bundle();
            args.putString(ARG_URL, url);
            if (urlParams != null) {
                args.putSerializable(ARG_URL_PARAM, new HashMap<>(urlParams));
            }
            fragment.setArguments(args);
            return fragment;
        }

        /** build(), under the short name some callers use. */
        public FlutterBoostFragment b() {
            return build();
        }
    }
}
