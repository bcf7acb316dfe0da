/*
 * Models a score response as nested Serializable beans: a code string plus a data object whose
 * scorelist holds one entry per date with integer and double scores. ComparatorCreateTime sorts
 * those entries by their date string parsed as an integer, with larger numbers first.
 */
package com.dorvania.yicamera.bean.gson;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

public class GetUserScoreResponse implements Serializable {

    private String code;
    private DataBean data;

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * getScorelist returns the stored list itself, so sorting the returned list in place reorders
     * the bean's own list.
     */
    public static class DataBean implements Serializable {

        private List<ScorelistBean> scorelist;

        public List<ScorelistBean> getScorelist() {
            return scorelist;
        }

        public void setScorelist(List<ScorelistBean> scorelist) {
            this.scorelist = scorelist;
        }

        /**
         * Each entry keeps date as a string, while general and rankover are doubles and the other
         * scores are ints.
         */
        public static class ScorelistBean implements Serializable {

            private int active;
            private int consume;
            private String date;
            private double general;
            private int intelligent;
            private int interaction;
            private double rankover;
            private int security;

            /**
             * Sorts in descending numeric order of date, because compare returns -1 when the first
             * date is larger. For the dates "12" and "9", 12 > 9 gives -1, so "12" sorts first,
             * while plain string order would put "9" first.
             */
            public static class ComparatorCreateTime implements Comparator<ScorelistBean> {

                @Override
                public int compare(ScorelistBean scorelistBean, ScorelistBean t1) {
                    // Every date must parse as an int: a null, empty or non-numeric date makes
                    // Integer.valueOf throw NumberFormatException, which escapes from the sort.
                    // Both strings are parsed again on each comparison.
                    if (Integer.valueOf(scorelistBean.date) > Integer.valueOf(t1.date)) {
                        // Equal dates return 0, so ties compare as equal.
                        return -1;
                    } else if (Integer.valueOf(scorelistBean.date).equals(Integer.valueOf(t1.date))) {
                        return 0;
                    } else
                        return 1;
                }
            }

            public void setActive(int active) {
                this.active = active;
            }

            public void setConsume(int consume) {
                this.consume = consume;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public void setGeneral(double general) {
                this.general = general;
            }

            public void setIntelligent(int intelligent) {
                this.intelligent = intelligent;
            }

            public void setInteraction(int interaction) {
                this.interaction = interaction;
            }

            public void setRankover(double rankover) {
                this.rankover = rankover;
            }

            public void setSecurity(int security) {
                this.security = security;
            }

            public int getActive() {
                return active;
            }

            public int getConsume() {
                return consume;
            }

            public String getDate() {
                return date;
            }

            public double getGeneral() {
                return general;
            }

            public int getIntelligent() {
                return intelligent;
            }

            public int getInteraction() {
                return interaction;
            }

            public double getRankover() {
                return rankover;
            }

            public int getSecurity() {
                return security;
            }
        }
    }
}
