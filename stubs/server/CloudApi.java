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

    /** A product the server sells: its store id, the days of plan it gives and its price (cents). */
    static final class Product {
        final String googlePlayId;
        final int days;
        final int price;

        Product(String googlePlayId, int days, int price) {
            this.googlePlayId = googlePlayId;
            this.days = days;
            this.price = price;
        }
    }

    /**
     * An order of an account: unpaid until the store's purchase of it is acknowledged, or
     * cancelled by the account while unpaid.
     */
    static final class Order {
        final String orderCode;
        final String account;
        final String uid;
        final Product product;
        final long createTime = System.currentTimeMillis();
        boolean paid;
        boolean cancelled;
        String purchaseToken;

        Order(String orderCode, String account, String uid, Product product) {
            this.orderCode = orderCode;
            this.account = account;
            this.uid = uid;
            this.product = product;
        }
    }

    /** A coupon: its code, the days of plan it gives, its valid time, its owner once exchanged. */
    static final class Coupon {
        final String code;
        final int days;
        final long validStart;
        final long validEnd;
        String account;
        boolean used;

        Coupon(String code, int days, long validStart, long validEnd) {
            this.code = code;
            this.days = days;
            this.validStart = validStart;
            this.validEnd = validEnd;
        }

        boolean expired() {
            return validEnd < System.currentTimeMillis();
        }

        Json json() {
            return new Json().put("CouponCode", code).put("couponTime", days).put("createTime", validStart)
                    .put("expiredTime", validEnd).put("isUsed", used).put("isExpired", expired())
                    .put("status", account == null ? (expired() ? 3 : -1) : (used ? 2 : 1));
        }
    }

    /** A coupon code that doesn't go with the account's exchange. */
    static final int COUPON_UNMATCH = 20200;

    /** The products on sale (the operator's catalogue): a month of 7-day cloud video. */
    static final List<Product> PRODUCTS = java.util.Collections.singletonList(new Product("cloud.7day.month", 30, 499));

    static final int CARD_UNKNOWN = 60044;
    static final int CARD_EXPIRED = 60009;
    /** A card that was already used (the app's "invalid card"). */
    static final int CARD_INVALID = 60406;

    private final ApiServer server;
    /** The clips each camera in a plan has uploaded to the cloud, by uid: start and end (ms). */
    final Map<String, List<long[]>> clips = new java.util.HashMap<>();
    /** The orders made, by order code. */
    final Map<String, Order> orders = new java.util.LinkedHashMap<>();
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
    /** The coupons given out, by code. */
    final Map<String, Coupon> coupons = new java.util.LinkedHashMap<>();
    private int nextOrder = 1;
    /** Whether each camera's video backup to the cloud is on, by uid. */
    final Map<String, Boolean> backups = new java.util.HashMap<>();

    CloudApi(ApiServer server) {
        this.server = server;
    }

    /**
     * A test's own call: a coupon of that many days, valid from start to end (ms), held by the
     * account (null: not exchanged yet, as a code handed out), used or not.
     */
    public void addCoupon(String account, String code, int days, long start, long end, boolean used) {
        synchronized (server) {
            Coupon coupon = new Coupon(code, days, start, end);
            coupon.account = account;
            coupon.used = used;
            coupons.put(code, coupon);
        }
    }

    /**
     * A test's own call, or a charge card's activation (billing answers unpaid): the account has a
     * 7-day plan from start to end (milliseconds) with the camera bound to it; an end in the past
     * is an expired plan.
     */
    public void setCameraPlan(String account, String uid, long start, long end) {
        synchronized (server) {
            Plan plan = new Plan("C" + (nextOrder++) + "-" + account.hashCode(), start, end, 1, 7);
            plan.uids.add(uid);
            plans.computeIfAbsent(account, k -> new ArrayList<>()).add(plan);
        }
    }

    /**
     * A test's own call: an order of the account for the camera of the product on sale, unpaid
     * (paid is only set by the store's acknowledged purchase); returns its code.
     */
    public String addOrder(String account, String uid) {
        synchronized (server) {
            Order order = new Order("O" + (nextOrder++) + "-" + Math.abs(account.hashCode()), account, uid, PRODUCTS.get(0));
            orders.put(order.orderCode, order);
            return order.orderCode;
        }
    }

    /** A test's own call: a charge card is sold with that serial number and password. */
    public void addChargeCard(String sn, String pw, int days, boolean expired) {
        synchronized (server) {
            cards.put(sn, new Card(sn, pw, days, expired));
        }
    }

    /** A test's own call: the camera uploaded a clip of that many seconds from start (ms). */
    public void addCloudClip(String uid, long start, int seconds) {
        synchronized (server) {
            clips.computeIfAbsent(uid, k -> new ArrayList<>()).add(new long[]{start, start + seconds * 1000L});
        }
    }

    /** The clips of the camera that overlap from..to (ms); none unless the camera is in a plan. */
    List<long[]> clipsOf(Account a, String uid, long from, long to) {
        List<long[]> found = new ArrayList<>();
        Plan plan = planOf(a, uid);
        if (plan == null) {
            return found;
        }
        for (long[] clip : clips.getOrDefault(uid, new ArrayList<>())) {
            if (clip[1] > from && clip[0] < to && clip[0] >= plan.startTime) {
                found.add(clip);
            }
        }
        found.sort((x, y) -> Long.compare(x[0], y[0]));
        return found;
    }

    /** The camera's clips between the times (s), as the app's QuickViewDay reads them, one a clip. */
    List<Object> videoDates(Account a, String uid, long start, long end) {
        List<Object> days = new ArrayList<>();
        for (long[] clip : clipsOf(a, uid, start * 1000, end * 1000)) {
            long day = clip[0] / 1000 - (clip[0] / 1000) % (24 * 3600);
            days.add(new Json().put("start", clip[0] / 1000).put("end", clip[1] / 1000).put("ts", day)
                    .put("duration", (clip[1] - clip[0]) / 1000).put("cnt", 1));
        }
        return days;
    }

    /**
     * The camera's cloud video of a stretch: a playlist (HLS) of its clips, each a segment named by
     * its start time (UTC, as the app's parser reads it), or a segment's bytes.
     */
    byte[] cloudVideo(String path) {
        synchronized (server) {
            String[] parts = path.split("/");
            if (parts.length != 5 || !parts[4].endsWith(".m3u8")) {
                return parts.length == 5 && parts[4].endsWith(".ts") ? new byte[188] : null;
            }
            Account a = server.accountsById.get(parts[2]);
            String[] range = parts[4].substring(0, parts[4].length() - 5).split("-");
            if (a == null || range.length != 2) {
                return null;
            }
            java.text.SimpleDateFormat name = new java.text.SimpleDateFormat("yyyy'Y'MM'M'dd'D'HH'H'mm'M'ss'S'");
            name.setTimeZone(java.util.TimeZone.getTimeZone("GMT+0"));
            StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:60\n");
            for (long[] clip : clipsOf(a, parts[3], Long.parseLong(range[0]) * 1000, Long.parseLong(range[1]) * 1000)) {
                m3u8.append("#EXT-X-DISCONTINUITY\n#EXTINF:").append((clip[1] - clip[0]) / 1000.0).append(",\n")
                        .append(server.baseUrl()).append("/cloudvideo/").append(parts[2]).append('/').append(parts[3])
                        .append('/').append(name.format(new java.util.Date(clip[0]))).append(".ts\n");
            }
            return m3u8.append("#EXT-X-ENDLIST\n").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** The orders of the account and whether each is paid, by order code. */
    public Map<String, Boolean> orders(String account) {
        synchronized (server) {
            Map<String, Boolean> states = new java.util.LinkedHashMap<>();
            for (Order order : orders.values()) {
                if (order.account.equals(account)) {
                    states.put(order.orderCode, order.paid);
                }
            }
            return states;
        }
    }

    /**
     * The account's orders as the app's CloudOrderInfo reads them: state 1 unpaid, 2 paid, -1
     * cancelled; a paid order's term is its plan's. Those of the camera (uid), or all without one.
     */
    List<Object> orderList(Account a, String uid) {
        List<Object> list = new ArrayList<>();
        for (Order order : orders.values()) {
            if (!order.account.equals(a.account) || (uid != null && !uid.isEmpty() && !uid.equals(order.uid))) {
                continue;
            }
            Plan plan = null;
            for (Plan each : plans.getOrDefault(a.account, new ArrayList<>())) {
                if (each.orderCode.equals(order.orderCode)) {
                    plan = each;
                }
            }
            list.add(new Json().put("orderNo", order.orderCode).put("accountId", a.userId)
                    .put("status", order.paid ? 2 : order.cancelled ? -1 : 1).put("productName", order.product.googlePlayId)
                    .put("price", order.product.price / 100.0).put("addTime", order.createTime).put("createTime", order.createTime)
                    .put("startTime", plan == null ? 0 : plan.startTime).put("endTime", plan == null ? 0 : plan.endTime)
                    .put("deviceIds", order.uid).put("uid", order.uid).put("serviceType", 7).put("servicePeriod", order.product.days)
                    .put("serviceUsed", plan != null && !plan.inService()));
        }
        return list;
    }

    /** The store's product list (what the app reads as SkuListInfo). */
    static Json productList() {
        List<Object> products = new ArrayList<>();
        for (Product product : PRODUCTS) {
            products.add(new Json().put("autoFlag", true)
                    .put("paymentProductIds", new Json().put("googlePlayId", product.googlePlayId).put("type", true)));
        }
        return ApiServer.result(ApiServer.OK).put("data", new Json().put("productsDtos", products));
    }

    /**
     * The store's purchase of an order, acknowledged by the app: the order must be the account's
     * and unpaid, and the purchase of its product; then it is paid, and its camera has the plan.
     */
    Json acknowledge(Map<String, String> p) {
        Account a = server.accountsByName.get(p.get("userid"));
        if (a == null) {
            a = server.accountsById.get(p.get("userid"));
        }
        Order order = orders.get(p.get("orderCode"));
        if (a == null || order == null || !order.account.equals(a.account) || order.paid
                || !order.product.googlePlayId.equals(p.get("productId")) || ApiServer.isEmpty(p.get("userPurchaseToken"))) {
            return ApiServer.result(ApiServer.BAD_PARAMS);
        }
        order.paid = true;
        order.purchaseToken = p.get("userPurchaseToken");
        long now = System.currentTimeMillis();
        Plan plan = new Plan(order.orderCode, now, now + order.product.days * 24L * 3600 * 1000, 1, 7);
        plan.uids.add(order.uid);
        plans.computeIfAbsent(a.account, k -> new ArrayList<>()).add(plan);
        return ApiServer.result(ApiServer.OK).put("data", new Json().put("orderCode", order.orderCode));
    }

    /** Alipay's notice that it was paid for the order: the order is paid, and its camera has the plan. */
    private Json alipayPaid(String orderCode) {
        Order order = orders.get(orderCode);
        if (order == null || order.paid || order.cancelled) {
            return ApiServer.result(ApiServer.BAD_PARAMS);
        }
        order.paid = true;
        long now = System.currentTimeMillis();
        Plan plan = new Plan(order.orderCode, now, now + order.product.days * 24L * 3600 * 1000, 1, 7);
        plan.uids.add(order.uid);
        plans.computeIfAbsent(order.account, k -> new ArrayList<>()).add(plan);
        return ApiServer.result(ApiServer.OK);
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

    /** Whether the card of that password was used. */
    public boolean cardUsed(String pw) {
        synchronized (server) {
            for (Card card : cards.values()) {
                if (card.pw.equals(pw)) {
                    return card.used;
                }
            }
            return false;
        }
    }

    /** The end (ms) of the account's latest plan the camera is bound to, or 0 for none. */
    public long planEnd(String account, String uid) {
        synchronized (server) {
            long end = 0;
            for (Plan plan : plans.getOrDefault(account, new ArrayList<>())) {
                if (plan.uids.contains(uid)) {
                    end = plan.endTime;
                }
            }
            return end;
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

    /**
     * Binds the cameras (devUid, comma-separated; state 1) to the account's plan of that code, in
     * place of those bound before, or takes them off (state 2); no such plan: bad parameters.
     */
    Json bind(Account a, Map<String, String> p) {
        for (Plan plan : plans.getOrDefault(a.account, new ArrayList<>())) {
            if (plan.orderCode.equals(p.get("businessOrderCode"))) {
                List<String> uids = p.get("devUid").isEmpty() ? new ArrayList<>() : java.util.Arrays.asList(p.get("devUid").split(","));
                if ("1".equals(p.get("state"))) {
                    plan.uids.clear();
                    plan.uids.addAll(uids);
                } else {
                    plan.uids.removeAll(uids);
                }
                return ApiServer.result(ApiServer.OK).put("data", "");
            }
        }
        return ApiServer.result(ApiServer.BAD_PARAMS);
    }

    /** A test's own call: the camera's video backup to the cloud is on or off. */
    public void setBackup(String uid, boolean on) {
        synchronized (server) {
            backups.put(uid, on);
        }
    }

    /** Whether the camera's video backup to the cloud is on. */
    public boolean backup(String uid) {
        synchronized (server) {
            return Boolean.TRUE.equals(backups.get(uid));
        }
    }

    /** The part's own calls, or null for another path. */
    Json answer(String method, String path, Map<String, String> p) {
        switch (path) {
            case "/orderpay/v8/charge/card/sn":
            case "/orderpay/v8/chargecard":
            case "/orderpay/v8/chargecard/activate":
            case "/orderpay/v8/freeFlow":
            case "/orderpay/v8/freeFlow/status":
            case "/v2/alert/freeAlarmPush":
            case "/orderpay/v8/order/create":
            case "/cloud/v8/video":
            case "/v5/cloudstoragecharge/coupon":
            case "/v5/cloudstoragecharge/checkcoupon":
            case "/v5/orderpayment/orders":
            case "/v5/orderpayment/order/cancel":
            case "/v5/orderpayment/alipayinfo":
            case "/v5/orderpayment/weixin/prepay":
            case "/v5/cloud/stats":
            case "/v5/orderpayment/products":
            case "/v5/orderpayment/paypal/trialperiod":
            case "/v5/orderpayment/anyorderwithactivesub/uid":
                break;
            case "/v5/orderpayment/alipay/notify":
                return alipayPaid(p.get("out_trade_no"));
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
            case "/orderpay/v8/chargecard/activate": {
                // A usable card of that password grants the account's camera (uid) a new plan of the
                // card's days and is used up; no order code, as nothing is paid.
                Card card = cardByPw(String.valueOf(p.get("chargeCardPwd")));
                if (card == null) {
                    return ApiServer.result(CARD_UNKNOWN);
                }
                if (card.expired) {
                    return ApiServer.result(CARD_EXPIRED);
                }
                if (card.used) {
                    return ApiServer.result(CARD_INVALID);
                }
                if (!ApiServer.ownsDevice(a, p.get("uid"))) {
                    return ApiServer.result(ApiServer.BAD_PARAMS);
                }
                card.used = true;
                long now = System.currentTimeMillis();
                setCameraPlan(a.account, p.get("uid"), now, now + card.days * 24L * 3600 * 1000);
                return ApiServer.result(ApiServer.OK).put("data", new Json().put("orderCode", "").put("planId", ""));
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
            case "/orderpay/v8/order/create": {
                // An unpaid order of the product of that store id (skuid) for the account's camera.
                Product product = null;
                for (Product each : PRODUCTS) {
                    if (each.googlePlayId.equals(p.get("skuid"))) {
                        product = each;
                    }
                }
                if (product == null || !ApiServer.ownsDevice(a, p.get("uid"))) {
                    return ApiServer.result(ApiServer.BAD_PARAMS);
                }
                Order order = new Order("O" + (nextOrder++) + "-" + Math.abs(a.account.hashCode()), a.account, p.get("uid"), product);
                orders.put(order.orderCode, order);
                return ApiServer.result(ApiServer.OK).put("data", new Json().put("orderCode", order.orderCode)
                        .put("productID", product.googlePlayId).put("price", product.price));
            }
            case "/cloud/v8/video":
                // The playlist of the camera's clips between the times (s); only a camera in a plan.
                if (!ApiServer.ownsDevice(a, p.get("uid")) || planOf(a, p.get("uid")) == null) {
                    return ApiServer.result(ApiServer.BAD_PARAMS);
                }
                return ApiServer.result(ApiServer.OK).put("data", new Json().put("url", server.baseUrl() + "/cloudvideo/" + a.userId
                        + "/" + p.get("uid") + "/" + p.get("start_time") + "-" + p.get("end_time") + ".m3u8"));
            case "/v5/cloudstoragecharge/coupon": {
                if ("PUT".equals(method)) {
                    // The exchange of a code handed out, still valid, by this account.
                    Coupon coupon = coupons.get(p.get("password"));
                    if (coupon == null || coupon.account != null || coupon.expired()) {
                        return ApiServer.result(COUPON_UNMATCH);
                    }
                    coupon.account = a.account;
                    return ApiServer.result(ApiServer.OK);
                }
                List<Json> list = new ArrayList<>();
                for (Coupon coupon : coupons.values()) {
                    if (a.account.equals(coupon.account)) {
                        list.add(coupon.json());
                    }
                }
                return ApiServer.result(ApiServer.OK).put("data", list);
            }
            case "/v5/cloudstoragecharge/checkcoupon": {
                Coupon coupon = coupons.get(p.get("password"));
                return coupon == null ? ApiServer.result(ApiServer.BAD_PARAMS)
                        : ApiServer.result(ApiServer.OK).put("data", coupon.json());
            }
            case "/v5/orderpayment/orders":
                return ApiServer.result(ApiServer.OK).put("data", orderList(a, p.get("uid")));
            case "/v5/orderpayment/order/cancel": {
                // Only an unpaid order of the account is cancelled.
                Order order = orders.get(p.get("ordercode"));
                if (order == null || !order.account.equals(a.account) || order.paid || order.cancelled) {
                    return ApiServer.result(ApiServer.BAD_PARAMS);
                }
                order.cancelled = true;
                return ApiServer.result(ApiServer.OK);
            }
            case "/v5/orderpayment/alipayinfo":
            case "/v5/orderpayment/weixin/prepay": {
                // What the payment service is handed for an unpaid order of the account.
                Order order = orders.get(p.get("ordercode"));
                if (order == null || !order.account.equals(a.account) || order.paid || order.cancelled) {
                    return ApiServer.result(ApiServer.BAD_PARAMS);
                }
                String total = String.valueOf(order.product.price / 100.0);
                return path.endsWith("alipayinfo")
                        ? ApiServer.result(ApiServer.OK).put("data", "out_trade_no=" + order.orderCode + "&total_amount=" + total
                                + "&notify_url=" + server.baseUrl() + "/v5/orderpayment/alipay/notify")
                        : ApiServer.result(ApiServer.OK).put("data", new Json().put("prepayid", order.orderCode).put("package", "Sign=WXPay"));
            }
            case "/v5/orderpayment/products": {
                // The products on sale as the purchase screens read them (CloudStorageInfo).
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < PRODUCTS.size(); i++) {
                    Product product = PRODUCTS.get(i);
                    list.add(new Json().put("productId", i + 1).put("productSubtype", 7).put("serviceTime", Math.max(1, product.days / 30))
                            .put("productPrice", product.price / 100.0).put("isSupportAllDay", false));
                }
                return ApiServer.result(ApiServer.OK).put("data", list);
            }
            case "/v5/orderpayment/paypal/trialperiod": {
                // The free month is for an account that has paid no order yet.
                boolean paid = false;
                for (Order order : orders.values()) {
                    paid |= order.paid && order.account.equals(a.account);
                }
                return ApiServer.result(ApiServer.OK).put("data", new Json().put("trial", !paid));
            }
            case "/v5/orderpayment/anyorderwithactivesub/uid":
                // The camera's uid when a plan in service already holds it, else nothing.
                return ApiServer.result(ApiServer.OK).put("data", planOf(a, p.get("uid")) != null && planOf(a, p.get("uid")).inService() ? p.get("uid") : "");
            case "/v5/cloud/stats":
                // The camera's video backup to the cloud: PUT turns it on (1) or off (0).
                if (!ApiServer.ownsDevice(a, p.get("uid"))) {
                    return ApiServer.result(ApiServer.BAD_PARAMS);
                }
                if ("PUT".equals(method)) {
                    backups.put(p.get("uid"), "1".equals(p.get("backup")));
                }
                return ApiServer.result(ApiServer.OK).put("data", new Json().put("backupService",
                        new Json().put("state", Boolean.TRUE.equals(backups.get(p.get("uid"))) ? 1 : 0)));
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
