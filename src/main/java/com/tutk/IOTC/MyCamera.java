/*
 * Adds no behaviour and only passes its four arguments to CameraV2.
 */
package com.tutk.IOTC;

public class MyCamera extends CameraV2 {
    public MyCamera(String mUID, String mAcc, String mPwd, boolean isEncrypted) {
        super(mUID, mAcc, mPwd, isEncrypted);
    }
}
