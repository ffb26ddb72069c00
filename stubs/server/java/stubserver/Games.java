package stubserver;

import static stubserver.Server.ok;

import stubserver.Server.Fail;
import stubserver.Server.Req;
import stubserver.Server.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Games: the catalogue of data.json's "game_list" (1039), its icons and screenshots (files in
 * game/) and APK files (made from each game's entry), download counts (1021, each finished
 * download) and the once-per-user download gift (1038).
 */
final class Games {

    /** gameid -> finished downloads (the catalogue's down_num). */
    static final Map<String, Integer> downloads = new HashMap<>();
    /** "userid down_gameid" of each gift claimed. */
    static final Set<String> gifts = new HashSet<>();

    static void register() {
        Server.mid("1021", Games::downloaded);
        Server.mid("1038", Games::gift);
        Server.mid("1039", Games::catalogue);
        Server.path("/GameServer/game/", Games::file);
    }

    /** 1039: the games, with their download counts and the URL of their APK. */
    static Reply catalogue(Req r) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray all = Store.list("game_list");
        for (int i = 0; i < all.length(); i++) {
            JSONObject g = new JSONObject(all.getJSONObject(i).toString());
            String id = g.getString("gameid");
            list.put(g.put("down_num", downloads.getOrDefault(id, 0))
                    .put("apkInfo", r.base() + "/GameServer/game/" + id + ".apk"));
        }
        return ok(new JSONObject().put("game_list", list));
    }

    /** An icon or screenshot from game/, or GAMEID.apk: a zip naming the game's package, apk_size long. */
    static Reply file(Req r) throws Exception {
        String name = new File(r.path).getName();
        JSONArray all = Store.list("game_list");
        for (int i = 0; i < all.length(); i++) {
            JSONObject g = all.getJSONObject(i);
            if (name.equals(g.getString("gameid") + ".apk")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(out)) {
                    zip.putNextEntry(new ZipEntry("package.txt"));
                    zip.write(g.getString("apk_bag").getBytes(StandardCharsets.UTF_8));
                    zip.putNextEntry(new ZipEntry("data.bin"));
                    byte[] data = new byte[g.optInt("apk_size", 100000)];
                    new Random(name.hashCode()).nextBytes(data);
                    zip.write(data);
                }
                return Server.bytes("application/vnd.android.package-archive", out.toByteArray());
            }
        }
        return Store.file("game", name, "image/png");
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
