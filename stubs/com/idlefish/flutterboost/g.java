// Stand-in for FlutterBoost's route options under their short name "g": the page name, its
// arguments, request code, unique id and whether the page is opaque.
package com.idlefish.flutterboost;

import java.util.Map;

public class g {
    private final String pageName;
    private final Map<String, Object> arguments;
    private final int requestCode;
    private final String uniqueId;
    private final boolean opaque;

    private g(a_2 builder) {
        pageName = builder.pageName;
        arguments = builder.arguments;
        requestCode = builder.requestCode;
        uniqueId = builder.uniqueId;
        opaque = builder.opaque;
    }

    /** Page name. */
    public String a() {
        return pageName;
    }

    /** Page arguments. */
    public Map<String, Object> b() {
        return arguments;
    }

    /** Request code. */
    public int c() {
        return requestCode;
    }

    /** Unique id of the page. */
    public String d() {
        return uniqueId;
    }

    /** Whether the page is opaque. */
    public boolean e() {
        return opaque;
    }

    /** Builds route options. */
    public static class a_2 {
        private String pageName;
        private Map<String, Object> arguments;
        private int requestCode;
        private String uniqueId;
        private boolean opaque = true;

        public a_2 a(String pageName) {
            this.pageName = pageName;
            return this;
        }

        public a_2 a(Map<String, Object> arguments) {
            this.arguments = arguments;
            return this;
        }

        public g a() {
            return new g(this);
        }
    }
}
