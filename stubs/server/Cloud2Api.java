// Stands for the subscription part of the camera app's API server (the deductions of a cloud
// subscription by the payment service), which can't be had: kept in memory for the run, beside
// CloudApi, whose orders and plans are the subscriptions.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.ApiServer.Account;
import server.ApiServer.Json;

/**
 * The deductions of the accounts' subscriptions (their orders and plans, by order code). Nothing is paid here
 * (billing answers unpaid): a deduction exists only where a test's own call set one.
 */
public class Cloud2Api {

    private final ApiServer server;
    /** The deductions of each subscription, by its order code: amount (cents), time, state. */
    final Map<String, List<Object[]>> deductions = new java.util.HashMap<>();

    Cloud2Api(ApiServer server) {
        this.server = server;
    }

    /** A test's own call: the payment service took that amount (cents) at that time, in that state, for the order. */
    public void addDeduction(String orderCode, int cents, long time, String state) {
        synchronized (server) {
            deductions.computeIfAbsent(orderCode, k -> new ArrayList<>()).add(new Object[]{cents, time, state});
        }
    }

    /**
     * A test's own call (billing answers unpaid): the order is paid as the store's acknowledged
     * purchase pays it, and its camera has the plan from now on.
     */
    public void setPaid(String orderCode) {
        long now = System.currentTimeMillis();
        setPaid(orderCode, now, now + server.cloudApi.orders.get(orderCode).product.days * 24L * 3600 * 1000);
    }

    /** A test's own call, as setPaid: the plan's term runs from start to end (ms). */
    public void setPaid(String orderCode, long start, long end) {
        synchronized (server) {
            CloudApi.Order order = server.cloudApi.orders.get(orderCode);
            order.paid = true;
            CloudApi.Plan plan = new CloudApi.Plan(orderCode, start, end, 1, 7);
            plan.uids.add(order.uid);
            server.cloudApi.plans.computeIfAbsent(order.account, k -> new ArrayList<>()).add(plan);
        }
    }

    /** The cameras bound to the plan of that order code. */
    public List<Object> boundCameras(String account, String orderCode) {
        synchronized (server) {
            for (CloudApi.Plan plan : server.cloudApi.plans.getOrDefault(account, new ArrayList<>())) {
                if (plan.orderCode.equals(orderCode)) {
                    return new ArrayList<>(plan.uids);
                }
            }
            return null;
        }
    }

    /** Whether the subscription of that order code is one of the account's orders or plans. */
    private boolean owns(Account a, String orderCode) {
        CloudApi.Order order = server.cloudApi.orders.get(orderCode);
        if (order != null && order.account.equals(a.account)) {
            return true;
        }
        for (CloudApi.Plan plan : server.cloudApi.plans.getOrDefault(a.account, new ArrayList<>())) {
            if (plan.orderCode.equals(orderCode)) {
                return true;
            }
        }
        return false;
    }

    /** The part's own calls, or null for another path. */
    Json answer(String method, String path, Map<String, String> p) {
        if (!"/v5/orderpayment/paypal/transactions".equals(path)) {
            return null;
        }
        Account a = server.accountsByName.get(p.get("userid"));
        if (a == null) {
            a = server.accountsById.get(p.get("userid"));
        }
        if (a == null) {
            return ApiServer.result(ApiServer.ACCOUNT_NOT_EXIST);
        }
        String orderCode = p.get("subscriptionid");
        if (!owns(a, orderCode)) {
            return ApiServer.result(ApiServer.BAD_PARAMS);
        }
        List<Object> list = new ArrayList<>();
        for (Object[] each : deductions.getOrDefault(orderCode, new ArrayList<>())) {
            list.add(new Json().put("amount", ((Integer) each[0]) / 100.0).put("time", each[1]).put("status", each[2]));
        }
        return ApiServer.result(ApiServer.OK).put("data", list);
    }
}
