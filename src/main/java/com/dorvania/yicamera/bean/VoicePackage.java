/*
 * A voice package entry, ordered by vaKey, whose display texts prefer the res fields over the va
 * fields.
 */
package com.dorvania.yicamera.bean;

import android.text.TextUtils;

public class VoicePackage implements Comparable<VoicePackage> {
    public int id;
    public Object createdTime;
    public Object updatedTime;
    public int userId;
    public String vaDid;
    public int vaKey;
    public int vaType;
    public String vaName;
    public String vaDescription;
    public String resName;
    public String resDescription;
    public int isUsed = 1;

    /**
     * Returns true only when the field holds 0; with the field's default of 1 it returns false.
     */
    public boolean isUsed(){
        return isUsed == 0;
    }

    @Override
    public int compareTo(VoicePackage o) {
        // A null argument gives 1; otherwise packages order by vaKey ascending, and equal keys
        // compare as 0.
        if(o == null) {
            return 1;
        }
        if(this.vaKey < o.vaKey){
            return -1;
        }else if(this.vaKey > o.vaKey){
            return 1;
        }
        return 0;
    }

    public String getDescription(){
        // An empty or null resDescription falls back to vaDescription, which can be null too;
        // getTitle does the same with resName and vaName.
        if(!TextUtils.isEmpty(resDescription)){
            return resDescription;
        }
        return vaDescription;
    }

    public String getTitle(){
        if(!TextUtils.isEmpty(resName)){
            return resName;
        }
        return vaName;
    }
}
