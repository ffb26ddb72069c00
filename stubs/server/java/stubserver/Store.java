package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

/** State shared by the areas: the users (in memory) and the operator's data file. */
final class Store {

    /** Keys of a user that replies show (the password and device stay here). */
    static final String[] USER_KEYS = {"usercode", "gender", "nickname", "avatarImg", "sort_key", "game_level",
            "user_is_manage", "pop", "signature", "last_online_time", "gameId", "email", "phone", "gamevip",
            "ex_param1", "exparam2"};

    static final SecureRandom RANDOM = new SecureRandom();

    static File dir;
    static JSONObject data;
    static final Map<String, JSONObject> users = new LinkedHashMap<>();
    static int lastId = 100000;

    /** The file of that name in a folder beside data.json, or null (not found). */
    static Server.Reply file(String folder, String path, String type) throws Exception {
        File f = new File(new File(dir, folder), new File(path).getName());
        return f.isFile() ? Server.bytes(type, Files.readAllBytes(f.toPath())) : null;
    }

    static void load(String folder) throws Exception {
        dir = new File(folder);
        data = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), "UTF-8"));
    }

    static JSONObject newUser(String gameid) throws Exception {
        String code = String.valueOf(++lastId);
        JSONObject u = new JSONObject();
        for (String k : USER_KEYS) u.put(k, "");
        u.put("usercode", code).put("gender", "0").put("nickname", "玩家" + code).put("sort_key", "#")
                .put("user_is_manage", "0").put("pop", "0").put("last_online_time", "0")
                .put("gameId", gameid == null ? "" : gameid);
        users.put(code, u);
        return u;
    }

    /** The user with this usercode; a failure when there is none. */
    static JSONObject user(String usercode) {
        JSONObject u = usercode == null ? null : users.get(usercode);
        if (u == null) throw new Server.Fail(201, "用户不存在");
        return u;
    }

    /** The first user whose field key has this value, or null. */
    static JSONObject find(String key, String value) {
        for (JSONObject u : users.values()) {
            if (value != null && value.equalsIgnoreCase(u.optString(key))) return u;
        }
        return null;
    }

    /** A user as the replies show it. */
    static JSONObject userJson(JSONObject u) throws Exception {
        return new JSONObject(u, USER_KEYS);
    }

    /** This game's settings from the data file ("games"), over those of "default". */
    static JSONObject game(String gameid) throws Exception {
        JSONObject games = data.getJSONObject("games");
        JSONObject g = new JSONObject(games.getJSONObject("default").toString());
        JSONObject own = gameid == null ? null : games.optJSONObject(gameid);
        if (own != null) for (String k : own.keySet()) g.put(k, own.get(k));
        return g;
    }

    static JSONArray list(String key) {
        JSONArray a = data.optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    /** A random code of six digits. */
    static String code() {
        return String.valueOf(100000 + RANDOM.nextInt(900000));
    }
}
