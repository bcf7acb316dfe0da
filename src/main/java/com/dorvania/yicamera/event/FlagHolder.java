/*
 * Holds one public boolean flag that callers read or overwrite directly.
 */
package com.dorvania.yicamera.event;

public class FlagHolder {

    public boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }
}
