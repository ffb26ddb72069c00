package stubserver;

import static stubserver.Server.ok;

import stubserver.Server.Fail;
import stubserver.Server.Req;
import stubserver.Server.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Mail: users write and answer mails (1027), the mailbox lists what is new since the last fetch
 * (1037) with the operator's mails of data.json ("mails": system mails, type 0, and red packets,
 * type 2), and a red packet is claimed once per user (1020).
 */
final class Mail {

    static final long SAVE_TIME = 30L * 24 * 3600 * 1000;
    /** The operator's mails (data.json) are sent their send_time ms after the server starts. */
    static final long STARTED = System.currentTimeMillis();

    /** email_index -> thread {email_index, gameid, a, b (its two users), entries, send_time}. */
    static final Map<String, JSONObject> threads = new LinkedHashMap<>();
    /** "usercode email_index" of each red packet claimed. */
    static final Set<String> claimed = new HashSet<>();

    static void register() {
        Server.mid("1027", Mail::send);
        Server.mid("1037", Mail::mailbox);
        Server.mid("1020", Mail::claim);
    }

    /** The latest send_time given: each mail gets a later one, so the newest-first order has no ties. */
    private static long last;

    static Reply send(Req r) throws Exception {
        String from = Store.user(r.need("send_user")).getString("usercode");
        String to = Store.user(r.need("usercode")).getString("usercode");
        String index = r.need("indexid");
        JSONObject t = threads.get(index);
        if (t == null) {
            t = new JSONObject().put("email_index", index).put("gameid", r.get("gameid", "")).put("a", from)
                    .put("b", to).put("entries", new JSONArray()).put("send_time", 0L);
            threads.put(index, t);
        } else if (!from.equals(t.getString("a")) && !from.equals(t.getString("b"))) {
            throw new Fail(401, "无权回复该邮件");
        }
        long now = last = Math.max(System.currentTimeMillis(), last + 1);
        t.getJSONArray("entries").put(new JSONObject().put("send_time", now)
                .put("email_content", r.need("email_content")).put("send_user", from));
        t.put("send_time", now);
        return ok("发送成功", null);
    }

    /** 1037: my mails with a send_time after the one given, newest first. */
    static Reply mailbox(Req r) throws Exception {
        String me = Store.user(r.need("usercode")).getString("usercode");
        long since = Long.parseLong(r.get("send_time", "0"));
        String game = r.get("gameid", "");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : threads.values()) {
            if (t.getLong("send_time") <= since || !game.equals(t.getString("gameid"))) continue;
            if (!me.equals(t.getString("a")) && !me.equals(t.getString("b"))) continue;
            JSONObject other = Store.user(me.equals(t.getString("a")) ? t.getString("b") : t.getString("a"));
            StringBuilder text = new StringBuilder();
            JSONArray entries = t.getJSONArray("entries");
            for (int i = 0; i < entries.length(); i++) {
                text.append(i == 0 ? "" : "__" + t.getString("email_index") + "__").append(entries.get(i));
            }
            list.add(new JSONObject().put("gameid", game).put("send_user", other.getString("usercode"))
                    .put("send_user_name", other.getString("nickname")).put("avatarImg", other.getString("avatarImg"))
                    .put("email_index", t.getString("email_index")).put("reply_index", "0").put("email_type", 1)
                    .put("email_content", text.toString()).put("redbg_content", "")
                    .put("send_time", t.getLong("send_time")).put("end_time", String.valueOf(t.getLong("send_time") + SAVE_TIME))
                    .put("is_read", 0).put("is_receive", 0));
        }
        for (JSONObject m : Notices.forGame("mails", game)) {
            m.put("send_time", STARTED + m.getLong("send_time"));
            if (m.getLong("send_time") <= since) continue;
            list.add(m.put("is_read", 0).put("is_receive", claimed.contains(me + " " + m.getString("email_index")) ? 1 : 0));
        }
        list.sort(Comparator.comparingLong((JSONObject m) -> m.optLong("send_time")).reversed());
        return ok(new JSONObject().put("email_info", new JSONArray(list)));
    }

    /** 1020: is_recive 0 when this call claims the red packet, 1 when it was claimed before. */
    static Reply claim(Req r) throws Exception {
        String me = Store.user(r.need("usercode")).getString("usercode");
        String index = r.need("email_id");
        JSONArray mails = Store.list("mails");
        for (int i = 0; i < mails.length(); i++) {
            JSONObject m = mails.getJSONObject(i);
            if (index.equals(m.getString("email_index")) && m.getInt("email_type") == 2) {
                return ok(new JSONObject().put("is_recive", claimed.add(me + " " + index) ? 0 : 1));
            }
        }
        throw new Fail(402, "红包不存在");
    }
}
