/*
 * Holds either a ready url or the search fields and keys that DetailFragment joins into a query.
 * It is Serializable, so it can be put in a Bundle or Intent.
 */
package com.netease.newsfeedshybrid.feeds.callback;

import java.io.Serializable;

public class HybridNewsInfo implements Serializable {
    public String url;
    public String ak;
    public String ctag;
    public String cid;
    public String dt;
    public String id;
    public String info;
    public String it;
    public String p;
    public String unid;
    public String sk;
    public String st;
    public String rid;
}
