package com.syvolin.cloud.google_billing.bean;

import java.util.List;

/**
 * The server's product list for a channel: each product with its Google Play product id and
 * whether it renews by itself (a subscription) or is bought once.
 */
public class SkuListInfo {
    private List<ProductsDtosBean> productsDtos;

    public List<ProductsDtosBean> getProductsDtos() {
        return productsDtos;
    }

    public static class ProductsDtosBean {
        private boolean autoFlag;
        private PaymentProductIdsBean paymentProductIds;

        public boolean isAutoFlag() {
            return autoFlag;
        }

        public PaymentProductIdsBean getPaymentProductIds() {
            return paymentProductIds;
        }
    }

    public static class PaymentProductIdsBean {
        private String googlePlayId;
        /** True for a product that renews by itself (a subscription). */
        private boolean type;

        public String getGooglePlayId() {
            return googlePlayId;
        }

        public boolean getType() {
            return type;
        }

        public void setType(boolean type) {
            this.type = type;
        }
    }
}
