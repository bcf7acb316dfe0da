// Stands for the cloud part of the camera app's API server that the plan chooser
// (`CloudServiceChooseActivity`) reaches, which can't be had: kept in memory for the run, over
// CloudApi's products, orders, cards and plans.
package server;

import java.util.Map;

import server.ApiServer.Account;
import server.ApiServer.Json;

/**
 * The plan chooser's part of the server: a service code (charge card password) checked, and an
 * order made, of a product on sale (unpaid: billing answers unpaid) or of a service code, whose
 * plan the camera then has.
 */
public class Cloud4Api {

    /** The service code's password is no card's. */
    static final int PASSWORD_INVALID = 51018;
    /** The camera already has an unpaid order. */
    static final int ORDER_NOT_PAID = 51010;

    private final ApiServer server;
    private int nextOrder = 1;

    Cloud4Api(ApiServer server) {
        this.server = server;
    }

    /** The part's own calls, or null for another path. */
    Json answer(String method, String path, Map<String, String> p) {
        if (!path.equals("/v5/cloudstoragecharge/checkcharge") && !path.equals("/v5/orderpayment/order/generate")) {
            return null;
        }
        Account a = server.accountsByName.get(p.get("userid"));
        if (a == null) {
            a = server.accountsById.get(p.get("userid"));
        }
        if (a == null) {
            return ApiServer.result(ApiServer.ACCOUNT_NOT_EXIST);
        }
        String uid = p.get("uid");
        if (path.endsWith("checkcharge")) {
            // What the card of that password gives, from the end of the camera's plan in service.
            CloudApi.Card card = server.cloudApi.cardByPw(String.valueOf(p.get("password")));
            if (card == null) {
                return ApiServer.result(PASSWORD_INVALID);
            }
            long start = planStart(a, uid);
            long now = System.currentTimeMillis();
            return ApiServer.result(ApiServer.OK).put("data", new Json().put("productType", 7)
                    .put("productDuration", Math.max(1, card.days / 30)).put("productOption", 0)
                    .put("startTime", start).put("endTime", start + card.days * 24L * 3600 * 1000)
                    .put("expireTime", card.expired ? now - 1 : now + 365L * 24 * 3600 * 1000).put("status", card.used ? 1 : 0));
        }
        if (!ApiServer.isEmpty(uid) && !ApiServer.ownsDevice(a, uid)) {
            return ApiServer.result(ApiServer.BAD_PARAMS);
        }
        if ("9".equals(p.get("paymenttype"))) {
            // A service code's order: its card, unused and unexpired, gives the camera its plan.
            CloudApi.Card card = server.cloudApi.cardByPw(String.valueOf(p.get("password")));
            if (card == null || card.used || card.expired) {
                return ApiServer.result(ApiServer.BAD_PARAMS);
            }
            card.used = true;
            String orderCode = "S" + (nextOrder++) + "-" + Math.abs(a.account.hashCode());
            long start = planStart(a, uid);
            CloudApi.Plan plan = new CloudApi.Plan(orderCode, start, start + card.days * 24L * 3600 * 1000, 1, 7);
            if (!ApiServer.isEmpty(uid)) {
                plan.uids.add(uid);
            }
            server.cloudApi.plans.computeIfAbsent(a.account, k -> new java.util.ArrayList<>()).add(plan);
            return ApiServer.result(ApiServer.OK).put("data", new Json().put("orderCode", orderCode));
        }
        // A product's order (productid: its place in the products on sale, from 1), unpaid; none
        // while the camera has an unpaid one.
        int index;
        try {
            index = Integer.parseInt(String.valueOf(p.get("productid"))) - 1;
        } catch (NumberFormatException e) {
            index = -1;
        }
        if (index < 0 || index >= CloudApi.PRODUCTS.size()) {
            return ApiServer.result(ApiServer.BAD_PARAMS);
        }
        for (CloudApi.Order order : server.cloudApi.orders.values()) {
            if (order.account.equals(a.account) && order.uid.equals(uid) && !order.paid && !order.cancelled) {
                return ApiServer.result(ORDER_NOT_PAID);
            }
        }
        CloudApi.Product product = CloudApi.PRODUCTS.get(index);
        CloudApi.Order order = new CloudApi.Order("S" + (nextOrder++) + "-" + Math.abs(a.account.hashCode()), a.account, uid, product);
        server.cloudApi.orders.put(order.orderCode, order);
        return ApiServer.result(ApiServer.OK).put("data", new Json().put("orderCode", order.orderCode)
                .put("totalfee", String.valueOf(product.price / 100.0)));
    }

    /** Where a new plan of the camera starts: the end of its plan in service, else now. */
    private long planStart(Account a, String uid) {
        CloudApi.Plan plan = server.cloudApi.planOf(a, uid);
        return plan != null && plan.inService() ? plan.endTime : System.currentTimeMillis();
    }
}
