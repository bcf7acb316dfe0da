/*
 * SIM card plan state for one device, used to decide on expiry reminders and supported features.
 * The int flags mean true only when they equal 1. showTip works out how many days remain until
 * endTime and limits how often it returns true by keeping per-day counters in preferences, stored
 * under a key made from the uid.
 */
package com.dorvania.yicamera.bean;

import java.io.Serializable;

import org.json.JSONObject;

import com.syvolin.base.util.DateUtil2;
import com.syvolin.base.util.PreferenceHelper;

public class SimInfo implements Serializable {
    public static final int TYPE_ZY = 2;
    public static final int TYPE_TAD = 3;

    /**
     * endTime is in Unix seconds, since it is compared with currentTimeMillis divided by 1000; a
     * value of 0 or less makes isExpire and isWillExpire both false.
     */
    public long endTime;
    public String payUrl = "";
    public String qrcode = "";
    public String popupTitle = "";
    public String popupContent = "";
    public int popupType = 2;
    public boolean liveFlag = false;
    public long flowSize;
    public long usedFlowSize;
    public long mealCycle;
    public int cycleForDays;

    public int supportFlow;
    public int supportAlarm;
    public int alarmValid;
    public int buyNum;

    public int paymentPage;

    public String uid;
    public int supportCloud;
    public int isSystemCard;
    public String mealName;
    public int originalCard;
    public int iccidSource;
    public String iccid;

    public boolean usePaymentPage() {
        return paymentPage == 1;
    }

    /**
     * 是否支持报警功能
     */
    public boolean supportAlarm() {
        return supportAlarm == 1;
    }

    public boolean alarmValid() {
        return alarmValid == 1;
    }

    /**
     * 是否提示sim卡到期
     */
    public boolean showTip() {
        try {
            if (isWillExpire()) {
                // remain is the time left in fractional days. For example, 216000 seconds left
                // gives 216000 / 86400 = 2.5, which falls in the first band and always returns
                // true with no counting.
                float remain = (endTime - System.currentTimeMillis() / 1000) * 1.0F / (24 * 60 * 60);
                if (remain > 0 && remain <= 3) {//3天内允许弹窗
                    return true;
                } else if (remain > 3 && remain <= 15) {
                    // The stored JSON defaults to "{}" when nothing is saved under this uid's key.
                    String json = PreferenceHelper.getInstance().getString("4g_" + uid + "_expire_tip", "{}");
                    JSONObject jsonObject = new JSONObject(json);
                    long expire_time = jsonObject.optInt("expireTime", 0);
                    // When the saved expireTime differs from the current endTime, the stored JSON
                    // is replaced by one holding only the new endTime, which drops all earlier
                    // counters.
                    if(endTime != expire_time) {
                        jsonObject = new JSONObject();
                        jsonObject.put("expireTime", endTime);
                        PreferenceHelper.getInstance().putString("4g_" + uid + "_expire_tip", jsonObject.toString());
                    }

                    // Each counter key joins endTime, the current date from DateUtil2 and the
                    // band, so counts start again each day and for each new endTime.
                    String date = DateUtil2.getCurrentDate();
                    if (remain > 3 && remain <= 7) {
                        int totalTime = jsonObject.optInt("expire_time_" + endTime + "_" + date + "_7_3", 0);
                        // From 3 to 7 days left, at most three calls per day return true; each
                        // true result increments the counter and saves it.
                        if (totalTime < 3) {//3到7天 最多只能提示3次
                            jsonObject.put("expire_time_" + endTime + "_" + date + "_7_3" , totalTime + 1);
                            PreferenceHelper.getInstance().putString("4g_" + uid + "_expire_tip", jsonObject.toString());
                            return true;
                        }
                    } else if (remain > 7 && remain <= 15) {
                        int totalTime = jsonObject.optInt("expire_time_" + endTime + "_" + date + "_15_7", 0);
                        // From 7 to 15 days left, only the first call of the day returns true.
                        if (totalTime == 0) {//7到15天 只能提示一次
                            jsonObject.put("expire_time_" + endTime + "_" + date + "_15_7", 1);
                            PreferenceHelper.getInstance().putString("4g_" + uid + "_expire_tip", jsonObject.toString());
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as stored text that is not valid JSON, ends in false.
            e.printStackTrace();
        }
        return false;
    }

    public boolean isExpire() {
        return endTime > 0 && (System.currentTimeMillis() / 1000) > endTime;
    }

    private boolean isWillExpire() {
        // The day count uses integer division, so only fewer than 15 whole days qualifies. For
        // example, 15.5 days left gives 15 and so false, while 14.9 days gives 14 and so true.
        return endTime > 0 && (System.currentTimeMillis() / 1000) < endTime && ((endTime - System.currentTimeMillis() / 1000) / (24 * 60 * 60) < 15);
    }

    public boolean supportFlow() {
        return supportFlow == 1;
    }

    public boolean supportCloud() {
        return supportCloud == 1;
    }
}
