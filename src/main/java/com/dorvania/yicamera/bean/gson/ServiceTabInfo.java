/*
 * Plain holder for one service tab, with a numeric id and type plus icon, link and description
 * strings that toString formats.
 */
package com.dorvania.yicamera.bean.gson;

public class ServiceTabInfo {
    public int id;
    public int type;
    public String icon;
    public String link;
    public String description;

    @Override
    public String toString() {
        return "ServiceTabInfo{" +
                "type=" + type +
                ", icon='" + icon + '\'' +
                ", link='" + link + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
