/*
 * Stand-in for the shop's backend (test support, not the real server): version check, login and
 * the start of a shift.
 *   x_005_1  version offer (version, description, downloadUrl of this server's APK)
 *   x_001_1  login by userName + passWord (the app's hash); new session; isClass / workStandbyMoney
 *   x_003_6  isClass / workStandbyMoney for the session's employee (the app's dead code)
 *   x_003_7  opens the employee's shift with the float workStandbyMoney
 */
package backend;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static backend.Call.money;
import static backend.Call.one;
import static backend.Call.row;

final class SessionApi {

    static void register(Map<String, Call.Handler> h) {
        h.put("x_005_1", SessionApi::version);
        h.put("x_001_1", SessionApi::login);
        h.put("x_003_6", SessionApi::isClass);
        h.put("x_003_7", SessionApi::startShift);
    }

    static List<Map<String, Object>> version(Call c) {
        Store.AppVersion v = c.store.appVersion;
        return one(row("version", v.version, "description", v.description, "downloadUrl", c.server.apkUrl()));
    }

    static List<Map<String, Object>> login(Call c) {
        String userName = c.str("userName");
        if (userName.isEmpty()) throw new Call.Fail("1001", "请输入账号");
        Store.Employee e = c.store.employeeByName(0, userName);
        if (e == null) throw new Call.Fail("1001", "账号不存在");
        if (!e.loginHash.equalsIgnoreCase(c.str("passWord"))) throw new Call.Fail("1001", "密码错误");
        Store.Shop shop = c.store.shop(e.storeId);
        Store.Session s = new Store.Session();
        s.uuid = UUID.randomUUID().toString().replace("-", "");
        s.employeeId = e.id;
        s.storeId = e.storeId;
        s.deviceNo = c.str("deviceNo");
        s.versionsNo = c.str("versionsNo");
        s.createdAt = Store.now();
        Store.Shift open = c.store.openShift(e.id);
        s.shiftId = open == null ? 0 : open.id;
        c.store.sessions.add(s);
        c.loginSession = s.uuid;
        Map<String, Object> m = row("id", String.valueOf(e.id), "userName", e.userName, "realName", e.realName,
                "roleCode", e.roleCode, "storeId", String.valueOf(shop.id), "storeName", shop.name,
                "address", shop.address, "phone", shop.phone, "user_Business", shop.business,
                "marketingImg", shop.marketingImg, "payWay", shop.payWay, "discount", shop.discount,
                "priceDiscount", shop.priceDiscount, "productDiscount", shop.productDiscount,
                "setIsWithdrawals", shop.setIsWithdrawals, "isFree", shop.isFree, "isTakeOut", shop.isTakeOut,
                "receivWay", shop.receivWay, "warnTime", shop.warnTime);
        m.putAll(classInfo(c, e));
        return one(m);
    }

    /** isClass (a JSON number: 1 = a shift is open) and the float to offer. */
    static Map<String, Object> classInfo(Call c, Store.Employee e) {
        Store.Shift open = c.store.openShift(e.id);
        BigDecimal money = open != null ? open.workBeforMoney : c.store.shop(e.storeId).lastStandbyMoney;
        return row("isClass", open != null ? 1 : 0, "workStandbyMoney", money(money));
    }

    static List<Map<String, Object>> isClass(Call c) {
        Store.Employee e = c.employee();
        if (e == null) throw new Call.Fail("员工不存在");
        return one(classInfo(c, e));
    }

    static List<Map<String, Object>> startShift(Call c) {
        Store.Employee e = c.employee();
        if (e == null) throw new Call.Fail("员工不存在");
        Store.Shift s = c.store.openShift(e.id);
        if (s == null) {
            BigDecimal money = c.has("workStandbyMoney") ? c.dec("workStandbyMoney") : BigDecimal.ZERO;
            if (money == null || money.signum() < 0) throw new Call.Fail("备用金格式不正确");
            s = new Store.Shift();
            s.id = c.store.newId();
            s.storeId = e.storeId;
            s.employeeId = e.id;
            s.employeeName = e.realName;
            s.startWorkTime = Store.now();
            s.workBeforMoney = money;
            s.appMAC = c.str("appMAC");
            s.appIMEI = c.str("appIMEI");
            c.store.shifts.add(s);
        }
        if (c.session != null) c.session.shiftId = s.id;
        return one(row("id", String.valueOf(s.id), "workBeginTime", s.startWorkTime, "workBeforMoney", money(s.workBeforMoney)));
    }
}
