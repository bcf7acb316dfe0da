package com.syvolin.cloud.newCloud.bean;

import java.io.Serializable;

/**
 * A cloud charge card as the server describes it: its password, the plan it gives (skuId, cycle in
 * months plus days, days of video kept, cameras covered), whether it is valid (status 1 is not)
 * and used (used 1), and the auto-renewing plan it may be turned into.
 */
public class ChargeCardInfo implements Serializable {
    private String pw;
    private int skuId;
    private int serviceCycle;
    private int serviceDay;
    private int serviceLoop;
    private int serviceMax;
    private int status;
    private int used;
    private AutoSkuData autoSkuData;

    public String getPw() {
        return pw;
    }

    public int getSkuId() {
        return skuId;
    }

    public int getServiceCycle() {
        return serviceCycle;
    }

    public int getServiceDay() {
        return serviceDay;
    }

    public int getServiceLoop() {
        return serviceLoop;
    }

    public int getServiceMax() {
        return serviceMax;
    }

    public int getStatus() {
        return status;
    }

    public int getUsed() {
        return used;
    }

    /**
     * Null when the card has no auto-renewing plan.
     */
    public AutoSkuData getAutoSkuData() {
        return autoSkuData;
    }

    /**
     * An auto-renewing plan; price and discount are in cents.
     */
    public static class AutoSkuData implements Serializable {
        private int id;
        private int price;
        private int discount;
        private int serviceCycle;
        private int serviceDay;
        private int serviceLoop;

        public int getId() {
            return id;
        }

        public int getPrice() {
            return price;
        }

        public int getDiscount() {
            return discount;
        }

        public int getServiceCycle() {
            return serviceCycle;
        }

        public int getServiceDay() {
            return serviceDay;
        }

        public int getServiceLoop() {
            return serviceLoop;
        }
    }
}
