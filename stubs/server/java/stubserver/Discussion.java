package stubserver;

import static stubserver.Server.ok;

import stubserver.Server.Fail;
import stubserver.Server.Req;
import stubserver.Server.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The discussion board: the boards and the operator's red-envelope topics come from data.json
 * ("boards", "operator", "red_envelopes"); topics and replies posted, likes and claims are kept.
 *   500 boards -> group_info[]      501 groupid ("0": all) -> the topics with their replies
 *   502 msg_sn -> that topic with its replies (num 0: no such topic)
 *   503 send a topic (main_sn "0") or a reply      504 like (goo 1) or take it back (goo 0)
 *   505 claim the red envelope of a topic -> state "1" (redEnvelope, description), "101" had it, "0" none left
 * A message as sent: sn, main_sn, type, group_id, group_name, user_id, text, pics, time, top,
 * goo (likes), me_goo, reply (replies; of a red envelope: claims), extra (of a red envelope: how
 * many there are), me_got (I claimed it).
 */
final class Discussion {

    /** Topics and replies, oldest first. */
    static final List<JSONObject> messages = new ArrayList<>();
    static final Map<String, Set<String>> likes = new HashMap<>();
    static final Map<String, Set<String>> claims = new HashMap<>();

    static void register() {
        try {
            JSONObject operator = Store.data.optJSONObject("operator");
            if (operator != null) Store.users.put(operator.getString("usercode"), operator);
            long time = System.currentTimeMillis() - 3600_000L;
            for (JSONObject e : objects("red_envelopes")) {
                messages.add(new JSONObject(e.toString()).put("type", 3001).put("main_sn", "0")
                        .put("user_id", operator.getString("usercode")).put("time", time += 1000).put("top", "0"));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Server.mid("500", Discussion::boards);
        Server.mid("501", r -> list(r, r.get("groupid", "0"), null));
        Server.mid("502", r -> list(r, null, r.need("msg_sn")));
        Server.mid("503", Discussion::send);
        Server.mid("504", Discussion::like);
        Server.mid("505", Discussion::claim);
    }

    static List<JSONObject> objects(String key) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray a = Store.list(key);
        for (int i = 0; i < a.length(); i++) list.add(a.getJSONObject(i));
        return list;
    }

    static JSONObject board(String id) throws Exception {
        for (JSONObject b : objects("boards")) {
            if (b.getString("group_id").equals(id)) return b;
        }
        return null;
    }

    static JSONObject find(String sn) throws Exception {
        for (JSONObject m : messages) {
            if (m.getString("sn").equals(sn)) return m;
        }
        return null;
    }

    static Set<String> of(Map<String, Set<String>> map, String sn) {
        return map.computeIfAbsent(sn, k -> new HashSet<>());
    }

    static Reply boards(Req r) throws Exception {
        JSONArray info = new JSONArray();
        for (JSONObject o : objects("boards")) {
            JSONObject b = new JSONObject(o.toString());
            int topics = 0, today = 0;
            long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            for (JSONObject m : messages) {
                if (m.getString("group_id").equals(b.getString("group_id")) && "0".equals(m.getString("main_sn"))) {
                    topics++;
                    if (m.getLong("time") >= midnight) today++;
                }
            }
            info.put(b.put("agree_join_status", "0").put("group_main_chat", topics).put("today_main_chat", today)
                    .put("unread_main_chat", 0).put("bg_icon_url", "null").put("shutup_status", "0"));
        }
        return ok(new JSONObject().put("group_info", info));
    }

    /** The topics of a board (or the one topic sn), each followed by its replies, as this user sees them. */
    static Reply list(Req r, String groupid, String sn) throws Exception {
        String me = r.get("usercode", "");
        JSONArray out = new JSONArray();
        int num = 0;
        for (JSONObject t : messages) {
            boolean wanted = sn != null ? t.getString("sn").equals(sn) : "0".equals(groupid) || t.getString("group_id").equals(groupid);
            if (!wanted || !"0".equals(t.getString("main_sn"))) continue;
            num++;
            out.put(view(t, me));
            for (JSONObject m : messages) {
                if (m.getString("main_sn").equals(t.getString("sn"))) out.put(view(m, me));
            }
        }
        JSONObject b = sn == null ? board(groupid) : null;
        return ok(new JSONObject().put("num", num).put("title", b == null ? "" : b.getString("group_name")).put("messages", out));
    }

    static JSONObject view(JSONObject m, String me) throws Exception {
        String sn = m.getString("sn");
        JSONObject v = new JSONObject(m.toString());
        JSONObject b = board(m.getString("group_id"));
        int replies = 0;
        for (JSONObject x : messages) {
            if (x.getString("main_sn").equals(sn)) replies++;
        }
        boolean red = m.getInt("type") == 3001;
        v.remove("red");
        return v.put("group_name", b == null ? "" : b.getString("group_name")).put("goo", of(likes, sn).size())
                .put("me_goo", of(likes, sn).contains(me) ? 1 : 0)
                .put("reply", red ? of(claims, sn).size() : replies).put("extra", red ? m.optString("total") : "")
                .put("me_got", of(claims, sn).contains(me) ? 1 : 0);
    }

    static Reply send(Req r) throws Exception {
        Store.user(r.need("usercode"));
        String sn = r.need("msg_sn");
        if (find(sn) != null) return ok(new JSONObject());
        String mainSn = r.get("main_sn", "0");
        JSONObject topic = find(mainSn);
        if (!"0".equals(mainSn) && topic == null) throw new Fail(301, "主话题不存在");
        String groupid = topic != null ? topic.getString("group_id") : r.need("groupid");
        JSONObject b = board(groupid);
        if (b == null) throw new Fail(302, "版块不存在");
        if ("0".equals(b.optString("user_permission"))) throw new Fail(303, "该版块禁止发言");
        String text = r.get("text");
        if (text == null || text.trim().isEmpty()) throw new Fail(304, "内容不能为空");
        messages.add(new JSONObject().put("sn", sn).put("main_sn", mainSn).put("type", Integer.parseInt(r.get("type", "2001")))
                .put("group_id", groupid).put("user_id", r.get("usercode")).put("text", text).put("pics", r.get("pics", ""))
                .put("time", System.currentTimeMillis()).put("top", "0"));
        return ok(new JSONObject());
    }

    static JSONObject topic(Req r) throws Exception {
        JSONObject t = find(r.need("msg_sn"));
        if (t == null || !"0".equals(t.getString("main_sn"))) throw new Fail(301, "主话题不存在");
        return t;
    }

    static Reply like(Req r) throws Exception {
        String me = Store.user(r.need("usercode")).getString("usercode");
        Set<String> liked = of(likes, topic(r).getString("sn"));
        if ("1".equals(r.get("goo"))) liked.add(me);
        else liked.remove(me);
        return ok(new JSONObject().put("goo", liked.size()));
    }

    static Reply claim(Req r) throws Exception {
        String me = Store.user(r.need("usercode")).getString("usercode");
        JSONObject t = topic(r);
        if (t.getInt("type") != 3001) throw new Fail(305, "不是红包话题");
        Set<String> got = of(claims, t.getString("sn"));
        JSONObject c = new JSONObject();
        if (got.contains(me)) return ok(c.put("state", "101"));
        if (got.size() >= t.optInt("total")) return ok(c.put("state", "0"));
        got.add(me);
        return ok(c.put("state", "1").put("redEnvelope", t.getString("red")).put("description", t.getString("description")));
    }
}
