/*
 * Serializable record of one sub-tag: its id, a tag id, its order and its name.
 */
package com.dorvania.yicamera.bean;

import java.io.Serializable;

public class CameraUsesSubTag implements Serializable {
    public String id;
    public String tagId;
    public String subTagOrder;
    public String subTagName;

}
