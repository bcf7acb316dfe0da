package com.syvolin.cloud.newCloud.bean;

/**
 * The user's E911 (emergency response) service: its state (0 and 10 to buy, 20 in use) and how far
 * the user got through setting it up (progress 0 not yet authorised, 1 no address yet, then set).
 */
public class E911Info {
    private Service service = new Service();
    private int progress;

    public Service getService() {
        return service == null ? new Service() : service;
    }

    public int getProgress() {
        return progress;
    }

    public static class Service {
        private int state;

        public int getState() {
            return state;
        }
    }
}
