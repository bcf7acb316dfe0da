/*
 * Parses a semicolon-separated alert payload into an alarm code and per-address hit counts, then
 * turns the summed hit ratio into a rating from 0 to 4. computeRating depends on
 * parseAlertPayload, which swallows any exception and keeps the entries parsed before the failure.
 */
package com.syvolin.yiplayer.alert;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class AlertScore {
    public String address;
    public int hits;
    public int total;

    public static Pair<String, List<AlertScore>> parseAlertPayload(String content) {
        String alarm_code = "";
        List<AlertScore> alertScores = new ArrayList<>();
        try {
            // The layout is code;address_hits_total;... so "X;a.b.c.d_3_4" yields code "X" and one
            // entry with address "*.*.c.d", hits 3 and total 4. A null content throws inside the
            // try, and the method returns ("", empty list).
            String[] contents = content.split(";");
            if (contents.length > 0) {
                alarm_code = contents[0];
            }
            for (int i = 1; i < contents.length; i++) {
                AlertScore AlertScore = new AlertScore();
                String[] vals = contents[i].split("_");
                String s = vals[0];
                String[] split2 = s.split("\\.");
                // mask the first two parts of a dotted address
                if (split2 != null && split2.length == 4) {
                    s = "*.*." + split2[2] + "." + split2[3];
                }
                AlertScore.address = s;
                // A missing or non-numeric count jumps to the catch, dropping this segment and all
                // later ones.
                AlertScore.hits = Integer.valueOf(vals[1]).intValue();
                AlertScore.total = Integer.valueOf(vals[2]).intValue();
                alertScores.add(AlertScore);
            }
        } catch (Exception e) {
        }
        return new Pair<>(alarm_code, alertScores);
    }

    public static int computeRating(String content) {
        int rating = 0;
        Pair<String, List<AlertScore>> result = parseAlertPayload(content);
        String alarm_code = result.first;
        List<AlertScore> alertScores = result.second;

        if (!TextUtils.isEmpty(alarm_code) && alertScores.size() > 0) {
            int totalCount = 0;
            int totalHit = 0;
            for (int i = 0; i < alertScores.size(); i++) {
                AlertScore AlertScore = alertScores.get(i);
                totalCount += AlertScore.total;
                totalHit += AlertScore.hits;
            }
            // For example, 3 hits of 4 gives 0.75 and rating 4, while 1 of 2 gives 0.5, which is
            // below 0.51, so rating 2. An empty code, no entries or a zero total leaves the rating
            // at 0.
            if (totalCount > 0) {
                double hitRate = totalHit * 1.0d / totalCount;
                if (hitRate >= 0.75d) {
                    rating = 4;
                } else if (hitRate >= 0.51d && hitRate < 0.75d) {
                    rating = 3;
                } else if (hitRate >= 0.26d && hitRate < 0.51d) {
                    rating = 2;
                } else {
                    rating = 1;
                }
            }
        }
        return rating;
    }
}
