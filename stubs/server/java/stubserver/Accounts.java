package stubserver;

import static stubserver.Server.ok;

import stubserver.Server.Fail;
import stubserver.Server.Req;
import stubserver.Server.Reply;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Accounts: device (tourist) login, phone and e-mail accounts with verification codes, password
 * login and change, profile update, the SDK switch, real names. Both login servers use these.
 */
final class Accounts {

    /** Request field -> user field, for 1007 and for the login bean ("userinfo") of 1000/1024. */
    static final String[][] PROFILE = {{"nickName", "nickname"}, {"mood", "signature"}, {"avatarImg", "avatarImg"},
            {"sex", "gender"}, {"gameLevel", "game_level"}, {"expandInfo", "gamevip"}, {"exparam1", "ex_param1"},
            {"exparam2", "exparam2"}};
    static final String[][] LOGIN_BEAN = {{"nickname", "nickname"}, {"avatarImg", "avatarImg"}, {"sex", "gender"},
            {"gamelevel", "game_level"}, {"ex_params", "gamevip"}, {"ex_param1", "ex_param1"},
            {"ex_param2", "exparam2"}};

    /** Phone or e-mail -> the last code issued for it; the targets whose code was given back. */
    static final Map<String, String> codes = new HashMap<>();
    static final Set<String> verified = new HashSet<>();
    /** Device -> {username, cardno} (1055). */
    static final Map<String, JSONObject> realNames = new HashMap<>();

    static void register() {
        Server.mid("1000", Accounts::deviceLogin);
        Server.mid("1024", Accounts::passwordLogin);
        Server.mid("1022", r -> byType(r, "phone"));
        Server.mid("1023", r -> byType(r, "phone"));
        Server.mid("1035", r -> byType(r, "email"));
        Server.mid("1036", r -> byType(r, "email"));
        Server.mid("1025", Accounts::changePassword);
        Server.mid("1007", Accounts::updateProfile);
        Server.mid("1034", Accounts::sdkEnabled);
        Server.mid("1055", Accounts::realName);
    }

    /** 1000: the account of this device, made on its first login. */
    static Reply deviceLogin(Req r) throws Exception {
        String mac = r.need("MAC");
        JSONObject u = Store.find("device", mac);
        if (u == null) u = Store.newUser(r.get("gameid")).put("device", mac);
        return login(r, u);
    }

    /** 1024: an account by phone or e-mail ("type") and password. */
    static Reply passwordLogin(Req r) throws Exception {
        String key = "email".equals(r.get("type")) ? "email" : "phone";
        JSONObject u = Store.find(key, r.need("phone"));
        if (u == null) throw new Fail(202, "账号不存在");
        if (!u.optString("password").equals(r.get("password"))) throw new Fail(203, "密码错误");
        return login(r, u);
    }

    static Reply login(Req r, JSONObject u) throws Exception {
        String bean = r.get("userinfo");
        if (bean != null) apply(u, new JSONObject(bean), LOGIN_BEAN);
        u.put("last_online_time", String.valueOf(System.currentTimeMillis()));
        JSONObject game = Store.game(r.get("gameid"));
        return ok(new JSONObject().put("user_info", Store.userJson(u))
                .put("isRecommentGame", game.optString("isRecommentGame"))
                .put("isCanSendPicture", game.optString("isCanSendPicture")));
    }

    /** Copies the given fields (from -> to) that are present and not empty. */
    static void apply(JSONObject u, JSONObject from, String[][] map) throws Exception {
        for (String[] m : map) {
            String v = from.optString(m[0]);
            if (!v.isEmpty() && !v.equals("null")) u.put(m[1], v);
        }
        String nick = u.optString("nickname");
        char c = nick.isEmpty() ? '#' : Character.toUpperCase(nick.charAt(0));
        u.put("sort_key", c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#");
    }

    /**
     * 1022/1023 (phone) and 1035/1036 (e-mail), by "type": getverifynum/getchecknum issue a code
     * (printed on the console, as no SMS or mail exists), verify checks it; register, lookforPWD
     * and alterPhone need the code of that phone or e-mail verified first and use it up. Without a
     * type, 1035 registers an e-mail account at once and 1036 mails a new password.
     */
    static Reply byType(Req r, String key) throws Exception {
        String target = r.need(key);
        String type = r.get("type", "");
        switch (type) {
            case "getverifynum":
            case "getchecknum":
                String code = Store.code();
                codes.put(target, code);
                verified.remove(target);
                Server.log("verification code for " + target + ": " + code);
                return ok("验证码已发送", null);
            case "verify":
                if (!codes.containsKey(target) || !codes.get(target).equals(r.get("verify_num"))) {
                    throw new Fail(204, "验证码错误");
                }
                verified.add(target);
                return ok("验证成功", null);
            case "":
                if ("1036".equals(r.get("mid"))) return mailPassword(target);
                if ("1035".equals(r.get("mid"))) return create(r, key, target);
        }
        JSONObject u = Store.find(key, target);
        String old = r.get("old_phone");
        if (type.equals("alterPhone") && (old == null || Store.find(key, old) == null)) throw new Fail(206, "原手机号未注册");
        if (type.equals("lookforPWD") && u == null) throw new Fail(206, "账号未注册");
        if (!type.equals("lookforPWD") && u != null) throw new Fail(205, "账号已注册");
        if (!verified.remove(target)) throw new Fail(207, "请先获取并验证验证码");
        codes.remove(target);
        switch (type) {
            case "lookforPWD":
                u.put("password", r.need("password"));
                break;
            case "alterPhone":
                u = Store.find(key, old).put(key, target);
                break;
            default:
                return create(r, key, target);
        }
        return ok(new JSONObject().put("user_register_result", u.getString("usercode")));
    }

    static Reply create(Req r, String key, String target) throws Exception {
        if (Store.find(key, target) != null) throw new Fail(205, "账号已注册");
        String password = r.need("password");
        JSONObject u = Store.newUser(r.get("gameid")).put(key, target).put("password", password);
        return ok("注册成功", new JSONObject().put("user_register_result", u.getString("usercode")));
    }

    static Reply mailPassword(String email) throws Exception {
        JSONObject u = Store.find("email", email);
        if (u == null) throw new Fail(206, "该邮箱未注册");
        String password = Store.code();
        u.put("password", password);
        Server.log("mail to " + email + ": new password " + password);
        String text = "找回成功,新密码已发送到邮箱";
        return ok(text, new JSONObject().put("description", text));
    }

    /** 1025: a new password when the old one is given. */
    static Reply changePassword(Req r) throws Exception {
        JSONObject u = Store.user(r.need("userid"));
        if (!u.optString("password").equals(r.get("old_password", ""))) throw new Fail(203, "原密码错误");
        u.put("password", r.need("password"));
        return ok("修改成功", null);
    }

    /** 1007: changes the fields sent (an empty avatar keeps the old one). */
    static Reply updateProfile(Req r) throws Exception {
        JSONObject u = Store.user(r.need("usercode"));
        apply(u, new JSONObject(r.params), PROFILE);
        return ok(new JSONObject().put("user_update", Store.userJson(u)));
    }

    /** 1034: whether the community is open for this game (data file, "games"). */
    static Reply sdkEnabled(Req r) throws Exception {
        JSONObject game = Store.game(r.get("gameid"));
        JSONObject enable = new JSONObject().put("enable_system", game.optString("enable_system"))
                .put("msg", game.optString("msg"));
        return ok(new JSONObject().put("enable", enable));
    }

    /** 1055: the real name and ID card number given for this device. */
    static Reply realName(Req r) throws Exception {
        realNames.put(r.need("MAC"), new JSONObject().put("username", r.need("username")).put("cardno", r.need("cardno")));
        return ok("保存成功", null);
    }
}
