package com.xiaomi.market.sdk;

/** Stand-in (see XiaomiUpdateAgent): an offered update's version and what it changes. */
public class UpdateResponse {
    public String versionName;
    public String updateLog;
}
