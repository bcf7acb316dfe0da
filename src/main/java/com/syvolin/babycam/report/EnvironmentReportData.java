/*
 * Gson model for an environment report holding two lists of readings, humidity and temperature.
 * Each reading is an int value with a long timestamp plus an exist flag. The outer lists and each
 * reading's value and timestamp carry @Expose but exist does not, so an expose-only Gson leaves
 * exist out of the JSON and it is set only through code.
 */
package com.syvolin.babycam.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.Metadata;

@Metadata
public final class EnvironmentReportData {
    /**
     * The JSON key is spelled humiditys and must stay exactly so to match the payload, even though
     * the field name differs.
     */
    @SerializedName("humiditys")
    @Expose
    private List<? extends HumidityData> humidityData;
    @SerializedName("temperatures")
    @Expose
    private List<? extends TemperatureData> temperatureData;

    @Metadata
    public static class HumidityData {
        private boolean exist;
        @Expose
        private int humidity;
        @Expose
        private long timestamp;

        public HumidityData(int humidity, long timestamp, boolean exist) {
            this.humidity = humidity;
            this.timestamp = timestamp;
            this.exist = exist;
        }

        public final boolean getExist() {
            return this.exist;
        }

        public final int getHumidity() {
            return this.humidity;
        }

        public final long getTimestamp() {
            return this.timestamp;
        }

        public final void setExist(boolean exist) {
            this.exist = exist;
        }

        public final void setHumidity(int humidity) {
            this.humidity = humidity;
        }

        public final void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }

    @Metadata
    public static class TemperatureData {
        private boolean exist;
        @Expose
        private int temperature;
        @Expose
        private long timestamp;

        public TemperatureData(int temperature, long timestamp, boolean exist) {
            this.temperature = temperature;
            this.timestamp = timestamp;
            this.exist = exist;
        }

        public final boolean getExist() {
            return this.exist;
        }

        public final int getTemperature() {
            return this.temperature;
        }

        public final long getTimestamp() {
            return this.timestamp;
        }

        public final void setExist(boolean exist) {
            this.exist = exist;
        }

        public final void setTemperature(int temperature) {
            this.temperature = temperature;
        }

        public final void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }

    /**
     * Returns the stored list itself, cast from the wildcard type; it is null if never set or
     * absent from the JSON, so callers must check before iterating.
     */
    public final List<HumidityData> getHumidityData() {
        return (List<HumidityData>) this.humidityData;
    }

    public final List<TemperatureData> getTemperatureData() {
        return (List<TemperatureData>) this.temperatureData;
    }

    /**
     * Accepts a list of any HumidityData subtype, which is why the field is declared with a
     * wildcard and the getter casts.
     */
    public final void setHumidityData(List<? extends HumidityData> list) {
        this.humidityData = list;
    }

    public final void setTemperatureData(List<? extends TemperatureData> list) {
        this.temperatureData = list;
    }
}
