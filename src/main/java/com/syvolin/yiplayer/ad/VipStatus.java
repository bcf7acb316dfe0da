/*
 * Fetches VIP info through userManager.getVipInfo and keeps four JSON fields in static ints, so
 * every caller reads the same values. Before any fetch, day=0, user=0, type=1 and userType=0,
 * which makes isVipRestricted true through !isUser and isVipExpired false. Only onNext writes the
 * values, so a failed fetch leaves them unchanged.
 */
package com.syvolin.yiplayer.ad;

import com.syvolin.base.bean.BaseObserver;
import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.yiplayer.PlayerModuleManager;

import org.json.JSONObject;

import javax.inject.Inject;

public class VipStatus {
    private static VipStatus instance;
    @Inject
    IDeviceDataSource userManager;
    private static int day;
    private static int user;
    /**
     * Starts at 1, so isNormalType holds until a fetch says otherwise.
     */
    private static int type = 1;
    private static int userType;

    public VipStatus() {
        PlayerModuleManager.playerComponent.inject(this);
    }

    public static VipStatus getInstance() {
        if(VipStatus.instance == null) {
            synchronized(VipStatus.class) {
                if(VipStatus.instance == null) {
                    VipStatus.instance = new VipStatus();
                }
            }
        }

        return VipStatus.instance;
    }

    public static int getUserType() {
        return VipStatus.userType;
    }

    public int getDay() {
        return VipStatus.day;
    }

    public boolean isNormalType() {
        return VipStatus.type == 1;
    }

    public boolean isUser() {
        return VipStatus.user == 1;
    }

    public boolean isNotUserType() {
        return VipStatus.userType == 0;
    }

    /**
     * Examples: day=5, userType=0 gives true; day=0, user=1, userType=0, type=2 gives true; day=0,
     * user=1, type=1 gives false; user=0 always gives true.
     */
    public boolean isVipRestricted() {
        return this.getDay() > 0 && this.isNotUserType()
                || this.getDay() <= 0 && this.isUser() && this.isNotUserType() && !this.isNormalType()
                || !this.isUser();
    }

    /**
     * True only for a user with no days left whose type is not 1.
     */
    public boolean isVipExpired() {
        return this.getDay() <= 0 && this.isUser() && !this.isNormalType();
    }

    public void fetchVipInfo() {
        this.userManager.getVipInfo(new BaseObserver() {
            public void handleJson(JSONObject json) {
                VipStatus.day = json.optInt("day");
                // The optInt defaults match the starting values, so a field missing from the JSON
                // resets to its default, not its previous value.
                VipStatus.type = json.optInt("type", 1);
                VipStatus.user = json.optInt("user", 0);
                VipStatus.userType = json.optInt("userType", 0);
            }

            @Override
            public void onNext(Object value) {
                this.handleJson(((JSONObject)value));
            }
        });
    }
}
