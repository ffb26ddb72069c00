package stubserver;

import static stubserver.Server.ok;

import stubserver.Server.Req;
import stubserver.Server.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The operator's content of data.json: notices (1008, those changed since the client's
 * updateTime), system broadcasts (1032) and the small-emotion pack (1001, its zip served at
 * /GameServer/emotions.zip). An entry without "gameid" is for every game. Its pictures may name
 * /GameServer/art/NAME.png: a plain square in a colour of its own, as no art exists.
 */
final class Notices {

    static void register() {
        Server.mid("1008", Notices::notices);
        Server.mid("1032", Notices::broadcasts);
        Server.mid("1001", Notices::emotions);
        Server.path("/GameServer/emotions.zip", Notices::emotionZip);
        Server.path("/GameServer/art/", r -> Server.bytes("image/png", square(r.path.hashCode() / (float) Integer.MAX_VALUE)));
    }

    /** The entries of data.json's list key for this game, as copies. */
    static List<JSONObject> forGame(String key, String gameid) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = Store.list(key);
        for (int i = 0; i < all.length(); i++) {
            JSONObject e = new JSONObject(all.getJSONObject(i).toString());
            String g = e.optString("gameid", gameid == null ? "" : gameid);
            if (g.equals(gameid == null ? "" : gameid)) out.add(e.put("gameid", g));
        }
        return out;
    }

    /** 1008: notices with an updateTime after the one given, newest first; image paths made URLs. */
    static Reply notices(Req r) throws Exception {
        long since = Long.parseLong(r.get("updateTime", "0"));
        List<JSONObject> list = forGame("notices", r.get("gameid"));
        list.removeIf(n -> n.optLong("updateTime") <= since);
        list.sort(Comparator.comparingLong((JSONObject n) -> n.optLong("updateTime")).reversed());
        for (JSONObject n : list) {
            for (String k : new String[]{"backgroud_imgurl", "head_icon"}) {
                if (n.optString(k).startsWith("/")) n.put(k, r.base() + n.getString(k));
            }
        }
        JSONObject game = Store.game(r.get("gameid"));
        return ok(new JSONObject().put("notice_nums", game.optInt("notice_nums", 6))
                .put("enable_noticename", game.optInt("enable_noticename", 1)).put("hotNotice_info", new JSONArray(list)));
    }

    static Reply broadcasts(Req r) throws Exception {
        return ok(new JSONObject().put("broadcast_list", new JSONArray(forGame("broadcasts", r.get("gameid")))));
    }

    /** 1001: content is JSON text, as the client reads it; it needs a top-level description. */
    static Reply emotions(Req r) throws Exception {
        JSONObject down = new JSONObject().put("emotions_version", Store.data.getJSONObject("emotions").getDouble("version"))
                .put("emotions_url", r.base() + "/GameServer/emotions.zip");
        return Server.json(new JSONObject().put("status", 0).put("code", 0).put("description", "成功")
                .put("content", new JSONObject().put("emotions_down", down).toString()));
    }

    /** The pack: a plain square of its own colour for each name of data.json's emotions.names. */
    static Reply emotionZip(Req r) throws Exception {
        JSONArray names = Store.data.getJSONObject("emotions").getJSONArray("names");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < names.length(); i++) {
                zip.putNextEntry(new ZipEntry(names.getString(i) + ".png"));
                zip.write(square(i / (float) names.length()));
                zip.closeEntry();
            }
        }
        return Server.bytes("application/zip", bytes.toByteArray());
    }

    /** A PNG of a plain 48-pixel square of this hue. */
    static byte[] square(float hue) throws Exception {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int p = 0; p < 48 * 48; p++) image.setRGB(p % 48, p / 48, Color.HSBtoRGB(hue, 0.6f, 0.95f));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
