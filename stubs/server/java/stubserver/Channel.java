package stubserver;

import stubserver.Server.Req;
import stubserver.Server.Reply;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;

/**
 * The channel SDK's side (sdk.example:5555): the sign-in stand-in reports each channel user it
 * logs in, and the game's login check (payment/CheckLoginTask) asks whether its sign is good:
 *   GET /cp/user/login?userId=ID                       -> "SUCCESS"; ID is now logged in
 *   GET /cp/user/paylog/checkLoginP?userId=ID&sign=S   -> "SUCCESS" when ID is logged in and
 *       S = lower-case hex MD5 of the UTF-8 bytes of ID + appKey, else "FAIL".
 * appKey is "channelAppKey" of data.json, the same value as the app's SdkConfig.appKey.
 */
final class Channel {

    static final Set<String> loggedIn = new HashSet<>();

    static void register() {
        Server.path("/cp/user/login", Channel::login);
        Server.path("/cp/user/paylog/checkLoginP", Channel::check);
    }

    static Reply login(Req r) {
        loggedIn.add(r.need("userId"));
        return Server.text("text/plain", "SUCCESS");
    }

    static Reply check(Req r) throws Exception {
        String id = r.get("userId", "");
        boolean good = loggedIn.contains(id) && md5(id + Store.data.getString("channelAppKey")).equals(r.get("sign"));
        return Server.text("text/plain", good ? "SUCCESS" : "FAIL");
    }

    static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }
}
