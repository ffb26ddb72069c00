/*
 * Holds one user's profile as strings. parse_data fills it from a server JSON object, update
 * merges newer data into it, and userOneBeanToJsonStr writes it back to JSON. The reader and the
 * writer share keys that differ from the field names: usercode for the user id, avatarImg for the
 * avatar, gamevip for expandInfo and pop for popularity. The writer covers only part of what the
 * reader accepts. Several fields start with non-null defaults, so a bean parsed from sparse JSON
 * still holds "0" for level, popularity and the manage flag, and those defaults take part in
 * update.
 */
package com.LorvoVia.sdk.bean.userinfo;

import android.text.TextUtils;

import com.LorvoVia.sdk.helper.Auto_CharHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class Auto_BeanUserInfoOneItem implements Serializable {
    /**
     * Fixed at 1L, so Java deserialization still accepts a stream written before fields were added
     * or removed; a field missing from the stream comes back null, not with the initializer shown
     * here.
     */
    private static final long serialVersionUID = 1L;
    private String useridId;
    private String gender;
    private String nickname;
    private String signature;
    private String picForUserAvatar;
    private String expandInfo;
    /**
     * Empty until a sort key is parsed or set; after that it holds the upper-cased key or "#".
     */
    private String sortKey = "";
    private String userIsManage = "0";
    private String gameId;
    private String gamelevel = "0";
    private String lastOnlineTime;
    private String popularity = "0";
    private String ex_param1;
    private String distance = "";

    private String userEmail;

    private String userphone;
    private String exparam2;

    public Auto_BeanUserInfoOneItem() {

    }

    /**
     * parse_data catches every Exception, so bad or null text does not throw here and leaves all
     * fields at their defaults.
     */
    public Auto_BeanUserInfoOneItem(String json) {
        this.parse_data(json);
    }

    /**
     * Turns the object back into text so both constructors share one reading path; a null argument
     * fails at toString before parse_data can catch anything.
     */
    public Auto_BeanUserInfoOneItem(JSONObject json) {
        this.parse_data(json.toString());
    }

    public String getDistance() {
        return distance;
    }

    public String getEx_param1() {
        return ex_param1;
    }

    public String getExpandInfo() {
        return expandInfo;
    }

    public String getExparam2() {
        return exparam2;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGamelevel() {
        return gamelevel;
    }

    public String getGender() {
        return gender;
    }

    public String getLastOnlineTime() {
        return lastOnlineTime;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * A blank avatar reads as "head_default.png", so userOneBeanToJsonStr always writes one; the
     * field stays blank, so an update carrying no avatar keeps the one it is merged into.
     */
    public String getPicforuseravatar() {
        if (picForUserAvatar == null || picForUserAvatar.trim().length() == 0) {
            return "head_default.png";
        }
        return picForUserAvatar;
    }

    public String getPopularity() {
        return popularity;
    }

    public String getSignature() {
        return signature;
    }

    public String getSortKey() {
        return sortKey;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserIsManage() {
        return userIsManage;
    }

    public String getUserid() {
        return useridId;
    }

    public String getUserphone() {
        return userphone;
    }

    /**
     * parse_data has already passed the nickname through convertSymbol once, so this returns a
     * second application of it, not the raw server text.
     */
    public String get_nickname_convert_symbol() {
        return Auto_CharHelper.convertSymbol(nickname);
    }

    /**
     * Copies a key only when it is present and not JSON null, so absent keys keep whatever the
     * bean already holds, and calling this on a filled bean overlays values without clearing
     * others. An exception is printed and swallowed, and fields assigned before it stay assigned.
     */
    public void parse_data(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("usercode") && !jsonObject.isNull("usercode"))
                this.useridId = jsonObject.getString("usercode");
            if (jsonObject.has("gender") && !jsonObject.isNull("gender"))
                this.gender = jsonObject.getString("gender");
            // Nickname, signature, avatar, sort key, gamevip and gameId go through convertSymbol
            // on the way in; the other fields are stored as received.
            if (jsonObject.has("nickname") && !jsonObject.isNull("nickname")) {
                this.nickname = jsonObject.getString("nickname");
                this.nickname = Auto_CharHelper.convertSymbol(this.nickname);
            }
            if (jsonObject.has("signature") && !jsonObject.isNull("signature")) {
                this.signature = jsonObject.getString("signature");
                this.signature = Auto_CharHelper.convertSymbol(this.signature);
            }
            if (jsonObject.has("avatarImg") && !jsonObject.isNull("avatarImg"))
                this.picForUserAvatar = Auto_CharHelper.convertSymbol(jsonObject
                        .getString("avatarImg"));
            if (jsonObject.has("sort_key") && !jsonObject.isNull("sort_key")) {
                this.sortKey = jsonObject.getString("sort_key");
                this.sortKey = Auto_CharHelper.convertSymbol(this.sortKey);
                // Runs the stored value through setSortKey, which upper-cases it or replaces it
                // with "#" when Auto_CharHelper.isLetter rejects it; for example, "b" becomes "B"
                // if isLetter accepts it.
                this.setSortKey(sortKey);
            }
            if (jsonObject.has("gamevip") && !jsonObject.isNull("gamevip")) {
                this.expandInfo = jsonObject.optString("gamevip", "");
                this.expandInfo = Auto_CharHelper.convertSymbol(expandInfo);
            }
            if (jsonObject.has("game_level") && !jsonObject.isNull("game_level")) {
                this.gamelevel = jsonObject.optString("game_level");
            }
            if (jsonObject.has("user_is_manage")
                    && !jsonObject.isNull("user_is_manage"))
                this.userIsManage = jsonObject.optString("user_is_manage", "0");
            if (jsonObject.has("gameId") && !jsonObject.isNull("gameId")) {
                this.gameId = Auto_CharHelper.convertSymbol(jsonObject.optString(
                        "gameId"));
            }
            if (jsonObject.has("last_online_time") && !jsonObject.isNull("last_online_time")) {
                this.lastOnlineTime = jsonObject.optString("last_online_time");
            }
            if (jsonObject.has("pop") && !jsonObject.isNull("pop")) {
                this.popularity = jsonObject.optString("pop", "");
            }
            if (jsonObject.has("ex_param1") && !jsonObject.isNull("ex_param1")) {
                this.ex_param1 = jsonObject.optString("ex_param1", "");
            }
            if (jsonObject.has("distance") && !jsonObject.isNull("distance")) {
                this.distance = jsonObject.optString("distance", "");
            }
            if (jsonObject.has("email") && !jsonObject.isNull("email")) {
                this.userEmail = jsonObject.optString("email", "");
            }
            if (jsonObject.has("phone") && !jsonObject.isNull("phone")) {
                this.userphone = jsonObject.optString("phone", "");
            }

            if (jsonObject.has("exparam2") && !jsonObject.isNull("exparam2")) {
                this.exparam2 = jsonObject.optString("exparam2", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setEx_param1(String ex_param1) {
        this.ex_param1 = ex_param1;
    }

    public void setExpandInfo(String expandInfo) {
        this.expandInfo = expandInfo;
    }

    public void setExparam2(String exparam2) {
        this.exparam2 = exparam2;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setGamelevel(String gamelevel) {
        this.gamelevel = gamelevel;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLastOnlineTime(String lastOnlineTime) {
        this.lastOnlineTime = lastOnlineTime;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPicforuseravatar(String picforuseravatar) {
        this.picForUserAvatar = picforuseravatar;
    }

    public void setPopularity(String popularity) {
        this.popularity = popularity;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Upper-casing uses the default locale, so a key can come out differently on devices set to
     * different languages; in a Turkish locale "i" becomes a dotted capital I. isLetter checks the
     * argument as passed, not the upper-cased copy, and a null argument skips upper-casing.
     */
    public void setSortKey(String sortKey) {
        if (sortKey != null) {
            this.sortKey = sortKey.toUpperCase(Locale.getDefault());
        }
        if (!Auto_CharHelper.isLetter(sortKey)) {
            this.sortKey = "#";
        }
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserIsManage(String userIsManage) {
        this.userIsManage = userIsManage;
    }

    public void setUserid(String useridId) {
        this.useridId = useridId;
    }

    public void setUserphone(String userphone) {
        this.userphone = userphone;
    }

    /**
     * Leaves out ex_param1, distance, email, phone and exparam2.
     */
    @Override
    public String toString() {
        return "Auto_BeanUserInfoOneItem [useridId=" + useridId + ", gender=" + gender
                + ", nickname=" + nickname + ", signature=" + signature
                + ", picForUserAvatar=" + picForUserAvatar + ", expandInfo="
                + expandInfo + ", sortKey=" + sortKey + ", userIsManage="
                + userIsManage + ", gameId=" + gameId + ", gamelevel=" + gamelevel
                + ", lastOnlineTime=" + lastOnlineTime + ", popularity=" + popularity
                + "]";
    }

    /**
     * Takes each field from item when TextUtils.isEmpty reports it non-empty and otherwise keeps
     * this bean's value, so a null or empty value never clears a field. Distance, ex_param1,
     * email, phone and exparam2 are not merged. Item's level, popularity and manage flag default
     * to "0", so an item parsed without those keys still overwrites them: a bean with gamelevel
     * "12" ends with "0".
     */
    public void update(Auto_BeanUserInfoOneItem item) {
        this.setUserid(!TextUtils.isEmpty(item.getUserid()) ? item.getUserid()
                : this.useridId);
        this.setNickname(!TextUtils.isEmpty(item.getNickname()) ? item.getNickname()
                : this.nickname);
        this.setGender(!TextUtils.isEmpty(item.getGender()) ? item.getGender()
                : this.gender);
        // item's field is read, not its getter, which fills in "head_default.png".
        this.setPicforuseravatar(!TextUtils.isEmpty(item.picForUserAvatar) ? item
                .picForUserAvatar : this.picForUserAvatar);
        this.setSignature(!TextUtils.isEmpty(item.getSignature()) ? item.getSignature()
                : this.signature);
        this.setExpandInfo(!TextUtils.isEmpty(item.getExpandInfo()) ? item
                .getExpandInfo() : this.expandInfo);
        this.setGamelevel(!TextUtils.isEmpty(item.getGamelevel()) ? item.getGamelevel()
                : this.gamelevel);
        this.setGameId(!TextUtils.isEmpty(item.getGameId()) ? item.getGameId()
                : this.gameId);
        // Passes through setSortKey even when the current key is kept, so the kept key is
        // normalised again.
        this.setSortKey(!TextUtils.isEmpty(item.getSortKey()) ? item.getSortKey()
                : this.sortKey);
        this.setUserIsManage(!TextUtils.isEmpty(item.getUserIsManage()) ? item
                .getUserIsManage() : this.userIsManage);
        this.setLastOnlineTime(!TextUtils.isEmpty(item.getLastOnlineTime()) ? item
                .getLastOnlineTime() : this.lastOnlineTime);
        this.setPopularity(!TextUtils.isEmpty(item.getPopularity()) ? item
                .getPopularity() : this.popularity);
    }

    /**
     * Null fields are omitted, and sort_key, user_is_manage, gameId, last_online_time, ex_param1
     * and distance are never written, so parsing this output restores only part of a bean. The
     * HashMap gives the keys no fixed order in the text.
     */
    public String userOneBeanToJsonStr() {
        Map<String, Object> map = new HashMap<String, Object>();

        if (getUserid() != null) {
            map.put("usercode", getUserid());
        }

        String _nick = getNickname();
        if (_nick != null) {
            // Only the nickname goes through reConvertSymbol; signature, avatar and gamevip are
            // written as stored.
            map.put("nickname", Auto_CharHelper.reConvertSymbol(_nick));
        }
        if (getPicforuseravatar() != null) {
            map.put("avatarImg", getPicforuseravatar());
        }
        if (getSignature() != null) {
            map.put("signature", getSignature());
        }

        // Written whenever not set to null, so the "0" defaults for level and popularity appear
        // even if the server never sent them.
        if (getGamelevel() != null) {
            map.put("game_level", getGamelevel());
        }

        if (getPopularity() != null) {
            map.put("pop", getPopularity());
        }

        if (getExpandInfo() != null) {
            map.put("gamevip", getExpandInfo());
        }

        if (getGender() != null) {
            map.put("gender", getGender());
        }

        if (getUserEmail() != null) {
            map.put("email", getUserEmail());
        }

        if (getUserphone() != null) {
            map.put("phone", getUserphone());
        }

        if (getExparam2() != null) {
            map.put("exparam2", getExparam2());
        }

        return new JSONObject(map).toString();
    }
}
