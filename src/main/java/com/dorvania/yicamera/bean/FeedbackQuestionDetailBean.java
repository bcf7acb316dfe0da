/*
 * Public-field holder for one feedback question's detail: its type name, id, text, time and state,
 * plus a list of messages. Each message carries its own attachments as type and url pairs. The
 * nested classes are static, so they can be created without an outer instance.
 */
package com.dorvania.yicamera.bean;

import java.util.ArrayList;

public class FeedbackQuestionDetailBean {
    public static class FeedbackQuestionDetailChild {
        public static class FileInfoResChildBean {
            public int type;
            public String url;
        }

        public String content;
        public String createTime;
        public int type;
        public String readed;
        public String solveButton;
        public ArrayList<FileInfoResChildBean> fileInfoResChildBeans;
    }

    public String askTypeName;
    public String id;
    public String question;
    public String createTime;
    public String state;
    public ArrayList<FeedbackQuestionDetailChild> feedbackQuestionDetailChildArrayList;
}
