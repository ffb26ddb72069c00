package stubserver;

import stubserver.Server.Req;
import stubserver.Server.Reply;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * The game's own server (sdk.example:5555) beside the login check:
 *   POST /cp/user/offlinemsg, JSON body {"uid": channel user} -> {"data":{"offlinemsg":"..."}}:
 *       "offlinemsg" of data.json, once for each user; "" when that user already had it.
 *   GET /cp/res/NAME -> the file files/NAME of this folder, or 404 when there is none.
 */
final class GameGlue {

    /** The users that were given the offline message. */
    static final Set<String> delivered = new HashSet<>();

    static void register() {
        Server.path("/cp/user/offlinemsg", GameGlue::offlineMessage);
        Server.path("/cp/res/", GameGlue::file);
    }

    static Reply offlineMessage(Req r) throws Exception {
        String uid = new JSONObject(new String(r.body, StandardCharsets.UTF_8)).optString("uid");
        String msg = delivered.add(uid) ? Store.data.optString("offlinemsg") : "";
        return Server.json(new JSONObject().put("data", new JSONObject().put("offlinemsg", msg)));
    }

    static Reply file(Req r) throws Exception {
        return Store.file("files", r.path, "application/octet-stream");
    }
}
