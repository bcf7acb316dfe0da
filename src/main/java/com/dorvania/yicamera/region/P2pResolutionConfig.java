/*
 * Parses peak and normal rate values and a list of peak time windows from the p2p_resolution
 * section. Each entry of peak_periods becomes a PeakPeriod holding its start and end strings as
 * given; no time parsing happens here.
 */
package com.dorvania.yicamera.region;

import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class P2pResolutionConfig extends JsonConfig {
    private static final String TAG = "P2pResolutionJson";

    public int peakRate;
    public int normalRate;
    public List<PeakPeriod> peakPeriods;

    public P2pResolutionConfig(String jsonString) {
        super(jsonString);
        AntsLog.d(TAG, "json=" + jsonString);
    }

    public P2pResolutionConfig(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void reset() {
        super.reset();
        peakPeriods = new ArrayList<>();
    }

    @Override
    protected void parseJson() throws JSONException {
        AntsLog.d(TAG, "mJson=" + json);
        // The list is rebuilt on every parse, so periods from an earlier parse never carry over.
        peakPeriods = new ArrayList<>();
        if (json != null) {
            // A missing or non-numeric rate defaults to 0.
            peakRate = json.optInt("peak_rate", 0);
            normalRate = json.optInt("normal_rate", 0);
            JSONArray array = json.optJSONArray("peak_periods");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                // optString gives an empty string for a missing starttime or endtime, so an entry
                // with neither yields a PeakPeriod of two empty strings.
                String startTime = o.optString("starttime");
                String endTime = o.optString("endtime");
                PeakPeriod peakPeriod = new PeakPeriod(startTime, endTime);
                peakPeriods.add(peakPeriod);
            }
        } else {
            // With no JSON, both rates are zeroed together and the list stays empty.
            peakRate = normalRate = 0;
        }
    }


    /**
     * This is an inner, non-static class, so each PeakPeriod keeps a reference to its enclosing
     * config. Its package-private constructor means it is built only within this package.
     */
    public class PeakPeriod {
        private String startTime;
        private String endTime;

        PeakPeriod(String start, String end) {
            startTime = start;
            endTime = end;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }
    }
}
