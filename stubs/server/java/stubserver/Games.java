package stubserver;

import static stubserver.Server.ok;

import stubserver.Server.Fail;
import stubserver.Server.Req;
import stubserver.Server.Reply;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Games: download counts (1021, each finished download) and the once-per-user download gift (1038). */
final class Games {

    /** gameid -> finished downloads (the catalogue's down_num). */
    static final Map<String, Integer> downloads = new HashMap<>();
    /** "userid down_gameid" of each gift claimed. */
    static final Set<String> gifts = new HashSet<>();

    static void register() {
        Server.mid("1021", Games::downloaded);
        Server.mid("1038", Games::gift);
    }

    static Reply downloaded(Req r) {
        if ("2".equals(r.get("down"))) downloads.merge(r.need("gameid"), 1, Integer::sum);
        return ok(null);
    }

    /** 1038: the client shows the top-level description, on success and on failure alike. */
    static Reply gift(Req r) {
        String user = Store.user(r.need("userid")).optString("usercode");
        if (!gifts.add(user + " " + r.need("down_gameid"))) throw new Fail(301, "礼包已经领取过了");
        return ok("领取成功", null);
    }
}
