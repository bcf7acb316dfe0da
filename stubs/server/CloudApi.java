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

    /** A charge card: its serial number, password, the days of plan it grants and its state. */
    static final class Card {
        final String sn;
        final String pw;
        final int days;
        final boolean expired;
        boolean used;

        Card(String sn, String pw, int days, boolean expired) {
            this.sn = sn;
            this.pw = pw;
            this.days = days;
            this.expired = expired;
        }
    }

    static final int CARD_UNKNOWN = 60044;
    static final int CARD_EXPIRED = 60009;

    private final ApiServer server;
    /** The charge cards sold, by serial number. */
    final Map<String, Card> cards = new java.util.HashMap<>();
    /** The card passwords the app asked about. */
    final List<String> cardsAsked = new ArrayList<>();
    /** When each camera's free offer (4G data, alert push) was taken, by offer and uid. */
    final Map<String, Long> offersTaken = new java.util.HashMap<>();
    /** The days a free offer lasts. */
    static final long OFFER_DAYS = 30;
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

    /** A test's own call: a charge card is sold with that serial number and password. */
    public void addChargeCard(String sn, String pw, int days, boolean expired) {
        synchronized (server) {
            cards.put(sn, new Card(sn, pw, days, expired));
        }
    }

    /** Whether the camera's free offer ("freeFlow", "freeAlarmPush") was taken. */
    public boolean offerTaken(String offer, String uid) {
        synchronized (server) {
            return offersTaken.containsKey(offer + ":" + uid);
        }
    }

    /** Whether the app asked for the card of that password. */
    public boolean cardAsked(String pw) {
        synchronized (server) {
            return cardsAsked.contains(pw);
        }
    }

    Card cardByPw(String pw) {
        cardsAsked.add(pw);
        for (Card card : cards.values()) {
            if (card.pw.equals(pw)) {
                return card;
            }
        }
        return null;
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
        switch (path) {
            case "/orderpay/v8/charge/card/sn":
            case "/orderpay/v8/chargecard":
            case "/orderpay/v8/freeFlow":
            case "/orderpay/v8/freeFlow/status":
            case "/v2/alert/freeAlarmPush":
                break;
            default:
                return null;
        }
        Account a = server.accountsByName.get(p.get("userid"));
        if (a == null) {
            a = server.accountsById.get(p.get("userid"));
        }
        if (a == null) {
            return ApiServer.result(ApiServer.ACCOUNT_NOT_EXIST);
        }
        switch (path) {
            case "/orderpay/v8/charge/card/sn": {
                // The password of the card with that serial number.
                Card card = cards.get(p.get("sn"));
                if (card == null) {
                    return ApiServer.result(CARD_UNKNOWN);
                }
                return card.expired ? ApiServer.result(CARD_EXPIRED) : ApiServer.result(ApiServer.OK).put("data", card.pw);
            }
            case "/orderpay/v8/chargecard": {
                // The card of that password, as the app's ChargeCardInfo reads it.
                Card card = cardByPw(String.valueOf(p.get("cardPw")));
                if (card == null) {
                    return ApiServer.result(CARD_UNKNOWN);
                }
                return ApiServer.result(ApiServer.OK).put("data", new Json().put("pw", card.pw).put("skuId", 1)
                        .put("serviceCycle", 0).put("serviceDay", card.days).put("serviceLoop", 7).put("serviceMax", 1)
                        .put("status", card.expired ? 1 : 0).put("used", card.used ? 1 : 0));
            }
            case "/orderpay/v8/freeFlow":
                // GET: the end of the camera's free data, none before it is taken; PUT takes it.
                if ("PUT".equals(method)) {
                    return takeOffer(a, "freeFlow", p.get("uid"));
                }
                return ApiServer.ownsDevice(a, p.get("uid"))
                        ? ApiServer.result(ApiServer.OK).put("data", new Json().put("endTime", offersTaken.containsKey("freeFlow:" + p.get("uid"))
                                ? offersTaken.get("freeFlow:" + p.get("uid")) + OFFER_DAYS * 24 * 3600 * 1000 : 0L))
                        : ApiServer.result(ApiServer.BAD_PARAMS);
            case "/orderpay/v8/freeFlow/status":
                return ApiServer.ownsDevice(a, p.get("uid"))
                        ? ApiServer.result(ApiServer.OK).put("data", new Json().put("received", offersTaken.containsKey("freeFlow:" + p.get("uid"))))
                        : ApiServer.result(ApiServer.BAD_PARAMS);
            default:
                return takeOffer(a, "freeAlarmPush", p.get("uid"));
        }
    }

    /** Takes the camera's free offer once; the camera must be the account's. */
    private Json takeOffer(Account a, String offer, String uid) {
        if (!ApiServer.ownsDevice(a, uid) || offersTaken.containsKey(offer + ":" + uid)) {
            return ApiServer.result(ApiServer.BAD_PARAMS);
        }
        offersTaken.put(offer + ":" + uid, System.currentTimeMillis());
        return ApiServer.result(ApiServer.OK);
    }
}
