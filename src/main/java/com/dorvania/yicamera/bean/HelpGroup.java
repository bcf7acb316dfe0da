/*
 * Models a help page as groups of FAQ questions, each question carrying attached resources.
 * FaqQuestion.fromJson builds a question from a JSON object and hands each element of its
 * resources array to FaqResource.fromJson, so one call parses a question with all its resources. A
 * HelpGroup itself is filled through setters and tracks an expansion flag, a type defaulting to
 * MODE_MULTI and a layout defaulting to MODE_NONE.
 */
package com.dorvania.yicamera.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpGroup {
    /**
     * MODE_DEFAULT takes the value of MODE_NONE when the class initializes, so both are 0 and
     * compare equal.
     */
    public static int MODE_NONE = 0;
    public static int MODE_DEFAULT = MODE_NONE;

    /**
     * MODE_SINGLE and MODE_MULTI are the separate single bits 1 and 2. MODE_ALTERNATE takes
     * MODE_SINGLE's value, 1.
     */
    public static int MODE_SINGLE = 1;
    public static int MODE_MULTI = 1 << 1;
    public static int MODE_ALTERNATE = MODE_SINGLE;

    private boolean expanded;
    /**
     * Both constructors start a group in multi mode and collapsed; layout stays MODE_NONE unless
     * the int constructor sets it.
     */
    private int type = MODE_MULTI;
    private int layout = MODE_NONE;

    private String title;
    private List<FaqQuestion> questions;

    public HelpGroup() {
    }

    /**
     * Sets only layout; type keeps its MODE_MULTI default, and title and questions stay null until
     * their setters run.
     */
    public HelpGroup(int layout) {
        this.layout = layout;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Stores the list reference as given, so getQuestions returns that same list and changes made
     * through either reference are shared.
     */
    public void setQuestions(List<FaqQuestion> questions) {
        this.questions = questions;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public List<FaqQuestion> getQuestions() {
        return questions;
    }

    public int getType() {
        return type;
    }

    /**
     * One resource attached to a FAQ question, identified by id and refId, with a display name, a
     * description and a url.
     */
    public static class FaqResource {
        public String id;
        public String refId;
        public String name;
        public String description;
        public String url;

        /**
         * json must be non-null. Every field is read with optString, so a missing key becomes an
         * empty string rather than null.
         */
        public static FaqResource fromJson(JSONObject json) {
            FaqResource res = new FaqResource();
            res.id = json.optString("id");
            res.name = json.optString("name");
            res.description = json.optString("description");
            res.refId = json.optString("refId");
            res.url = json.optString("url");
            return res;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getRefId() {
            return refId;
        }

        public void setRefId(String refId) {
            this.refId = refId;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * This is a plain substring test. A url containing ".jpg", such as "a.jpg?x=1", counts as
         * an image, while ".png" or ".JPG" does not. url must be non-null, which holds after
         * fromJson but not necessarily after setUrl.
         */
        public boolean isImage(){
            return this.url.contains(".jpg");
        }
    }

    public static class FaqQuestion {
        /**
         * The error codes are the negative values -1 through -7, one per named failure kind.
         */
        public static int ERROR_UNKNOWN = -1;
        public static int ERROR_NETWORK = -2;
        public static int ERROR_TIMEOUT = -3;
        public static int ERROR_AUTH = -4;
        public static int ERROR_PARAM = -5;
        public static int ERROR_SERVER = -6;
        public static int ERROR_NOT_FOUND = -7;

        public int id;
        public int parentId;
        public String question;
        public String answer;
        /**
         * Read with optInt, so it is 0 when the key is absent.
         */
        public int lastQuestionFlag;
        public List<FaqResource> resources;

        /**
         * Missing numeric keys become 0 and missing strings become empty. resources is always a
         * fresh list, left empty when the array is absent or has no elements.
         */
        public static FaqQuestion fromJson(JSONObject json) {
            FaqQuestion question = new FaqQuestion();
            question.id = json.optInt("id");
            question.parentId = json.optInt("parentId");
            question.question = json.optString("question");
            question.answer = json.optString("answer");
            question.lastQuestionFlag = json.optInt("lastQuestionFlag");
            question.resources = new ArrayList<>();
            // optJSONArray returns null when the key is missing or does not hold an array, and the
            // null check skips the loop in that case.
            JSONArray resArray = json.optJSONArray("resources");
            if (resArray != null && resArray.length() > 0) {
                for (int i = 0; i < resArray.length(); i++) {
                    // Each element must be a JSON object: optJSONObject returns null otherwise,
                    // and FaqResource.fromJson reads fields from whatever it receives.
                    JSONObject item = resArray.optJSONObject(i);
                    question.resources.add(FaqResource.fromJson(item));
                }
            }
            return question;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public void setResources(List<FaqResource> resources) {
            this.resources = resources;
        }

        public int getParentId() {
            return parentId;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setParentId(int parentId) {
            this.parentId = parentId;
        }

        public String getQuestion() {
            return question;
        }

        public void setLastQuestionFlag(int lastQuestionFlag) {
            this.lastQuestionFlag = lastQuestionFlag;
        }

        public String getAnswer() {
            return answer;
        }

        public int getLastQuestionFlag() {
            return lastQuestionFlag;
        }

        public List<FaqResource> getResources() {
            return resources;
        }
    }
}
