/*
 * Gson model that pairs one EnvironmentReportData payload with a long report time under the JSON
 * keys reportData and reportTime; both fields carry @Expose, so a Gson instance that serializes
 * only exposed fields keeps them.
 */
package com.syvolin.babycam.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import kotlin.Metadata;

@Metadata
public final class EnvironmentData {
    @SerializedName("reportData")
    @Expose
    private EnvironmentReportData reportData;
    @SerializedName("reportTime")
    @Expose
    private long reportTime;

    public final EnvironmentReportData getReportData() {
        return this.reportData;
    }

    public final long getReportTime() {
        return this.reportTime;
    }

    public final void setReportData(EnvironmentReportData environmentReportData) {
        this.reportData = environmentReportData;
    }

    public final void setReportTime(long reportTime) {
        this.reportTime = reportTime;
    }
}
