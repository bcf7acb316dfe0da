// Stands for the cloud part of the camera app's API server that the MVP cloud screens
// (`activity/order`, `CloudServiceFragment`, the China subscription page) reach, which can't be
// had: kept in memory for the run, over CloudApi's orders and plans.
package server;

import java.util.HashMap;
import java.util.Map;

/**
 * The MVP cloud screens' part of the server; their orders and plans are CloudApi's.
 */
public class Cloud3Api {

    private final ApiServer server;

    Cloud3Api(ApiServer server) {
        this.server = server;
    }

    /**
     * A test's own call only (billing answers unpaid): an order of the account for the camera,
     * paid through the store's acknowledged purchase, so its plan has the camera; returns its code.
     */
    public String addPaidOrder(String account, String uid) {
        synchronized (server) {
            String orderCode = server.cloudApi.addOrder(account, uid);
            Map<String, String> purchase = new HashMap<>();
            purchase.put("userid", account);
            purchase.put("orderCode", orderCode);
            purchase.put("productId", CloudApi.PRODUCTS.get(0).googlePlayId);
            purchase.put("userPurchaseToken", "test-purchase-" + orderCode);
            server.cloudApi.acknowledge(purchase);
            return orderCode;
        }
    }
}
