/*
 * Stand-in for the shop's backend (test support, not the real server): the in-memory data store.
 * Entities are plain classes with public fields so that tests can read them; the seed file
 * (stubs/server/seed.json) has the same shape as this class and is read with Gson.
 * Every request handler runs while holding the lock of this object; a test reading while the
 * server may be answering should synchronize on it too.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {

    // ---------------------------------------------------------------- entities

    /** A shop ("store" in the app); storeId is its id. */
    public static class Shop {
        public int id;
        public String name = "", address = "", phone = "", business = "", marketingImg = "", payWay = "";
        public String discount = "", priceDiscount = "", productDiscount = "", setIsWithdrawals = "0";
        public int isFree, isTakeOut, receivWay, warnTime = 1;
        /** The plain admin password checked by y_003_17 and y_004_1 and changed by y_001_6. */
        public String adminPwd = "";
        /** The float the last closed shift left; offered by x_001_1 when no shift is open. */
        public BigDecimal lastStandbyMoney = BigDecimal.ZERO;
        public int seqDay, seqCounter;
    }

    public static class Employee {
        public int id, storeId;
        public String userName = "", realName = "", roleCode = "";
        /** The exact passWord string the app sends at login (MainActivity.passwordMd5). */
        public String loginHash = "";
        public boolean canRevoke, canGive;
    }

    public static class Session {
        public String uuid;
        public int employeeId, storeId;
        public String deviceNo = "", versionsNo = "", createdAt = "";
        /** The shift this session works on (0 = none yet). */
        public int shiftId;
        /** Set when another session handed the shift over: requests then get resErrorCode 1005. */
        public boolean handedOver;
    }

    public static class Shift {
        public int id, storeId, employeeId;
        public String employeeName = "", startWorkTime = "", endWorkTime = "";
        public BigDecimal workBeforMoney = BigDecimal.ZERO;
        public String workStandbyMoney = "", paidMoney = "";
        public String appMAC = "", appIMEI = "";
        public boolean closed;
        /** The figures frozen at hand-over (same keys as y_003_4's reply). */
        public Map<String, Object> totals;
    }

    public static class Grade {
        public int id, storeId;
        public String name = "";
    }

    public static class Member {
        public int id, storeId, gradeId, integral, createdBy;
        public String carNum = "", realName = "", phone = "", payPwd = "", createdAt = "";
        public BigDecimal balance = BigDecimal.ZERO;
    }

    /** A card movement: kind PURCHASE (price > 0), REFUND (price < 0, listed with purchases) or RECHARGE. */
    public static class MemberRecord {
        public int id, storeId, memberId, employeeId, points;
        public String kind = "", orderNumber = "", createTime = "", employeeName = "";
        public BigDecimal beforePrice = BigDecimal.ZERO, price = BigDecimal.ZERO, afterPrice = BigDecimal.ZERO;
    }

    public static class ProductType {
        public int id, storeId;
        public String typeName = "";
        /** WATERBAR (counted as ProductPay) or CONVENIENCE (counted as KxProduct). */
        public String category = "WATERBAR";
    }

    public static class Product {
        public int id, storeId, typeId;
        public String code = "", name = "", picture = "";
        public BigDecimal price = BigDecimal.ZERO, cost = BigDecimal.ZERO;
        /** Option lists exactly as x_002_3 sends them (null = none). */
        public JsonArray group1, group2, standard, taste, moreMaterial, productSet, activityInfo;
    }

    public static class OrderItem {
        public String productId = "", productName = "", productCode = "", productTypeName = "";
        public String productPicture = "", groupmemo = "", tastememo = "", cardNumber = "";
        public int productNumber;
        /** Unit price charged (after a per-item discount; 0 for a gift line). */
        public BigDecimal productPrice = BigDecimal.ZERO;
        /** Add-ons (materials) of one unit. */
        public BigDecimal materialmoney = BigDecimal.ZERO;
        /** 0 plain, 1 gift (赠), 2 discounted (折), 3 half price (半). */
        public int discountType;
        public String productDiscount = "";
        public List<Map<String, Object>> materials = new ArrayList<>();

        public BigDecimal amount() {
            return productPrice.add(materialmoney).multiply(BigDecimal.valueOf(productNumber)).setScale(2, RoundingMode.HALF_UP);
        }
    }

    public static class Order {
        public String orderNo = "", seqNum = "", seatNum = "", remark = "";
        /** "1" goods, "2" member top-up, "3" net fee. */
        public String orderType = "1";
        /** "1" for a take-out order, "0" for an order made at the till. */
        public String isAgentOrder = "0";
        public String payType = "";
        public int storeId, employeeId;
        /** The shift whose figures count this order (the shift it was paid or accepted in); 0 = none. */
        public int shiftId;
        /** 1 placed, 2 completed, 3 revoked. */
        public int orderStatus = 1;
        /** 1 unpaid, 2 paid, 3 refunded. */
        public int orderPaymentStatus = 1;
        /** 1 not shipped, 2 shipped, 3 in store, 4 accepted. */
        public int orderShippingStatus = 3;
        public int distributionMode;
        public String orderConfirmTime = "", paidTime = "", revokeTime = "", memberNumber = "";
        public String receiverName = "", receiverMobile = "", receiverAddress = "", receiverLocation = "";
        public BigDecimal goodsTotal = BigDecimal.ZERO, orderPricePayable = BigDecimal.ZERO;
        public BigDecimal distributionFee = BigDecimal.ZERO, lunchBoxFee = BigDecimal.ZERO, orderOddChange = BigDecimal.ZERO;
        public int couponPacket, couponPrice;
        public List<OrderItem> items = new ArrayList<>();
        /** Scan payment waiting to settle (y_004_4 with an auth code starting "99"). */
        public String pendingPayType = "";
        public long pendingUntil;
    }

    /** A platform (饿了么) order. status: unprocessed, pending, valid, invalid, settled, refunding. */
    public static class ExternalOrder {
        public String orderNo = "", status = "unprocessed", consignee = "", address = "", deliveryPoiAddress = "";
        public String activeAt = "", deliverTime = "", description = "", daySn = "", phone = "", seatNum = "";
        public String receiverName = "", receiverMobile = "", receiverAddress = "", receiverLocation = "";
        public int storeId;
        public BigDecimal deliverFee = BigDecimal.ZERO, totalPrice = BigDecimal.ZERO, income = BigDecimal.ZERO;
        public BigDecimal packageFee = BigDecimal.ZERO, hongbao = BigDecimal.ZERO;
        public List<OrderItem> items = new ArrayList<>();
    }

    public static class Message {
        public int id, storeId;
        /** "1".."8" as the app reads them (3 接单, 4 收款, 5 饿了么接单, 6 呼叫服务员, 7 催单, 1/8 发货). */
        public String type = "", title = "", content = "", contentType = "", orderNumber = "", receiveTime = "";
        public String isRead = "0";
        public boolean handled, deleted;
    }

    public static class Notice {
        public int id, storeId;
        public String title = "", type = "", startTime = "", content = "";
    }

    public static class AppVersion {
        public String version = "9.9", description = "";
        /** The bytes served at /download/toners.apk. */
        public int apkSize = 4096;
    }

    // ---------------------------------------------------------------- data

    public List<Shop> shops = new ArrayList<>();
    public List<Employee> employees = new ArrayList<>();
    public List<Session> sessions = new ArrayList<>();
    public List<Shift> shifts = new ArrayList<>();
    public List<Grade> grades = new ArrayList<>();
    public List<Member> members = new ArrayList<>();
    public List<MemberRecord> memberRecords = new ArrayList<>();
    public List<ProductType> productTypes = new ArrayList<>();
    public List<Product> products = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<ExternalOrder> externalOrders = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public List<Notice> notices = new ArrayList<>();
    /** Verification codes y_001_11 handed out, by phone. */
    public Map<String, String> smsCodes = new HashMap<>();
    public AppVersion appVersion = new AppVersion();
    public int nextId = 1000;
    public int orderCounter = 1;

    public static Store load(Path seed) throws IOException {
        try (Reader r = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            Store s = new Gson().fromJson(r, Store.class);
            if (s.smsCodes == null) s.smsCodes = new HashMap<>();
            if (s.sessions == null) s.sessions = new ArrayList<>();
            for (Order o : s.orders) {
                if (o.items == null) o.items = new ArrayList<>();
                for (OrderItem it : o.items) s.fillFromCatalogue(it);
            }
            return s;
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Fills a seeded line's code, picture and type name from the catalogue where they are empty. */
    void fillFromCatalogue(OrderItem it) {
        Product p;
        try {
            p = product(Integer.parseInt(it.productId));
        } catch (NumberFormatException e) {
            return;
        }
        if (p == null) return;
        if (it.productCode.isEmpty()) it.productCode = p.code;
        if (it.productPicture.isEmpty()) it.productPicture = p.picture;
        ProductType t = productType(p.typeId);
        if (it.productTypeName.isEmpty() && t != null) it.productTypeName = t.typeName;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static String money(BigDecimal v) {
        return (v == null ? BigDecimal.ZERO : v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public synchronized int newId() {
        return ++nextId;
    }

    public Shop shop(int id) {
        for (Shop s : shops) if (s.id == id) return s;
        return shops.isEmpty() ? null : shops.get(0);
    }

    public Employee employee(int id) {
        for (Employee e : employees) if (e.id == id) return e;
        return null;
    }

    public Employee employeeByName(int storeId, String userName) {
        for (Employee e : employees)
            if (e.userName.equals(userName) && (storeId == 0 || e.storeId == storeId)) return e;
        return null;
    }

    public Session session(String uuid) {
        if (uuid == null) return null;
        for (Session s : sessions) if (s.uuid.equals(uuid)) return s;
        return null;
    }

    public Shift shift(int id) {
        for (Shift s : shifts) if (s.id == id) return s;
        return null;
    }

    public Shift openShift(int employeeId) {
        for (Shift s : shifts) if (s.employeeId == employeeId && !s.closed) return s;
        return null;
    }

    public Grade grade(int id) {
        for (Grade g : grades) if (g.id == id) return g;
        return null;
    }

    public Member member(int id) {
        for (Member m : members) if (m.id == id) return m;
        return null;
    }

    public Member memberByCard(int storeId, String carNum) {
        for (Member m : members) if (m.carNum.equals(carNum) && (storeId == 0 || m.storeId == storeId)) return m;
        return null;
    }

    public Product product(int id) {
        for (Product p : products) if (p.id == id) return p;
        return null;
    }

    public ProductType productType(int id) {
        for (ProductType t : productTypes) if (t.id == id) return t;
        return null;
    }

    public Order order(String orderNo) {
        for (Order o : orders) if (o.orderNo.equals(orderNo)) return o;
        return null;
    }

    public ExternalOrder externalOrder(String orderNo) {
        for (ExternalOrder o : externalOrders) if (o.orderNo.equals(orderNo)) return o;
        return null;
    }

    public Message message(int id) {
        for (Message m : messages) if (m.id == id) return m;
        return null;
    }

    /** A new order number: today's date and a running number, e.g. "20250301000007". */
    public String newOrderNo() {
        String no;
        do no = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", orderCounter++);
        while (order(no) != null);
        return no;
    }

    /** The next queue number of the day for a shop ("1", "2", ...). */
    public String nextSeq(Shop shop) {
        int day = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        if (shop.seqDay != day) { shop.seqDay = day; shop.seqCounter = 0; }
        return String.valueOf(++shop.seqCounter);
    }

    /**
     * Test helper: a new take-out order of the first shop, paid online (payType WX) or cash on
     * delivery (unpaid), not yet accepted (shipping 1), with one line of product 2 and a message
     * of type "3" (接单), as a platform would deliver it. The message's orderNumber = orderNo.
     */
    public synchronized Order addTakeOutOrder(boolean cashOnDelivery) {
        Order o = new Order();
        o.orderNo = newOrderNo();
        o.storeId = shops.isEmpty() ? 1 : shops.get(0).id;
        o.seqNum = nextSeq(shop(o.storeId));
        o.isAgentOrder = "1";
        o.orderShippingStatus = 1;
        o.payType = cashOnDelivery ? "cash_on_delivery" : "WX";
        o.orderPaymentStatus = cashOnDelivery ? 1 : 2;
        o.orderConfirmTime = now();
        if (!cashOnDelivery) o.paidTime = o.orderConfirmTime;
        o.receiverName = "王先生";
        o.receiverMobile = "13900001111";
        o.receiverAddress = "幸福路88号3栋";
        o.receiverLocation = "幸福路88号";
        o.distributionFee = new BigDecimal("3.00");
        o.lunchBoxFee = new BigDecimal("1.00");
        Product p = product(2);
        OrderItem it = new OrderItem();
        it.productId = p == null ? "2" : String.valueOf(p.id);
        it.productName = p == null ? "美式咖啡" : p.name;
        it.productPrice = p == null ? new BigDecimal("15.00") : p.price;
        it.productNumber = 1;
        fillFromCatalogue(it);
        o.items.add(it);
        o.goodsTotal = it.amount();
        o.orderPricePayable = o.goodsTotal.add(o.distributionFee).add(o.lunchBoxFee);
        orders.add(o);
        Message m = new Message();
        m.id = newId();
        m.storeId = o.storeId;
        m.type = "3";
        m.title = cashOnDelivery ? "您有新的货到付款订单" : "您有新的外卖订单";
        m.contentType = "order";
        m.content = "外卖订单 " + o.orderNo;
        m.orderNumber = o.orderNo;
        m.receiveTime = now();
        messages.add(m);
        return o;
    }
}
