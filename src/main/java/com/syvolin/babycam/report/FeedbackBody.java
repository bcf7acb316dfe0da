/*
 * Feedback request body extending SignedPostBody; all six fields are @Expose, and the no-arg
 * constructor keeps empty content and version, feedbackType "0", star "0" and type "1".
 */
package com.syvolin.babycam.report;

import com.google.gson.annotations.Expose;
import com.syvolin.babycam.util.SignedPostBody;

public class FeedbackBody extends SignedPostBody {
    @Expose
    public String content = "";
    @Expose
    public String feedbackType = "0";
    @Expose
    public String star = "0";
    @Expose
    public String type = "1";
    /**
     * Has no default, so it stays null unless set; the five-argument constructor leaves type at
     * "1".
     */
    @Expose
    public String userId;
    @Expose
    public String version = "";

    public FeedbackBody() {
    }

    public FeedbackBody(String content, String feedbackType, String star, String userId, String version) {
        this.content = content;
        this.feedbackType = feedbackType;
        this.star = star;
        this.userId = userId;
        this.version = version;
    }
}
