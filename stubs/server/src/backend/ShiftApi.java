/*
 * Stand-in for the shop's backend (test support, not the real server): shifts and takings.
 *   y_003_4  the open shift's figures (float, takings by payment kind and business, products, types)
 *   y_003_5  hand over: the shift closes with the cash handed in and the float left; every other
 *            session on it gets resErrorCode 1005 from then on
 *   x_003_26 the employee's closed shifts with their frozen figures
 *   y_003_8  today's takings of the store by payment kind
 *   y_003_9  the employee's shift book, paged;  y_003_14 one shift's products
 *   y_001_6  change the shop's admin password (the plain one y_003_17 and y_004_1 check)
 * An order counts in the shift it was paid in (or, for a take-out order paid online, accepted or
 * shipped in); a revoked order counts nowhere, except in figures frozen before the revoke.
 */
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Call.money;
import static backend.Call.one;
import static backend.Call.row;
import static backend.Call.toInt;

final class ShiftApi {

    static void register(Map<String, Call.Handler> h) {
        h.put("y_003_4", ShiftApi::current);
        h.put("y_003_5", ShiftApi::handOver);
        h.put("x_003_26", ShiftApi::history);
        h.put("y_003_8", ShiftApi::today);
        h.put("y_003_9", ShiftApi::book);
        h.put("y_003_14", ShiftApi::shiftProducts);
        h.put("y_001_6", ShiftApi::changeAdminPwd);
    }

    /** Freezes the figures of seeded closed shifts from the seeded orders. */
    static void freezeSeeded(Store store) {
        for (Store.Shift s : store.shifts) if (s.closed && s.totals == null) s.totals = figures(store, s);
    }

    static List<Store.Order> ordersOf(Store store, int shiftId) {
        List<Store.Order> out = new ArrayList<>();
        for (Store.Order o : store.orders)
            if (o.shiftId == shiftId && o.orderPaymentStatus == 2 && o.orderStatus != 3) out.add(o);
        return out;
    }

    /** The payment bucket of an order: cash, zfb, wx, hy, online, or "" (gift). */
    static String bucket(Store.Order o) {
        String p = o.payType;
        if (p.equals("cash") || p.equals("cash_on_delivery")) return "cash";
        if (p.equals("ZS")) return "";
        if ("1".equals(o.isAgentOrder)) return "online";
        if (p.equals("ZFB")) return "zfb";
        if (p.equals("WX")) return "wx";
        if (OrderApi.isCard(p)) return "hy";
        return "online";
    }

    static final String[] BUCKETS = {"cash", "zfb", "wx", "online", "hy"};
    static final String[] PAY_KEYS = {"cashMoney", "zfbPayMoney", "wxPayMoney", "onlinePayMoney", "hyCarPayMoney"};

    /** Takings by payment bucket over some orders; key "total" holds their sum. */
    static Map<String, BigDecimal> byPayment(List<Store.Order> orders) {
        Map<String, BigDecimal> m = new LinkedHashMap<>();
        for (String b : BUCKETS) m.put(b, BigDecimal.ZERO);
        BigDecimal total = BigDecimal.ZERO;
        for (Store.Order o : orders) {
            String b = bucket(o);
            if (b.isEmpty()) continue;
            m.put(b, m.get(b).add(o.orderPricePayable));
            total = total.add(o.orderPricePayable);
        }
        m.put("total", total);
        return m;
    }

    /** The y_003_4 figures of a shift (without the hand-over fields). */
    static Map<String, Object> figures(Store store, Store.Shift s) {
        List<Store.Order> orders = ordersOf(store, s.id);
        Map<String, BigDecimal> pay = byPayment(orders);
        // business split: [bucket][wf, product, hy, kx]
        Map<String, BigDecimal[]> split = new LinkedHashMap<>();
        for (String b : BUCKETS) split.put(b, new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO});
        BigDecimal takeFree = BigDecimal.ZERO;
        Map<String, Object[]> products = new LinkedHashMap<>(); // name, sale, give, unit price, amount
        Map<String, Object[]> types = new LinkedHashMap<>();     // number, amount
        for (Store.Order o : orders) {
            String b = bucket(o);
            if ("1".equals(o.isAgentOrder)) takeFree = takeFree.add(o.orderPricePayable);
            BigDecimal paid = o.orderPricePayable, goods = o.goodsTotal;
            BigDecimal f = goods.signum() > 0 ? paid.min(goods).divide(goods, 6, RoundingMode.HALF_UP) : BigDecimal.ZERO;
            BigDecimal[] part = new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
            for (Store.OrderItem it : o.items) {
                BigDecimal a = it.amount().multiply(f).setScale(2, RoundingMode.HALF_UP);
                int k = it.productId.equals("-1") ? 0 : it.productId.equals("-2") ? 2 : kx(store, it) ? 3 : 1;
                if (k != 1) part[k] = part[k].add(a);
                Object[] p = products.computeIfAbsent(it.productId, x -> new Object[]{it.productName, 0, 0, it.productPrice, BigDecimal.ZERO});
                if (it.discountType == 1) p[2] = (Integer) p[2] + it.productNumber;
                else {
                    p[1] = (Integer) p[1] + it.productNumber;
                    p[3] = it.productPrice;
                }
                p[4] = ((BigDecimal) p[4]).add(a);
                String tn = it.productTypeName.isEmpty() ? "其它" : it.productTypeName;
                Object[] t = types.computeIfAbsent(tn, x -> new Object[]{0, BigDecimal.ZERO});
                t[0] = (Integer) t[0] + it.productNumber;
                t[1] = ((BigDecimal) t[1]).add(a);
            }
            part[1] = paid.subtract(part[0]).subtract(part[2]).subtract(part[3]);
            if (b.isEmpty()) continue;
            BigDecimal[] sp = split.get(b);
            for (int i = 0; i < 4; i++) sp[i] = sp[i].add(part[i]);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("workBeginTime", s.startWorkTime);
        m.put("workBeforMoney", money(s.workBeforMoney));
        for (int i = 0; i < BUCKETS.length; i++) m.put(PAY_KEYS[i], money(pay.get(BUCKETS[i])));
        BigDecimal wf = BigDecimal.ZERO, prod = BigDecimal.ZERO, hy = BigDecimal.ZERO, kx = BigDecimal.ZERO;
        for (String b : BUCKETS) {
            BigDecimal[] sp = split.get(b);
            wf = wf.add(sp[0]);
            prod = prod.add(sp[1]);
            hy = hy.add(sp[2]);
            kx = kx.add(sp[3]);
            if (b.equals("online")) continue;
            m.put(b + "WfRecharge", money(sp[0]));
            m.put(b + "ProductPay", money(sp[1].add(sp[3])));
            m.put(b + "HyRecharge", money(sp[2]));
        }
        m.put("WfRechargeTotal", money(wf));
        m.put("ProductPayTotal", money(prod));
        m.put("HyRechargeTotal", money(hy));
        m.put("KxProductTotal", money(kx));
        m.put("thisClassIncome", money(pay.get("total")));
        m.put("takeFree", money(takeFree));
        m.put("orderCount", orders.size());
        List<Map<String, Object>> detail = new ArrayList<>();
        for (Map.Entry<String, Object[]> e : products.entrySet()) {
            Object[] p = e.getValue();
            detail.add(row("productId", e.getKey(), "productName", p[0], "saleNumber", p[1], "giveNumber", p[2],
                    "Price", money((BigDecimal) p[3]), "payPrice", money((BigDecimal) p[4])));
        }
        m.put("JoinOrderDetail", detail);
        List<Map<String, Object>> typeList = new ArrayList<>();
        for (Map.Entry<String, Object[]> e : types.entrySet())
            typeList.add(row("tName", e.getKey(), "tNumber", e.getValue()[0], "tPrice", money((BigDecimal) e.getValue()[1])));
        m.put("productTypeList", typeList);
        return m;
    }

    private static boolean kx(Store store, Store.OrderItem it) {
        Store.Product p = store.product(toInt(it.productId));
        Store.ProductType t = p == null ? null : store.productType(p.typeId);
        return t != null && "CONVENIENCE".equals(t.category);
    }

    private static Map<String, Object> historyRow(Store store, Store.Shift s) {
        Map<String, Object> m = new LinkedHashMap<>(s.totals != null ? s.totals : figures(store, s));
        m.put("id", String.valueOf(s.id));
        m.put("workEndTime", s.endWorkTime);
        m.put("startWorkTime", s.startWorkTime);
        m.put("endWorkTime", s.endWorkTime);
        m.put("userName", s.employeeName);
        m.put("employeeName", s.employeeName);
        m.put("paidMoney", s.paidMoney);
        m.put("workStandbyMoney", s.workStandbyMoney);
        return m;
    }

    private static Store.Shift openShift(Call c) {
        Store.Shift s = c.store.openShift(c.employeeId());
        if (s == null) throw new Call.Fail("当前没有上班记录，请重新登录设置备用金");
        return s;
    }

    static List<Map<String, Object>> current(Call c) {
        return one(figures(c.store, openShift(c)));
    }

    static List<Map<String, Object>> handOver(Call c) {
        Store.Shift s = openShift(c);
        BigDecimal standby = c.dec("workStandbyMoney");
        if (standby == null || standby.signum() < 0) throw new Call.Fail("请输入正确的交班备用金");
        BigDecimal paid = c.dec("paidMoney");
        s.totals = figures(c.store, s);
        s.closed = true;
        s.endWorkTime = Store.now();
        s.paidMoney = money(paid == null ? BigDecimal.ZERO : paid);
        s.workStandbyMoney = money(standby);
        c.store.shop(s.storeId).lastStandbyMoney = standby;
        for (Store.Session x : c.store.sessions) {
            if (x == c.session) x.shiftId = 0;
            else if (x.shiftId == s.id || (x.employeeId == s.employeeId && x.shiftId == 0)) x.handedOver = true;
        }
        return one(historyRow(c.store, s));
    }

    static List<Map<String, Object>> history(Call c) {
        int storeId = c.storeId(), emp = c.employeeId();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Shift s : c.store.shifts)
            if (s.closed && s.storeId == storeId && (emp == 0 || s.employeeId == emp)) out.add(0, historyRow(c.store, s));
        out.sort((a, b) -> String.valueOf(b.get("workEndTime")).compareTo(String.valueOf(a.get("workEndTime"))));
        return out;
    }

    static List<Map<String, Object>> today(Call c) {
        int storeId = c.storeId();
        String day = Store.today();
        List<Store.Order> orders = new ArrayList<>();
        for (Store.Order o : c.store.orders)
            if (o.storeId == storeId && o.orderPaymentStatus == 2 && o.orderStatus != 3 && o.paidTime.startsWith(day)) orders.add(o);
        Map<String, BigDecimal> pay = byPayment(orders);
        Map<String, Object> m = row("date", day, "paidMoney", money(pay.get("total")), "orderCount", orders.size());
        for (int i = 0; i < BUCKETS.length; i++) m.put(PAY_KEYS[i], money(pay.get(BUCKETS[i])));
        return one(m);
    }

    static List<Map<String, Object>> book(Call c) {
        int storeId = c.storeId(), emp = c.employeeId();
        List<Store.Shift> sel = new ArrayList<>();
        for (Store.Shift s : c.store.shifts)
            if (s.storeId == storeId && (emp == 0 || s.employeeId == emp)) sel.add(0, s);
        sel.sort((a, b) -> b.startWorkTime.compareTo(a.startWorkTime));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.Shift s : sel)
            rows.add(row("id", String.valueOf(s.id), "startWorkTime", s.startWorkTime, "endWorkTime", s.endWorkTime,
                    "employeeName", s.employeeName, "workBeforMoney", money(s.workBeforMoney),
                    "paidMoney", s.paidMoney, "workStandbyMoney", s.workStandbyMoney));
        return c.page(rows);
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> shiftProducts(Call c) {
        Store.Shift s = c.store.shift(c.integer("joinClassId"));
        if (s == null) throw new Call.Fail("交班记录不存在");
        Map<String, Object> f = s.totals != null ? s.totals : figures(c.store, s);
        return new ArrayList<>((List<Map<String, Object>>) f.get("JoinOrderDetail"));
    }

    static List<Map<String, Object>> changeAdminPwd(Call c) {
        Store.Shop shop = c.shop();
        if (!shop.adminPwd.equals(c.str("oldPassword"))) throw new Call.Fail("原密码错误");
        String pwd = c.str("newPassword");
        if (pwd.isEmpty()) throw new Call.Fail("请输入新密码");
        shop.adminPwd = pwd;
        return one(row("result", "success"));
    }
}
