package com.syvolin.cloud.newCloud.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A place's details from the address lookup: its parts (street number, route, locality, state,
 * postal code), each with the types it stands for.
 */
public class AddressDetail {
    public Result result = new Result();

    public static class Result {
        public List<AddressComponent> address_components = new ArrayList<>();
    }

    public static class AddressComponent {
        public String short_name = "";
        public List<String> types = new ArrayList<>();
    }
}
