/*
 * A success flag with an optional message; the no-argument form gives false and null.
 */
package com.dorvania.yicamera.bean;

/**
 * 基础返回model
 */
public class StatusResult {

    private boolean flag = false;
    private String message = null;

    public StatusResult() {

    }

    /**
     * Sets only the flag; the message stays null until setMessage.
     */
    public StatusResult(boolean flag) {
        this.flag = flag;
    }

    public StatusResult(boolean flag, String message) {
        this.flag = flag;
        this.message = message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }

    public String getMessage() {
        return message;
    }

}
