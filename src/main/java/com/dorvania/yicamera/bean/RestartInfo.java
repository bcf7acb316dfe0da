/*
 * Serializable restart setting with a type that defaults to 1, plus a repeat cycle string and a
 * restart time string.
 */
package com.dorvania.yicamera.bean;

import java.io.Serializable;

public class RestartInfo implements Serializable {
    public int type = 1;
    public String repeatCycle;
    public String restartTime;
}
