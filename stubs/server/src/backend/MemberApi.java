/*
 * Stand-in for the shop's backend (test support, not the real server): members and their cards.
 *   y_001_3  member grades
 *   y_001_11 a verification code for a phone (kept in Store.smsCodes; no SMS is sent)
 *   y_001_4  add a member: the given card number (else one made here), name, grade, pay password and an opening
 *            amount kept as the card's balance with a top-up record; a phone already a member, or a card number
 *            already taken, is refused
 *   y_001_5  member list, filtered by gradeId and memberNumber (card number prefix, or the phone)
 *   y_001_12 reset a member's pay password
 *   y_001_7 / y_001_8   purchase (with refunds) / top-up records, filtered by grade, card, time
 *   y_001_9 / y_001_10  the same records totalled per member
 */
package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static backend.Call.money;
import static backend.Call.one;
import static backend.Call.row;

final class MemberApi {

    static void register(Map<String, Call.Handler> h) {
        h.put("y_001_3", MemberApi::grades);
        h.put("y_001_11", MemberApi::smsCode);
        h.put("y_001_4", MemberApi::add);
        h.put("y_001_5", MemberApi::list);
        h.put("y_001_12", MemberApi::resetPwd);
        h.put("y_001_7", c -> records(c, false));
        h.put("y_001_8", c -> records(c, true));
        h.put("y_001_9", c -> totals(c, false));
        h.put("y_001_10", c -> totals(c, true));
    }

    private static final Random RANDOM = new Random();

    /** Writes a card movement of the acting employee. */
    static void record(Call c, Store.Member m, String kind, String orderNo, BigDecimal before, BigDecimal price, int points) {
        Store.MemberRecord r = new Store.MemberRecord();
        r.id = c.store.newId();
        r.storeId = m.storeId;
        r.memberId = m.id;
        r.kind = kind;
        r.orderNumber = orderNo;
        r.beforePrice = before;
        r.price = price;
        r.afterPrice = m.balance;
        r.points = points;
        r.createTime = Store.now();
        r.employeeId = c.employeeId();
        r.employeeName = c.employeeName();
        c.store.memberRecords.add(r);
    }

    static List<Map<String, Object>> grades(Call c) {
        int storeId = c.storeId();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Grade g : c.store.grades)
            if (g.storeId == storeId) out.add(row("id", String.valueOf(g.id), "name", g.name));
        return out;
    }

    private static String phone(Call c) {
        String phone = c.str("phone");
        if (!phone.matches("1\\d{10}")) throw new Call.Fail("请输入正确的11位手机号码");
        return phone;
    }

    static List<Map<String, Object>> smsCode(Call c) {
        String phone = phone(c);
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        c.store.smsCodes.put(phone, code);
        return one(row("phoneValiCode", code, "phone", phone));
    }

    static List<Map<String, Object>> add(Call c) {
        int storeId = c.storeId();
        String phone = phone(c);
        for (Store.Member m : c.store.members)
            if (m.storeId == storeId && m.phone.equals(phone)) throw new Call.Fail("该手机号已经是会员");
        Store.Grade g = c.store.grade(c.integer("gradeId"));
        if (g == null || g.storeId != storeId) throw new Call.Fail("请选择会员等级");
        String pwd = c.str("payPwd");
        if (pwd.isEmpty()) throw new Call.Fail("请输入支付密码");
        long max = 100000;
        for (Store.Member m : c.store.members) {
            try {
                max = Math.max(max, Long.parseLong(m.carNum));
            } catch (NumberFormatException ignored) {
                // a card number that is not a number takes no part in the numbering
            }
        }
        String card = c.str("carNum");
        if (!card.isEmpty() && c.store.memberByCard(storeId, card) != null) throw new Call.Fail("该会员卡号已被使用");
        BigDecimal amount = c.has("money") ? c.dec("money") : BigDecimal.ZERO;
        if (amount == null || amount.signum() < 0) throw new Call.Fail("请输入正确的开卡金额");
        Store.Member m = new Store.Member();
        m.id = c.store.newId();
        m.storeId = storeId;
        m.carNum = card.isEmpty() ? String.valueOf(max + 1) : card;
        m.phone = phone;
        m.realName = c.has("realName") ? c.str("realName") : "";
        m.gradeId = g.id;
        m.payPwd = pwd;
        m.createdBy = c.employeeId();
        m.createdAt = Store.now();
        c.store.members.add(m);
        if (amount.signum() > 0) {
            m.balance = amount;
            record(c, m, "RECHARGE", "", BigDecimal.ZERO, amount, 0);
        }
        return one(row("id", String.valueOf(m.id), "carNum", m.carNum));
    }

    static Map<String, Object> memberRow(Call c, Store.Member m) {
        Store.Grade g = c.store.grade(m.gradeId);
        Store.Shop s = c.store.shop(m.storeId);
        return row("id", String.valueOf(m.id), "carNum", m.carNum, "realName", m.realName, "phone", m.phone,
                "yuE", money(m.balance), "gradeId", String.valueOf(m.gradeId), "gradeName", g == null ? "" : g.name,
                "storeName", s == null ? "" : s.name, "integral", String.valueOf(m.integral), "state", "激活",
                "createTime", m.createdAt);
    }

    static List<Map<String, Object>> list(Call c) {
        int storeId = c.storeId();
        int grade = c.integer("gradeId");
        String card = c.str("memberNumber");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.Member m : c.store.members) {
            if (m.storeId != storeId || (grade != 0 && m.gradeId != grade)) continue;
            if (!card.isEmpty() && !m.carNum.startsWith(card) && !m.phone.equals(card)) continue;
            rows.add(memberRow(c, m));
        }
        return c.has("pageSize") ? c.page(rows) : rows;
    }

    static List<Map<String, Object>> resetPwd(Call c) {
        Store.Member m = c.store.member(c.integer("id"));
        if (m == null || m.storeId != c.storeId()) throw new Call.Fail("会员不存在");
        String pwd = c.str("payPassword");
        if (pwd.isEmpty()) throw new Call.Fail("请输入新的支付密码");
        m.payPwd = pwd;
        return one(row("id", String.valueOf(m.id), "carNum", m.carNum));
    }

    /** The records of the store that pass the grade, card and time filters, newest first. */
    private static List<Store.MemberRecord> select(Call c, boolean recharge) {
        int storeId = c.storeId();
        int grade = c.integer("gradeId");
        String card = c.str("memberNumber");
        String from = time(c.str("startTime"), false), to = time(c.str("endTime"), true);
        List<Store.MemberRecord> out = new ArrayList<>();
        for (Store.MemberRecord r : c.store.memberRecords) {
            if (r.storeId != storeId || r.kind.equals("RECHARGE") != recharge) continue;
            Store.Member m = c.store.member(r.memberId);
            if (m == null || (grade != 0 && m.gradeId != grade) || (!card.isEmpty() && !m.carNum.equals(card))) continue;
            if ((from != null && r.createTime.compareTo(from) < 0) || (to != null && r.createTime.compareTo(to) > 0)) continue;
            out.add(0, r);
        }
        out.sort((a, b) -> b.createTime.compareTo(a.createTime));
        return out;
    }

    /** A typed date/time as "yyyy-MM-dd HH:mm:ss" text (a bare date is the start or end of that day), or null. */
    static String time(String t, boolean end) {
        t = t.trim().replace('/', '-').replace('.', '-');
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[ T](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?").matcher(t);
        if (!m.matches()) return null;
        String d = String.format("%s-%02d-%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        if (m.group(4) == null) return d + (end ? " 23:59:59" : " 00:00:00");
        return String.format("%s %02d:%02d:%02d", d, Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)),
                m.group(6) == null ? (end ? 59 : 0) : Integer.parseInt(m.group(6)));
    }

    static List<Map<String, Object>> records(Call c, boolean recharge) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.MemberRecord r : select(c, recharge)) {
            Store.Member m = c.store.member(r.memberId);
            Store.Grade g = c.store.grade(m.gradeId);
            out.add(row("id", String.valueOf(r.id), "orderNumber", r.orderNumber, "memberId", String.valueOf(m.id),
                    "memberGrade", g == null ? "" : g.name, "memberNumber", m.carNum, "memberName", m.realName,
                    "beforePrice", money(r.beforePrice), "price", money(r.price), "afterPrice", money(r.afterPrice),
                    "createTime", r.createTime, "employee", r.employeeName, "hyIntegral", String.valueOf(r.points)));
        }
        return out;
    }

    static List<Map<String, Object>> totals(Call c, boolean recharge) {
        Map<Integer, Object[]> acc = new LinkedHashMap<>(); // total, points, count
        for (Store.MemberRecord r : select(c, recharge)) {
            Object[] a = acc.computeIfAbsent(r.memberId, k -> new Object[]{BigDecimal.ZERO, 0, 0});
            a[0] = ((BigDecimal) a[0]).add(r.price);
            a[1] = (Integer) a[1] + r.points;
            a[2] = (Integer) a[2] + 1;
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<Integer, Object[]> e : acc.entrySet()) {
            Store.Member m = c.store.member(e.getKey());
            Store.Grade g = c.store.grade(m.gradeId);
            out.add(row("memberId", String.valueOf(m.id), "memberGrade", g == null ? "" : g.name,
                    "memberNumber", m.carNum, "memberName", m.realName, "totalPrice", money((BigDecimal) e.getValue()[0]),
                    "hyIntegral", String.valueOf(e.getValue()[1]), "recordCount", e.getValue()[2]));
        }
        return out;
    }
}
