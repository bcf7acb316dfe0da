/*
 * A paged list of feedback questions. Paging counters sit beside a list of Record entries, and
 * each entry carries one question's id, creation time, state, state name, reply text and a
 * selection flag. All values come in through setters and go out through getters unchanged; nothing
 * here computes one field from another.
 */
package com.dorvania.yicamera.bean;

import java.util.ArrayList;

public class FeedbackQuestionBeans {
    /**
     * Record is an inner (non-static) class, so a new instance needs an enclosing
     * FeedbackQuestionBeans object, written as outer.new Record().
     */
    public class Record {
        private String id;
        private String createTime;
        private String state;
        private String stateName;
        private String replyContent;
        private String ask;
        /**
         * The accessors are named isCheck and setCheck, so bean-style tools see this property as
         * "check" and not "isCheck".
         */
        private boolean isCheck;

        public String getAsk() {
            return ask;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getId() {
            return id;
        }

        public String getReplyContent() {
            return replyContent;
        }

        public String getState() {
            return state;
        }

        public String getStateName() {
            return stateName;
        }

        public boolean isCheck() {
            return isCheck;
        }

        public void setAsk(String ask) {
            this.ask = ask;
        }

        public void setCheck(boolean check) {
            isCheck = check;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setReplyContent(String replyContent) {
            this.replyContent = replyContent;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setStateName(String stateName) {
            this.stateName = stateName;
        }
    }

    /**
     * The paging values current, pages, size, total and searchCount are stored exactly as set;
     * nothing here checks that pages, size and total agree with each other.
     */
    private long current;
    private int pages;
    private ArrayList<Record> recordArrayList;
    private boolean searchCount;
    private long size;
    private long total;

    public long getCurrent() {
        return current;
    }

    public int getPages() {
        return pages;
    }

    /**
     * Returns the stored list itself and not a copy, so edits made through the result change this
     * object; it is null until setRecordArrayList is called.
     */
    public ArrayList<Record> getRecordArrayList() {
        return recordArrayList;
    }

    public long getSize() {
        return size;
    }

    public long getTotal() {
        return total;
    }

    public boolean isSearchCount() {
        return searchCount;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public void setRecordArrayList(ArrayList<Record> recordArrayList) {
        this.recordArrayList = recordArrayList;
    }

    public void setSearchCount(boolean searchCount) {
        this.searchCount = searchCount;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
