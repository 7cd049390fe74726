/*
 * Stand-in for the shop's backend (test support, not the real server): the catalogue, orders and
 * payments.
 *   x_002_3  product types, each with its products (options, gift activity)
 *   y_003_1  create an order from the cart ("product" JSON text); paid at once for payType cash or a member card
 *   y_004_1  give the cart away (admin password), a paid order of gift lines, payType ZS
 *   y_004_3  pay an order by member card (payType NETHYZF if sent, else HYZF)
 *   y_004_4  pay an order by scanned auth code (WX/ZFB); "99..." settles after 3 s, "00..." is refused
 *   y_004_5  pay an order by entertainment member card (HY_HY)
 *   x_003_13 one order's detail (local or platform order)
 *   y_003_3  order list with the app's filters, paged, count in every row; the take-out list (isAgentOrder 1, paid)
 *            also lists unpaid cash-on-delivery take-outs
 *   y_003_17 check the admin password before a revoke
 *   y_003_15 revoke: refund computed, card payment or top-up reversed, a second revoke refused
 *   y_003_21 accept a take-out order (shipping 4), or with flag elm a platform order (status valid)
 *   y_003_18 ship a take-out order (shipping 2, distributionMode)
 *   y_003_19 collect cash on delivery (paid, completed, counted as cash)
 *   y_003_23 platform (饿了么) orders, paged;  y_003_24 one platform order's detail
 *   y_003_10 product sales of the orders paid today
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Call.money;
import static backend.Call.one;
import static backend.Call.row;
import static backend.Call.toDec;
import static backend.Call.toInt;

final class OrderApi {

    static void register(Map<String, Call.Handler> h) {
        h.put("x_002_3", OrderApi::products);
        h.put("y_003_1", OrderApi::create);
        h.put("y_004_1", OrderApi::give);
        h.put("y_004_3", c -> payByCard(c, c.has("payType") ? c.str("payType") : "HYZF"));
        h.put("y_004_5", c -> payByCard(c, "HY_HY"));
        h.put("y_004_4", OrderApi::scanPay);
        h.put("x_003_13", OrderApi::detail);
        h.put("y_003_3", OrderApi::list);
        h.put("y_003_17", OrderApi::checkAdmin);
        h.put("y_003_15", OrderApi::revoke);
        h.put("y_003_21", OrderApi::accept);
        h.put("y_003_18", OrderApi::ship);
        h.put("y_003_19", OrderApi::collect);
        h.put("y_003_23", OrderApi::externalList);
        h.put("y_003_24", OrderApi::externalDetail);
        h.put("y_003_10", OrderApi::sales);
    }

    private static final Gson GSON = new Gson();

    // ---------------------------------------------------------------- catalogue

    static List<Map<String, Object>> products(Call c) {
        int storeId = c.storeId();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.ProductType t : c.store.productTypes) {
            if (t.storeId != storeId) continue;
            List<Map<String, Object>> ps = new ArrayList<>();
            for (Store.Product p : c.store.products) {
                if (p.typeId != t.id || p.storeId != storeId) continue;
                Map<String, Object> m = row("productId", String.valueOf(p.id), "productName", p.name,
                        "productPrice", money(p.price), "productCode", p.code,
                        "productTypeId", String.valueOf(t.id), "productTypeName", t.typeName,
                        "picture", p.picture, "bigImg", p.picture);
                putList(m, "group1", p.group1);
                putList(m, "group2", p.group2);
                putList(m, "standard", p.standard);
                putList(m, "taste", p.taste);
                putList(m, "moreMaterial", p.moreMaterial);
                putList(m, "productSet", p.productSet);
                putList(m, "activityInfo", p.activityInfo);
                ps.add(m);
            }
            out.add(row("id", String.valueOf(t.id), "typeId", String.valueOf(t.id), "typeName", t.typeName,
                    "productList", ps));
        }
        return out;
    }

    private static void putList(Map<String, Object> m, String k, JsonArray a) {
        if (a != null && a.size() > 0) m.put(k, a.deepCopy());
    }

    // ---------------------------------------------------------------- order shapes

    /** The app's "order detail element": {orderInfo, productInfo, couponInfo, isAgentOrder}. */
    static Map<String, Object> detailOf(Store.Order o) {
        Map<String, Object> info = row("orderNo", o.orderNo, "seqNum", o.seqNum, "seatNum", o.seatNum,
                "remark", o.remark, "orderPricePayable", money(o.orderPricePayable), "goodsTotal", money(o.goodsTotal),
                "orderStatus", o.orderStatus, "orderPaymentStatus", o.orderPaymentStatus,
                "orderShippingStatus", o.orderShippingStatus, "payType", o.payType, "orderType", o.orderType,
                "isAgentOrder", o.isAgentOrder, "orderConfirmTime", o.orderConfirmTime, "paidTime", o.paidTime,
                "receiverName", o.receiverName, "receiverMobile", o.receiverMobile,
                "receiverAddress", o.receiverAddress, "receiverLocation", o.receiverLocation,
                "distributionFee", money(o.distributionFee), "lunchBoxFee", money(o.lunchBoxFee),
                "orderOddChange", money(o.orderOddChange), "distributionMode", o.distributionMode,
                "memberNumber", o.memberNumber);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Store.OrderItem it : o.items) items.add(itemRow(it));
        return row("orderInfo", info, "productInfo", items,
                "couponInfo", row("packet", o.couponPacket, "couponPrice", o.couponPrice),
                "isAgentOrder", o.isAgentOrder);
    }

    static Map<String, Object> itemRow(Store.OrderItem it) {
        Map<String, Object> m = row("productId", it.productId, "productName", it.productName,
                "productCode", it.productCode, "productNumber", String.valueOf(it.productNumber),
                "productPrice", money(it.productPrice), "discountType", it.discountType,
                "productTypeName", it.productTypeName, "productPicture", it.productPicture,
                "groupmemo", it.groupmemo, "tastememo", it.tastememo,
                // the line's add-ons, as the order detail adds them: price × number + materialmoney
                "materialmoney", money(it.materialmoney.multiply(BigDecimal.valueOf(it.productNumber))),
                "amount", money(it.amount()));
        if (!it.productDiscount.isEmpty()) m.put("productDiscount", it.productDiscount);
        if (!it.cardNumber.isEmpty()) m.put("cardNumber", it.cardNumber);
        if (!it.materials.isEmpty()) m.put("moreMaterial", it.materials);
        return m;
    }

    static Map<String, Object> listRow(Store.Order o) {
        return row("orderNo", o.orderNo, "seqNum", o.seqNum, "orderPricePayable", money(o.orderPricePayable),
                "orderConfirmTime", o.orderConfirmTime, "orderStatus", o.orderStatus,
                "orderPaymentStatus", o.orderPaymentStatus, "orderShippingStatus", o.orderShippingStatus,
                "payType", o.payType, "isAgentOrder", o.isAgentOrder, "orderType", o.orderType,
                "seatNum", o.seatNum, "remark", o.remark, "receiverName", o.receiverName,
                "receiverMobile", o.receiverMobile, "receiverAddress", o.receiverAddress,
                "distributionMode", o.distributionMode, "memberNumber", o.memberNumber);
    }

    static Map<String, Object> externalInfo(Store.ExternalOrder e) {
        return row("orderNo", e.orderNo, "status", e.status, "flag", "elm", "isAgentOrder", "1",
                "consignee", e.consignee, "phone", e.phone, "address", e.address,
                "deliveryPoiAddress", e.deliveryPoiAddress, "deliverFee", money(e.deliverFee),
                "activeAt", e.activeAt, "deliverTime", e.deliverTime, "totalPrice", money(e.totalPrice),
                "income", money(e.income), "description", e.description, "remark", e.description,
                "daySn", e.daySn, "packageFee", money(e.packageFee), "hongbao", money(e.hongbao),
                "seatNum", e.seatNum, "receiverName", e.receiverName, "receiverMobile", e.receiverMobile,
                "receiverAddress", e.receiverAddress, "receiverLocation", e.receiverLocation);
    }

    static Map<String, Object> externalDetailOf(Store.ExternalOrder e) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Store.OrderItem it : e.items)
            items.add(row("productName", it.productName, "productNumber", String.valueOf(it.productNumber),
                    "productPrice", money(it.productPrice), "discountType", 0));
        return row("orderInfo", externalInfo(e), "productInfo", items, "isAgentOrder", "1");
    }

    // ---------------------------------------------------------------- cart payload

    /** The order lines of a "product" payload (a JSON text of cart lines). */
    static List<Store.OrderItem> parseItems(Call c, String payload) {
        JsonArray lines;
        try {
            JsonElement e = JsonParser.parseString(payload);
            lines = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException ex) {
            throw new Call.Fail("商品数据格式错误");
        }
        List<Store.OrderItem> out = new ArrayList<>();
        for (JsonElement le : lines) {
            if (!le.isJsonObject()) continue;
            Map<String, Object> l = map(le);
            String pid = str(l, "productId", "id");
            int n = toInt(first(l, "productNumber", "count"));
            if (n <= 0) n = 1;
            Store.OrderItem it = baseItem(c.store, pid, str(l, "productName", "name"));
            BigDecimal price = toDec(first(l, "productPrice", "price"));
            if (price != null) it.productPrice = price;
            it.productNumber = n;
            it.groupmemo = str(l, "groupmemo");
            it.tastememo = str(l, "tastememo");
            it.cardNumber = str(l, "cardNumber");
            BigDecimal d = toDec(l.get("productDiscount"));
            if (toInt(l.get("isDiscount")) == 1 && d != null && d.signum() > 0 && d.compareTo(BigDecimal.TEN) < 0) {
                it.productDiscount = d.toPlainString();
                it.discountType = 2;
                it.productPrice = it.productPrice.multiply(d).divide(BigDecimal.TEN, 4, RoundingMode.HALF_UP);
            }
            Object mats = l.containsKey("materialList") ? l.get("materialList") : l.get("moreMaterial");
            BigDecimal given = toDec(l.get("materialmoney"));
            if (!(mats instanceof List) && given != null) it.materialmoney = given;
            if (mats instanceof List) {
                for (Object o : (List<?>) mats) {
                    if (!(o instanceof Map)) continue;
                    Map<?, ?> mm = (Map<?, ?>) o;
                    int cnt = toInt(mm.get("count"));
                    if (cnt <= 0 && "1".equals(String.valueOf(mm.get("isSelected")))) cnt = 1;
                    if (cnt <= 0) continue;
                    BigDecimal mp = toDec(mm.get("price"));
                    if (mp == null) mp = BigDecimal.ZERO;
                    // the counts are per unit of the line (as picked for one product), as is materialmoney
                    it.materialmoney = it.materialmoney.add(mp.multiply(BigDecimal.valueOf(cnt)));
                    it.materials.add(row("id", String.valueOf(toInt(mm.get("id"))), "name", String.valueOf(mm.get("name")),
                            "count", String.valueOf(cnt), "price", money(mp), "materiaProductDiscountType", 0));
                }
            }
            out.add(it);
            addGifts(c.store, l, out);
        }
        return out;
    }

    /** Gift and half-price lines of a cart line: couponProductList / couponProductMap, else its giveShopList. */
    private static void addGifts(Store store, Map<String, Object> l, List<Store.OrderItem> out) {
        boolean coupons = l.containsKey("couponProductList") || l.containsKey("couponProductMap");
        if (l.get("couponProductList") instanceof List)
            for (Object o : (List<?>) l.get("couponProductList"))
                if (o instanceof Map) out.add(giftItem(store, str((Map<?, ?>) o, "id"), "", toInt(((Map<?, ?>) o).get("count")), null, 1));
        if (l.get("couponProductMap") instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) l.get("couponProductMap");
            if (!str(m, "id").isEmpty())
                out.add(giftItem(store, str(m, "id"), str(m, "name"), toInt(m.get("count")), toDec(m.get("price")), 3));
        }
        if (coupons || !(l.get("giveShopList") instanceof List)) return;
        for (Object o : (List<?>) l.get("giveShopList")) {
            if (!(o instanceof Map)) continue;
            Map<?, ?> g = (Map<?, ?>) o;
            String gt = str(g, "giveType");
            if ("1".equals(gt))
                out.add(giftItem(store, str(g, "giveproductId"), str(g, "giveproductName"), toInt(g.get("giveproductNumber")), null, 1));
            else if ("3".equals(gt))
                out.add(giftItem(store, str(g, "giveproductId"), str(g, "giveproductName"), toInt(g.get("giveproductNumber")), toDec(g.get("giveproductPrice")), 3));
        }
    }

    private static Store.OrderItem giftItem(Store store, String pid, String name, int n, BigDecimal price, int type) {
        Store.OrderItem it = baseItem(store, pid, name);
        it.productNumber = n <= 0 ? 1 : n;
        it.productPrice = type == 1 || price == null ? BigDecimal.ZERO : price;
        it.discountType = type;
        return it;
    }

    /** A line for a product id, named and typed from the catalogue when the id is known. */
    private static Store.OrderItem baseItem(Store store, String pid, String name) {
        Store.OrderItem it = new Store.OrderItem();
        int id = toInt(pid);
        it.productId = String.valueOf(id);
        it.productName = name;
        Store.Product p = store.product(id);
        if (p != null) {
            it.productName = name.isEmpty() ? p.name : name;
            it.productCode = p.code;
            it.productPicture = p.picture;
            it.productPrice = p.price;
            Store.ProductType t = store.productType(p.typeId);
            it.productTypeName = t == null ? "" : t.typeName;
        } else if (id < 0) {
            it.productTypeName = "虚拟商品";
            if (it.productName.isEmpty()) it.productName = id == -1 ? "网费充值" : "会员充值";
        }
        return it;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(JsonElement e) {
        return GSON.fromJson(e, LinkedHashMap.class);
    }

    private static Object first(Map<?, ?> m, String... keys) {
        for (String k : keys) if (m.get(k) != null && !String.valueOf(m.get(k)).isEmpty()) return m.get(k);
        return null;
    }

    /** A value as text; a whole Double (Gson's number) without its ".0". */
    private static String str(Map<?, ?> m, String... keys) {
        Object v = first(m, keys);
        if (v == null) return "";
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return String.valueOf(v).trim();
    }

    // ---------------------------------------------------------------- create, pay, give

    static List<Map<String, Object>> create(Call c) {
        Store.Shop shop = c.shop();
        List<Store.OrderItem> items = parseItems(c, c.str("product"));
        if (items.isEmpty()) throw new Call.Fail("购物车中没有商品");
        Store.Order o = newOrder(c, shop, items);
        o.remark = c.has("ordernote") ? c.str("ordernote") : c.str("remark");
        o.seatNum = c.str("seatNum");
        o.memberNumber = c.str("carnumber");
        BigDecimal want = null;
        for (String k : new String[]{"orderPricePayable", "payMoney", "money"}) if (c.has(k)) { want = c.dec(k); break; }
        if (want != null) {
            BigDecimal floor = o.goodsTotal.multiply(shopRate(shop)).subtract(new BigDecimal("0.10"));
            if (want.signum() < 0 || want.compareTo(o.goodsTotal) > 0 || want.compareTo(floor) < 0)
                throw new Call.Fail("订单金额超出允许的优惠范围");
            o.orderPricePayable = want.setScale(2, RoundingMode.HALF_UP);
        }
        if (c.has("orderOddChange")) o.orderOddChange = c.dec("orderOddChange");
        for (Store.OrderItem it : items)
            if (it.productId.equals("-2") && c.store.memberByCard(o.storeId, it.cardNumber) == null)
                throw new Call.Fail("充值的会员卡号不存在");
        String payType = c.str("payType");
        Store.Member payer = null;
        if (isCard(payType)) {
            payer = checkCard(c, o.storeId, c.str("carnumber"), c.str("pwd"), o.orderPricePayable);
            if ("NETHYZF".equals(c.str("hyPay"))) payType = "NETHYZF";
        }
        c.store.orders.add(o);
        if (payer != null) debit(c, o, payer, payType);
        else if (payType.equals("cash") || payType.equals("XJ")) settle(c, o, "cash");
        else o.payType = payType;
        List<Map<String, Object>> out = new ArrayList<>();
        out.add(row("orderNo", o.orderNo, "seqNum", o.seqNum, "orderPricePayable", money(o.orderPricePayable),
                "orderType", o.orderType, "orderPaymentStatus", o.orderPaymentStatus));
        out.add(detailOf(o));
        return out;
    }

    /** The store's lower bound of a changed amount as a fraction (priceDiscount "8.0" = 80%). */
    private static BigDecimal shopRate(Store.Shop shop) {
        BigDecimal r = toDec(shop.priceDiscount);
        if (r == null || r.signum() <= 0 || r.compareTo(BigDecimal.TEN) > 0) return BigDecimal.ZERO;
        return r.divide(BigDecimal.TEN, 4, RoundingMode.HALF_UP);
    }

    private static Store.Order newOrder(Call c, Store.Shop shop, List<Store.OrderItem> items) {
        Store.Order o = new Store.Order();
        o.orderNo = c.store.newOrderNo();
        o.storeId = shop.id;
        o.employeeId = c.employeeId();
        o.seqNum = c.store.nextSeq(shop);
        o.orderConfirmTime = Store.now();
        o.items = items;
        for (Store.OrderItem it : items) {
            o.goodsTotal = o.goodsTotal.add(it.amount());
            if (it.productId.equals("-1")) o.orderType = "3";
            else if (it.productId.equals("-2") && !o.orderType.equals("3")) o.orderType = "2";
        }
        o.orderPricePayable = o.goodsTotal;
        return o;
    }

    static boolean isCard(String payType) {
        return payType.equals("HYZF") || payType.equals("HY_HY") || payType.equals("NETHYZF");
    }

    private static Store.Member checkCard(Call c, int storeId, String card, String pwd, BigDecimal amount) {
        if (card.isEmpty()) throw new Call.Fail("请输入会员卡号");
        Store.Member m = c.store.memberByCard(storeId, card);
        if (m == null) throw new Call.Fail("会员卡号不存在");
        if (!m.payPwd.equals(pwd)) throw new Call.Fail("会员支付密码错误");
        if (m.balance.compareTo(amount) < 0)
            throw new Call.Fail("会员卡余额不足，当前余额：" + money(m.balance) + "元");
        return m;
    }

    /** Pays an order from a member card: balance down, points up, a PURCHASE record. */
    private static void debit(Call c, Store.Order o, Store.Member m, String payType) {
        BigDecimal before = m.balance;
        m.balance = m.balance.subtract(o.orderPricePayable);
        int points = o.orderPricePayable.intValue();
        m.integral += points;
        o.memberNumber = m.carNum;
        MemberApi.record(c, m, "PURCHASE", o.orderNo, before, o.orderPricePayable, points);
        settle(c, o, payType);
    }

    /** Marks an order paid in the acting employee's shift; a top-up line credits its card. */
    static void settle(Call c, Store.Order o, String payType) {
        o.payType = payType;
        o.orderPaymentStatus = 2;
        o.orderStatus = 2;
        o.paidTime = Store.now();
        o.pendingPayType = "";
        if (o.shiftId == 0) o.shiftId = c.shiftId();
        for (Store.OrderItem it : o.items) {
            if (!it.productId.equals("-2")) continue;
            Store.Member m = c.store.memberByCard(o.storeId, it.cardNumber);
            if (m == null) continue;
            BigDecimal before = m.balance;
            m.balance = m.balance.add(it.amount());
            MemberApi.record(c, m, "RECHARGE", o.orderNo, before, it.amount(), 0);
        }
    }

    private static Store.Order payable(Call c, String orderNo) {
        Store.Order o = c.store.order(orderNo);
        if (o == null) throw new Call.Fail("订单不存在");
        if (o.orderStatus == 3) throw new Call.Fail("订单已撤销");
        if (o.orderPaymentStatus == 2) throw new Call.Fail("订单已支付");
        return o;
    }

    static List<Map<String, Object>> payByCard(Call c, String payType) {
        Store.Order o = payable(c, c.has("orderNo") ? c.str("orderNo") : c.str("orderNumber"));
        Store.Member m = checkCard(c, o.storeId, c.str("memberNumber"), c.str("pwd"), o.orderPricePayable);
        debit(c, o, m, payType);
        return one(detailOf(o));
    }

    static List<Map<String, Object>> scanPay(Call c) {
        Store.Order o = payable(c, c.str("orderNumber"));
        String code = c.str("authCode");
        String payType = c.has("payType") ? c.str("payType") : "WX";
        if (code.isEmpty()) throw new Call.Fail("请扫描顾客的付款码");
        if (code.startsWith("00")) throw new Call.Fail("付款码无效，支付失败");
        Map<String, Object> m = new LinkedHashMap<>();
        if (code.startsWith("99")) {
            o.payType = payType;
            o.pendingPayType = payType;
            o.pendingUntil = System.currentTimeMillis() + 3000;
            m.put("ret_payway", 1);
        } else {
            settle(c, o, payType);
            m.put("ret_payway", 0);
        }
        m.putAll(detailOf(o));
        return one(m);
    }

    static List<Map<String, Object>> give(Call c) {
        Store.Shop shop = c.shop();
        authorise(c, shop, c.str("username"), c.str("payPwd"), false);
        List<Store.OrderItem> items = parseItems(c, c.str("product"));
        if (items.isEmpty()) throw new Call.Fail("购物车中没有商品");
        for (Store.OrderItem it : items) {
            it.productPrice = BigDecimal.ZERO;
            it.materialmoney = BigDecimal.ZERO;
            it.discountType = 1;
        }
        Store.Order o = newOrder(c, shop, items);
        o.remark = c.str("remark");
        c.store.orders.add(o);
        settle(c, o, "ZS");
        return one(detailOf(o));
    }

    /** Checks a user name and the shop's admin password and the right to revoke or give. */
    static void authorise(Call c, Store.Shop shop, String userName, String pwd, boolean revoke) {
        Store.Employee e = c.store.employeeByName(shop.id, userName);
        if (e == null || !shop.adminPwd.equals(pwd)) throw new Call.Fail("用户名或密码错误");
        if (revoke ? !e.canRevoke : !e.canGive) throw new Call.Fail(revoke ? "该用户没有撤单权限" : "该用户没有赠送权限");
    }

    // ---------------------------------------------------------------- detail, list

    static List<Map<String, Object>> detail(Call c) {
        String no = c.str("orderNumber");
        Store.Order o = c.store.order(no);
        if (o != null) {
            if (!o.pendingPayType.isEmpty() && System.currentTimeMillis() >= o.pendingUntil && o.orderPaymentStatus != 2)
                settle(c, o, o.pendingPayType);
            return one(detailOf(o));
        }
        Store.ExternalOrder e = c.store.externalOrder(no);
        if (e != null) return one(externalDetailOf(e));
        throw new Call.Fail("订单不存在");
    }

    static List<Map<String, Object>> list(Call c) {
        int storeId = c.storeId();
        int emp = c.integer("employeeId");
        String pay = c.str("orderPaymentStatus"), ship = c.str("orderShippingStatus");
        String status = c.str("orderStatus"), agent = c.str("isAgentOrder");
        // the take-out list (isAgentOrder 1, paid) also holds unpaid cash-on-delivery orders, to ship and collect
        boolean takeOut = toInt(agent) == 1 && toInt(pay) == 2;
        List<Store.Order> sel = new ArrayList<>();
        for (Store.Order o : c.store.orders) {
            if (o.storeId != storeId) continue;
            if (emp != 0 && o.employeeId != emp && o.employeeId != 0) continue;
            boolean cod = takeOut && "cash_on_delivery".equals(o.payType) && o.orderPaymentStatus == 1;
            if (!pay.isEmpty() && !matchPay(pay, o.orderPaymentStatus) && !cod) continue;
            if (!ship.isEmpty() && toInt(ship) != o.orderShippingStatus) continue;
            if (!status.isEmpty() && toInt(status) != o.orderStatus) continue;
            if (!agent.isEmpty() && toInt(agent) != toInt(o.isAgentOrder)) continue;
            sel.add(0, o);
        }
        sel.sort(Comparator.comparing((Store.Order o) -> o.orderConfirmTime).reversed());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.Order o : sel) rows.add(listRow(o));
        return c.page(rows);
    }

    /** Payment filter: "3" (退款申请中) and "4" (已退款) both list refunded orders (status 3). */
    private static boolean matchPay(String filter, int status) {
        int f = toInt(filter);
        return f == 3 || f == 4 ? status == 3 : f == status;
    }

    // ---------------------------------------------------------------- revoke

    static List<Map<String, Object>> checkAdmin(Call c) {
        authorise(c, c.shop(), c.str("username"), c.str("adminPwd"), true);
        return one(row("result", "success"));
    }

    static List<Map<String, Object>> revoke(Call c) {
        Store.Order o = c.store.order(c.str("orderNumber"));
        if (o == null) throw new Call.Fail("订单不存在");
        if (o.orderStatus == 3) return one(row("result", "fail", "message", "该订单已撤单，不能重复撤单"));
        boolean paid = o.orderPaymentStatus == 2;
        BigDecimal refund = paid ? o.orderPricePayable : BigDecimal.ZERO;
        if (paid) {
            for (Store.OrderItem it : o.items) {
                if (!it.productId.equals("-2")) continue;
                Store.Member m = c.store.memberByCard(o.storeId, it.cardNumber);
                if (m != null && m.balance.compareTo(it.amount()) < 0)
                    return one(row("result", "fail", "message", "会员卡余额不足，不能撤销充值"));
            }
            for (Store.OrderItem it : o.items) {
                if (!it.productId.equals("-2")) continue;
                Store.Member m = c.store.memberByCard(o.storeId, it.cardNumber);
                if (m == null) continue;
                BigDecimal before = m.balance;
                m.balance = m.balance.subtract(it.amount());
                MemberApi.record(c, m, "RECHARGE", o.orderNo, before, it.amount().negate(), 0);
            }
            if (isCard(o.payType)) {
                Store.Member m = c.store.memberByCard(o.storeId, o.memberNumber);
                if (m != null) {
                    BigDecimal before = m.balance;
                    m.balance = m.balance.add(refund);
                    int points = refund.intValue();
                    m.integral = Math.max(0, m.integral - points);
                    MemberApi.record(c, m, "REFUND", o.orderNo, before, refund.negate(), -points);
                }
            }
            o.orderPaymentStatus = 3;
        }
        o.orderStatus = 3;
        o.revokeTime = Store.now();
        return one(row("result", "success", "price", money(refund), "message", "撤单成功"));
    }

    // ---------------------------------------------------------------- take-out and platform orders

    static List<Map<String, Object>> accept(Call c) {
        String no = c.str("orderNumber");
        Store.Order o = c.store.order(no);
        if ("elm".equals(c.str("flag")) || o == null) {
            Store.ExternalOrder e = c.store.externalOrder(no);
            if (e == null) throw new Call.Fail("订单不存在");
            if (!"unprocessed".equals(e.status)) throw new Call.Fail("该订单已处理，不能重复接单");
            e.status = "valid";
            MessageApi.handled(c, no, "5", "3");
            return one(externalDetailOf(e));
        }
        if (o.orderStatus == 3) throw new Call.Fail("订单已撤销");
        if (o.orderShippingStatus == 4) throw new Call.Fail("该订单已接单");
        if (o.orderShippingStatus == 2) throw new Call.Fail("该订单已发货");
        o.orderShippingStatus = 4;
        if (o.shiftId == 0 && o.orderPaymentStatus == 2) o.shiftId = c.shiftId();
        MessageApi.handled(c, no, "3", "5");
        return one(detailOf(o));
    }

    static List<Map<String, Object>> ship(Call c) {
        String no = c.str("orderNumber");
        Store.Order o = c.store.order(no);
        if (o == null) throw new Call.Fail("订单不存在");
        if (o.orderStatus == 3) throw new Call.Fail("订单已撤销");
        if (o.orderPaymentStatus != 2 && !"cash_on_delivery".equals(o.payType)) throw new Call.Fail("订单状态非已支付，不能发货");
        if (o.orderShippingStatus == 2) throw new Call.Fail("该订单已发货");
        o.orderShippingStatus = 2;
        if (c.has("distributionMode")) o.distributionMode = c.integer("distributionMode");
        if (o.shiftId == 0 && o.orderPaymentStatus == 2) o.shiftId = c.shiftId();
        MessageApi.handled(c, no, "1", "2", "7", "8");
        return one(detailOf(o));
    }

    static List<Map<String, Object>> collect(Call c) {
        String no = c.str("orderNumber");
        Store.Order o = c.store.order(no);
        if (o == null) throw new Call.Fail("订单不存在");
        if (o.orderStatus == 3) throw new Call.Fail("订单已撤销");
        if (o.orderPaymentStatus == 2) throw new Call.Fail("该订单已收款");
        settle(c, o, o.payType.isEmpty() ? "cash_on_delivery" : o.payType);
        MessageApi.handled(c, no, "4");
        return one(detailOf(o));
    }

    static List<Map<String, Object>> externalList(Call c) {
        int storeId = c.storeId();
        List<Store.ExternalOrder> sel = new ArrayList<>();
        for (Store.ExternalOrder e : c.store.externalOrders) if (e.storeId == storeId) sel.add(0, e);
        sel.sort(Comparator.comparing((Store.ExternalOrder e) -> e.activeAt).reversed());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.ExternalOrder e : sel) rows.add(externalInfo(e));
        return c.page(rows);
    }

    static List<Map<String, Object>> externalDetail(Call c) {
        Store.ExternalOrder e = c.store.externalOrder(c.str("orderNumber"));
        if (e == null) throw new Call.Fail("订单不存在");
        return one(externalDetailOf(e));
    }

    // ---------------------------------------------------------------- sales

    /** Sales per product over the store's orders paid today and not revoked (member top-ups left out). */
    static List<Map<String, Object>> sales(Call c) {
        int storeId = c.storeId();
        String day = Store.today();
        Map<String, Object[]> acc = new LinkedHashMap<>(); // name, code, saleNum, giveNum, total, cost
        BigDecimal all = BigDecimal.ZERO;
        for (Store.Order o : c.store.orders) {
            if (o.storeId != storeId || o.orderPaymentStatus != 2 || o.orderStatus == 3 || !o.paidTime.startsWith(day)) continue;
            for (Store.OrderItem it : o.items) {
                if (it.productId.equals("-2")) continue;
                Object[] a = acc.computeIfAbsent(it.productId, k -> new Object[]{it.productName, it.productCode, 0, 0, BigDecimal.ZERO, BigDecimal.ZERO});
                Store.Product p = c.store.product(toInt(it.productId));
                BigDecimal cost = p == null ? BigDecimal.ZERO : p.cost.multiply(BigDecimal.valueOf(it.productNumber));
                if (it.discountType == 1) a[3] = (Integer) a[3] + it.productNumber;
                else a[2] = (Integer) a[2] + it.productNumber;
                a[4] = ((BigDecimal) a[4]).add(it.amount());
                a[5] = ((BigDecimal) a[5]).add(cost);
                all = all.add(it.amount());
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, Object[]> en : acc.entrySet()) {
            Object[] a = en.getValue();
            int sold = (Integer) a[2];
            BigDecimal total = (BigDecimal) a[4];
            BigDecimal avg = sold == 0 ? BigDecimal.ZERO : total.divide(BigDecimal.valueOf(sold), 2, RoundingMode.HALF_UP);
            BigDecimal rate = all.signum() == 0 ? BigDecimal.ZERO : total.multiply(BigDecimal.valueOf(100)).divide(all, 2, RoundingMode.HALF_UP);
            out.add(row("productId", en.getKey(), "productCode", a[1], "productName", a[0], "saleNum", sold,
                    "giveNum", a[3], "averagePrice", money(avg), "totalPrice", money(total),
                    "saleRate", rate.toPlainString() + "%", "profit", money(total.subtract((BigDecimal) a[5]))));
        }
        return out;
    }
}
