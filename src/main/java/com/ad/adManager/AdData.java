/*
 * Plain holder for one ad's source, title, URL, name and a map of extra string pairs, reachable
 * both as public fields and through getters and setters that read and write those same fields.
 */
package com.ad.adManager;

import java.util.Map;

public class AdData {

    public String source;
    public String title;
    public String url;
    public String name;
    /**
     * setExtras stores the caller's map reference itself, so later changes to that map show
     * through getExtras.
     */
    public Map<String, String> extras;

    public Map<String, String> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }
    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
