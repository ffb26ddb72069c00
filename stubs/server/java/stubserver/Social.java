package stubserver;

import static stubserver.Server.ok;

import stubserver.Server.Req;
import stubserver.Server.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Users and friends: a profile with my relation to him (1006), my friends (1012), add and remove
 * a friend (1013, 1014), the popularity ranking (1029). A user's "pop" is how many have added him.
 */
final class Social {

    /** usercode -> (friend's usercode -> time he was added, ms). */
    static final Map<String, Map<String, Long>> friends = new HashMap<>();

    static void register() {
        Server.mid("1006", Social::profile);
        Server.mid("1012", Social::friendList);
        Server.mid("1013", r -> setFriend(r, true));
        Server.mid("1014", r -> setFriend(r, false));
        Server.mid("1029", Social::ranking);
    }

    static Map<String, Long> of(String usercode) {
        return friends.computeIfAbsent(usercode, k -> new LinkedHashMap<>());
    }

    /** A user as the lists show him to me: his keys, relation_flag, and fans_time (when he added me). */
    static JSONObject friendJson(String me, JSONObject u) throws Exception {
        String other = u.getString("usercode");
        int flag = of(me).containsKey(other) ? 1 : 0;
        Long fan = of(other).get(me);
        return Store.userJson(u).put("relation_flag", flag).put("attention_flag", flag)
                .put("fans_time", fan == null ? "" : String.valueOf(fan)).put("distance", "");
    }

    static Reply profile(Req r) throws Exception {
        String me = r.need("usercode");
        return ok(new JSONObject().put("user_detail", friendJson(me, Store.user(r.need("friendcode")))));
    }

    static Reply friendList(Req r) throws Exception {
        String me = Store.user(r.need("usercode")).getString("usercode");
        JSONArray list = new JSONArray();
        for (String f : of(me).keySet()) list.put(friendJson(me, Store.user(f)));
        return ok(new JSONObject().put("total", list.length()).put("friend_lists", list));
    }

    static Reply setFriend(Req r, boolean add) throws Exception {
        String me = Store.user(r.need("userid_myself")).getString("usercode");
        JSONObject other = Store.user(r.need("userid_other"));
        Map<String, Long> mine = of(me);
        boolean had = mine.containsKey(other.getString("usercode"));
        if (add && !had) mine.put(other.getString("usercode"), System.currentTimeMillis());
        if (!add && had) mine.remove(other.getString("usercode"));
        if (add != had) other.put("pop", String.valueOf(other.optInt("pop") + (add ? 1 : -1)));
        return ok(new JSONObject().put("attention_flag", add ? 1 : 0));
    }

    /** 1029: all users by popularity, most popular first, one page (pageNo from 0). */
    static Reply ranking(Req r) throws Exception {
        String me = Store.user(r.need("usercode")).getString("usercode");
        List<JSONObject> all = new ArrayList<>(Store.users.values());
        all.sort((a, b) -> b.optInt("pop") - a.optInt("pop"));
        int size = Integer.parseInt(r.get("pageSize", "10"));
        int from = Integer.parseInt(r.get("pageNo", "0")) * size;
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) page.put(friendJson(me, all.get(i)));
        return ok(new JSONObject().put("num", page.length()).put("user_lists", page));
    }
}
