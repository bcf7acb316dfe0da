package com.syvolin.cloud.newCloud.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Address suggestions for typed text: each prediction's place id and the text shown for it.
 */
public class QueryAddressInfo {
    public List<Prediction> predictions = new ArrayList<>();

    public static class Prediction {
        public String place_id = "";
        public String description = "";
    }
}
