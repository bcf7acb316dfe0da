/*
 * Holds one public, mutable text string set by the constructor.
 */
package com.syvolin.cloud.model;

/**
 * 标签
 */

public class Label {

    public String text;

    public Label(String text) {
        this.text = text;
    }
}
