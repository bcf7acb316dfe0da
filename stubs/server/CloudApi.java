// Stands for the cloud part of the camera app's API server (cloud plans and the cameras bound to
// them), which can't be had: kept in memory for the run, beside ApiServer.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.ApiServer.Account;
import server.ApiServer.Json;

/**
 * The cloud plans of the accounts and the cameras in them. Nothing can be bought here (billing
 * answers unpaid): a plan exists only where a test's own call set one.
 */
public class CloudApi {

    /** A cloud plan of an account: its order, its time and the cameras bound to it. */
    static final class Plan {
        final String orderCode;
        final long startTime;
        final long endTime;
        final int deviceMaxCnt;
        /** The days each clip is kept (the plan's subtype). */
        final int keepDays;
        final List<Object> uids = new ArrayList<>();

        Plan(String orderCode, long startTime, long endTime, int deviceMaxCnt, int keepDays) {
            this.orderCode = orderCode;
            this.startTime = startTime;
            this.endTime = endTime;
            this.deviceMaxCnt = deviceMaxCnt;
            this.keepDays = keepDays;
        }

        boolean inService() {
            long now = System.currentTimeMillis();
            return startTime <= now && now < endTime;
        }
    }

    private final ApiServer server;
    /** Each account's plans (by account name), oldest first. */
    final Map<String, List<Plan>> plans = new java.util.HashMap<>();
    private int nextOrder = 1;

    CloudApi(ApiServer server) {
        this.server = server;
    }

    /**
     * A test's own call only (billing answers unpaid): the account has a 7-day plan from start to
     * end (milliseconds) with the camera bound to it; an end in the past is an expired plan.
     */
    public void setCameraPlan(String account, String uid, long start, long end) {
        synchronized (server) {
            Plan plan = new Plan("C" + (nextOrder++) + "-" + account.hashCode(), start, end, 1, 7);
            plan.uids.add(uid);
            plans.computeIfAbsent(account, k -> new ArrayList<>()).add(plan);
        }
    }

    /** The plan the camera is bound to (the latest), or null. */
    Plan planOf(Account a, Object uid) {
        Plan found = null;
        for (Plan plan : plans.getOrDefault(a.account, new ArrayList<>())) {
            if (plan.uids.contains(uid)) {
                found = plan;
            }
        }
        return found;
    }

    /** The camera's cloud state as the app's DeviceCloudInfo reads it. */
    Json deviceCloudStatus(Account a, Object uid) {
        Plan plan = planOf(a, uid);
        if (plan == null) {
            return ApiServer.noCloudPlan(uid);
        }
        return new Json().put("uid", uid).put("inService", plan.inService()).put("bind", true)
                .put("hasVideo", plan.inService()).put("openCloud", plan.inService()).put("openDetection", true)
                .put("startTime", plan.startTime).put("endTime", plan.endTime)
                .put("orderCode", plan.orderCode).put("businessOrderCode", plan.orderCode)
                .put("subtype", plan.keepDays).put("businessType", 1).put("maxVideoActiveDays", plan.keepDays)
                .put("sumVideoDuration", 0).put("todayVideoDuration", 0);
    }

    /** The account's plans as the app's ServiceInfo reads them. */
    List<Object> services(Account a) {
        List<Object> list = new ArrayList<>();
        for (Plan plan : plans.getOrDefault(a.account, new ArrayList<>())) {
            list.add(new Json().put("orderCode", plan.orderCode).put("businessOrderCode", plan.orderCode)
                    .put("inService", plan.inService()).put("subtype", plan.keepDays)
                    .put("uidList", new ArrayList<>(plan.uids)).put("deviceMaxCnt", plan.deviceMaxCnt)
                    .put("startTime", plan.startTime).put("endTime", plan.endTime)
                    .put("canceledOrExpired", !plan.inService()));
        }
        return list;
    }

    /** The part's own calls, or null for another path. */
    Json answer(String method, String path, Map<String, String> p) {
        return null;
    }
}
