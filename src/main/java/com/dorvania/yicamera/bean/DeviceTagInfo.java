/*
 * Serializable wrapper around a list of device tags, each with alert settings and a list of child
 * sub-tags. Everything is read and written through plain getters and setters that store and return
 * the given objects without checks or copies.
 */
package com.dorvania.yicamera.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DeviceTagInfo implements Serializable {

    /**
     * Null until setDeviceTagBeans is called. The getter returns the stored list itself, so a
     * caller's changes show up here.
     */
    private ArrayList<DeviceTagBean> deviceTagBeans;

    public ArrayList<DeviceTagBean> getDeviceTagBeans() {
        return deviceTagBeans;
    }

    public void setDeviceTagBeans(ArrayList<DeviceTagBean> deviceTagBeans) {
        this.deviceTagBeans = deviceTagBeans;
    }

    /**
     * Has the same setting fields as CameraUsesTag, but they are private with accessors. Unlike
     * CameraUsesTag, id has no default, there is no ordering and there is no userFlag.
     */
    public static class DeviceTagBean implements Serializable {

        /**
         * tagOrder, id and timePeriods are strings and are stored as given, with no parsing or
         * numeric check.
         */
        private String tagOrder;
        private String updatedBy;
        private int humanFlag;
        private String tagName;
        private int pushType;
        private int audioDecibel;
        private int audioFlag;
        private String createdBy;
        private int pushSensitivity;
        private String id;
        private String timePeriods;
        private int pushInterval;
        private int moveFlag;
        /**
         * Null until set, and shared with the caller in the same way as the outer list.
         */
        private ArrayList<DeviceTagChildBean> deviceTagChildBeans;

        public int getAudioDecibel() {
            return audioDecibel;
        }

        public int getAudioFlag() {
            return audioFlag;
        }

        public String getCreatedBy() {
            return createdBy;
        }

        public ArrayList<DeviceTagChildBean> getDeviceTagChildBeans() {
            return deviceTagChildBeans;
        }

        public int getHumanFlag() {
            return humanFlag;
        }

        public String getId() {
            return id;
        }

        public int getMoveFlag() {
            return moveFlag;
        }

        public int getPushInterval() {
            return pushInterval;
        }

        public int getPushSensitivity() {
            return pushSensitivity;
        }

        public int getPushType() {
            return pushType;
        }

        public String getTagName() {
            return tagName;
        }

        public String getTagOrder() {
            return tagOrder;
        }

        public String getTimePeriods() {
            return timePeriods;
        }

        public String getUpdatedBy() {
            return updatedBy;
        }

        public void setAudioDecibel(int audioDecibel) {
            this.audioDecibel = audioDecibel;
        }

        public void setAudioFlag(int audioFlag) {
            this.audioFlag = audioFlag;
        }

        public void setCreatedBy(String createdBy) {
            this.createdBy = createdBy;
        }

        public void setDeviceTagChildBeans(ArrayList<DeviceTagChildBean> deviceTagChildBeans) {
            this.deviceTagChildBeans = deviceTagChildBeans;
        }

        public void setHumanFlag(int humanFlag) {
            this.humanFlag = humanFlag;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMoveFlag(int moveFlag) {
            this.moveFlag = moveFlag;
        }

        public void setPushInterval(int pushInterval) {
            this.pushInterval = pushInterval;
        }

        public void setPushSensitivity(int pushSensitivity) {
            this.pushSensitivity = pushSensitivity;
        }

        public void setPushType(int pushType) {
            this.pushType = pushType;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }

        public void setTagOrder(String tagOrder) {
            this.tagOrder = tagOrder;
        }

        public void setTimePeriods(String timePeriods) {
            this.timePeriods = timePeriods;
        }

        public void setUpdatedBy(String updatedBy) {
            this.updatedBy = updatedBy;
        }

        /**
         * Lists every field. The child list prints through ArrayList's toString, which calls each
         * child's toString; DeviceTagChildBean does not override it, so children print as class
         * name and hash.
         */
        @Override
        public String toString() {
            return "DeviceTagBean{" +
                    "tagOrder='" + tagOrder + '\'' +
                    ", updatedBy='" + updatedBy + '\'' +
                    ", humanFlag=" + humanFlag +
                    ", tagName='" + tagName + '\'' +
                    ", pushType=" + pushType +
                    ", audioDecibel=" + audioDecibel +
                    ", audioFlag=" + audioFlag +
                    ", createdBy='" + createdBy + '\'' +
                    ", pushSensitivity=" + pushSensitivity +
                    ", id='" + id + '\'' +
                    ", timePeriods='" + timePeriods + '\'' +
                    ", pushInterval=" + pushInterval +
                    ", moveFlag=" + moveFlag +
                    ", deviceTagChildBeans=" + deviceTagChildBeans +
                    '}';
        }

        /**
         * A non-static inner class, so each instance needs an enclosing DeviceTagBean, for example
         * bean.new DeviceTagChildBean(). Serializing a child also serializes that enclosing bean.
         */
        public class DeviceTagChildBean implements Serializable {

            /**
             * The same four fields as CameraUsesSubTag, held privately and set only through the
             * setters below.
             */
            private String id;
            private String tagId;
            private String subTagOrder;
            private String subTagName;

            public String getId() {
                return id;
            }

            public String getSubTagName() {
                return subTagName;
            }

            public String getSubTagOrder() {
                return subTagOrder;
            }

            public String getTagId() {
                return tagId;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setSubTagName(String subTagName) {
                this.subTagName = subTagName;
            }

            public void setSubTagOrder(String subTagOrder) {
                this.subTagOrder = subTagOrder;
            }

            public void setTagId(String tagId) {
                this.tagId = tagId;
            }
        }
    }
}
