/*
 * Body of a feedback submission. The @Expose marks choose which fields Gson writes when exposure
 * filtering is on, and signing comes from SignedPostBody. By default content and appVersion are
 * empty, type and rating are "0", platform is "1", and account is null until set.
 */
package com.syvolin.babycam.report;

import com.google.gson.annotations.Expose;
import com.syvolin.babycam.util.SignedPostBody;

public class FeedbackRequest extends SignedPostBody {
    @Expose
    public String content = "";
    @Expose
    public String type = "0";
    @Expose
    public String rating = "0";
    @Expose
    public String platform = "1";
    @Expose
    public String appVersion = "";
    @Expose
    public String account;

    public FeedbackRequest() {
    }

    /**
     * platform is not a parameter and keeps its default of "1".
     */
    public FeedbackRequest(String content, String type, String rating, String account, String appVersion) {
        this.content = content;
        this.type = type;
        this.rating = rating;
        this.account = account;
        this.appVersion = appVersion;
    }
}
