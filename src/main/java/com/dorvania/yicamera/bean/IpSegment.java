/*
 * Parses a semicolon-separated IP rule string into a description and a list of segments, each
 * holding an IP pattern with a start and an end number.
 */
package com.dorvania.yicamera.bean;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * ip段
 */
public class IpSegment {
    public String ip;
    public int startValue;
    public int endValue;

    /**
     * 解析ip规则
     */
    public static Pair<String, List<IpSegment>> parseIpRules(String rule) {
        String desc = "";
        List<IpSegment> ipSegments = new ArrayList<>();
        try {
            String[] strs = rule.split(";");
            if (strs.length > 0) {
                desc = strs[0];
            }
            for (int i = 1; i < strs.length; ++i) {
                IpSegment ipSegment = new IpSegment();

                String[] fields = strs[i].split("_");
                String ip = fields[0];
                String[] ips = ip.split("\\.");
                if (ips != null && ips.length == 4) {
                    ip = "*.*." + ips[2] + "." + ips[3];
                }
                ipSegment.ip = ip;
                ipSegment.startValue = Integer.valueOf(fields[1]);
                ipSegment.endValue = Integer.valueOf(fields[2]);
                ipSegments.add(ipSegment);
            }
        } catch (Exception e) {
        }
        return new Pair<>(desc, ipSegments);
    }
}
