// Stand-in for the Xiaomi push SDK's message (com.xiaomi.mipush.sdk.MiPushMessage): a push's text,
// extras, topic and alias, as the app's receiver reads them.
package com.xiaomi.mipush.sdk;

import java.util.Map;

public class MiPushMessage {

    private String content;
    private Map<String, String> extra;
    private String topic;
    private String alias;

    public String getContent() {
        return content;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }
}
