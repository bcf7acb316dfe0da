package com.syvolin.cloud.newCloud.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Places near a point of the map: each result's place id and name.
 */
public class NearbyAddressList {
    public List<Place> results = new ArrayList<>();

    public static class Place {
        public String place_id = "";
        public String name = "";
    }
}
