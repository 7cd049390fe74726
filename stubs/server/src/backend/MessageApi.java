/*
 * Stand-in for the shop's backend (test support, not the real server): messages and notices.
 *   x_003_11 the store's unhandled messages, oldest first (polled by the app's services)
 *   x_003_25 message history: every message not deleted, newest first, with isRead
 *   y_003_12 mark a message read (and handled)
 *   y_003_22 delete a message
 *   y_001_13 store notices, newest first
 * A message is also handled when its order is accepted, shipped or collected (OrderApi), whether
 * or not the request carried its messageId.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Call.one;
import static backend.Call.row;

final class MessageApi {

    static void register(Map<String, Call.Handler> h) {
        h.put("x_003_11", c -> messages(c, false));
        h.put("x_003_25", c -> messages(c, true));
        h.put("y_003_12", MessageApi::read);
        h.put("y_003_22", MessageApi::delete);
        h.put("y_001_13", MessageApi::notices);
    }

    static Map<String, Object> messageRow(Store.Message m) {
        return row("id", String.valueOf(m.id), "type", m.type, "title", m.title, "content", m.content,
                "contentType", m.contentType, "orderNumber", m.orderNumber, "receiveTime", m.receiveTime,
                "isRead", m.isRead);
    }

    static List<Map<String, Object>> messages(Call c, boolean history) {
        int storeId = c.storeId();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Message m : c.store.messages) {
            if (m.storeId != storeId || m.deleted || (!history && m.handled)) continue;
            if (history) out.add(0, messageRow(m));
            else out.add(messageRow(m));
        }
        return out;
    }

    private static Store.Message find(Call c) {
        Store.Message m = c.store.message(c.integer("messageId"));
        if (m == null || m.deleted) throw new Call.Fail("消息不存在");
        return m;
    }

    static List<Map<String, Object>> read(Call c) {
        Store.Message m = find(c);
        m.isRead = "1";
        m.handled = true;
        return one(messageRow(m));
    }

    static List<Map<String, Object>> delete(Call c) {
        Store.Message m = find(c);
        m.deleted = true;
        return one(row("id", String.valueOf(m.id), "result", "success"));
    }

    /** Marks read and handled the request's messageId and the order's messages of the given types. */
    static void handled(Call c, String orderNo, String... types) {
        Store.Message byId = c.store.message(c.integer("messageId"));
        for (Store.Message m : c.store.messages) {
            boolean hit = m == byId;
            for (String t : types) hit |= t.equals(m.type) && m.orderNumber.equals(orderNo);
            if (hit) {
                m.isRead = "1";
                m.handled = true;
            }
        }
    }

    static List<Map<String, Object>> notices(Call c) {
        int storeId = c.storeId();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Notice n : c.store.notices)
            if (n.storeId == storeId)
                out.add(0, row("id", String.valueOf(n.id), "title", n.title, "type", n.type,
                        "startTime", n.startTime, "content", n.content));
        return out;
    }
}
