/*
 * Holds one float level; the constructor always replaces the 80f initializer.
 */
package com.dorvania.yicamera.event;

public class FloatValueHolder {


    private float level=80f;
    public FloatValueHolder(float level){
        this.level=level;
    }

    public float getLevel() {
        return level;
    }
}
