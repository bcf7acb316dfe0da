/*
 * Outcome of an operation: code defaults to 0 and text to an empty string.
 */
package com.dorvania.yicamera.bean;

/**
 * 操作结果
 */
public class ResultInfo {
    public int code = 0;
    public String text = "";
}
