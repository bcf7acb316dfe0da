/*
 * Holds one public String label, set at construction and directly writable.
 */
package com.dorvania.yicamera.event;

public class LabelHolder {


    public String label;
    public LabelHolder(String label){
        this.label=label;
    }
}
