package stubserver;

import stubserver.Server.Fail;
import stubserver.Server.Reply;
import stubserver.Server.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The Xo SDK's other servers on community.example:80 (its login requests are in Accounts):
 *   POST /GameServer/platform/report  the reporting platform (com.hm.util.xo.JallatroPlatform):
 *       form fields of one event, "flag" (1 device init, 2 register, 3 login, 4 recharge) and
 *       "sign" = lower-case hex MD5 (UTF-8) of the other fields sorted by name as
 *       "name=value&..." followed by "&key=" and the app key of the event's appid ("xoAppKeys"
 *       in data.json). A good sign: the event is kept, status 0; else status -1.
 *   POST /GameServer/log/action  the action log (com.jallatro.client): form field "params",
 *       JSON {"lg": "action:desc:time#..."}; each entry is kept.
 *   POST /GameServer/log/tg  a promo event: "params", JSON {"tg", "scName", "err", "scHs"}; kept.
 *   POST /GameServer/tg/games  the promo games ("promoGames" in data.json) as a bare JSON array,
 *       each with "iconUrl" = GET /GameServer/tg/icon/<iconName>, the file tg/<iconName> here.
 */
final class Xo {

    static final List<JSONObject> events = new ArrayList<>();
    static final List<String> actions = new ArrayList<>();
    static final List<JSONObject> promoEvents = new ArrayList<>();

    static void register() {
        Server.path("/GameServer/platform/report", Xo::report);
        Server.path("/GameServer/log/action", Xo::action);
        Server.path("/GameServer/log/tg", Xo::promoEvent);
        Server.path("/GameServer/tg/games", Xo::games);
        Server.path("/GameServer/tg/icon/", Xo::icon);
    }

    static Reply report(Req r) throws Exception {
        String key = Store.data.getJSONObject("xoAppKeys").optString(r.get("appid", ""), null);
        Map<String, String> fields = new TreeMap<>(r.params);
        fields.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> f : fields.entrySet()) text.append(f.getKey()).append('=').append(f.getValue()).append('&');
        if (key == null || !Channel.md5(text + "key=" + key).equals(r.get("sign"))) throw new Fail(301, "签名错误");
        events.add(new JSONObject(fields));
        return Server.ok(new JSONObject().put("events", events.size()));
    }

    static Reply action(Req r) throws Exception {
        for (String entry : new JSONObject(r.need("params")).getString("lg").split("#")) {
            if (!entry.isEmpty()) actions.add(entry);
        }
        return Server.ok(new JSONObject().put("entries", actions.size()));
    }

    static Reply promoEvent(Req r) throws Exception {
        promoEvents.add(new JSONObject(r.need("params")));
        return Server.ok(null);
    }

    static Reply games(Req r) throws Exception {
        JSONArray games = new JSONArray(Store.list("promoGames").toString());
        for (int i = 0; i < games.length(); i++) {
            JSONObject game = games.getJSONObject(i);
            game.put("iconUrl", r.base() + "/GameServer/tg/icon/" + game.getString("iconName"));
        }
        return Server.text("application/json; charset=utf-8", games.toString());
    }

    static Reply icon(Req r) throws Exception {
        return Store.file("tg", r.path, "image/png");
    }
}
