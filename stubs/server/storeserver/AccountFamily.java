/*
 * Keeps every account, session, code, point and feedback only in this object's fields, so all of
 * it is gone once the object is; unlike the passport service it stands for, sendMsg and sendEmail
 * deliver nothing by SMS or mail and only store the code, which lastCode hands back.
 */
package storeserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replacement, for tests and the start only, for the account services: the passport server
 * (*.accounts.example: register with a code sent by SMS or mail, log in, log out, session lookup,
 * reset and change of password, avatar, email binding), the user services of the store and
 * collect hosts (tasks and their points, daily sign-in, profile, interests, invite codes, share
 * links, cloud app history, VIP page, the points mall page) and the feedback service (FAQ,
 * categories, submit, replies).
 * Everything is kept in memory and every answer is computed from it and from what the app sent:
 * a registered account can log in, a wrong password is refused, a finished task step adds its
 * points.
 */
public final class AccountFamily {

    static final String PASSPORT_SUFFIX = ".accounts.example";
    static final String STORE_HOST = "store.example";
    static final String COLLECT_HOST = "collect.example";
    static final String PORTAL_HOST = "portal.example";

    /** Passport error codes (the app's passport ErrorCode numbers). */
    static final int PHONE_EMPTY = 2, EMAIL_LOGIN_FAILED = 4, EMAIL_REGISTERED = 5, PHONE_REGISTERED = 9,
            PASSWORD_EMPTY = 10, PASSWORD_INCORRECT = 11, VCODE_EMPTY = 14, VCODE_NOT_MATCHED = 17,
            BDUSS_TO_UID_FAILED = 31, PASSWORD_MISMATCH = 35, OLD_PASSWORD_ERROR = 42,
            PERMISSION_CODE_INVALID = 50, PHONE_NOT_REGISTERED = 57, AVATAR_EMPTY = 58;

    /** The recommended apps' list: the catalogue's "Editor's choice" tag. */
    private static final int RECOMMENDED = 306;
    /** The task catalogue: id, name, type (the app's task types), points, steps. Type 3 is the daily sign-in. */
    private static final Object[][] TASKS = {
            {"t_register", "Register an account", 1, 20, 1},
            {"t_signin", "Daily sign-in", 3, 0, 1},
            {"t_share", "Share the store", 5, 20, 1},
            {"t_clean", "Clean the phone three times", 9, 30, 3},
            {"t_invite", "Invite a friend", 12, 50, 1},
            {"t_upgrade", "Upgrade the store", 2, 40, 1},
            {"t_ringtone", "Set a ringtone", 8, 10, 1},
            {"t_share_app", "Share an app", 10, 10, 1},
            {"t_install_recommend", "Install a recommended app", 11, 20, 1},
            {"t_install_ads", "Install a sponsored app", 13, 30, 1},
    };
    private static final String[] INTERESTS = {"Games", "Music", "Video", "Photo", "News", "Tools"};
    /** Points of the n-th day in a row of sign-ins. */
    private static final int[] SIGN_IN_RULE = {5, 10, 15, 20, 25, 30, 35};

    static final class Account {
        String uid, pnum, email, passwd, displayName, portrait, bduss, birthday;
        int sex;
        // user-service data
        String nickname;
        int gender, profession;
        String interests = "";
        JSONArray addrInfo = new JSONArray();
        int earned;
        final Map<String, Integer> taskSteps = new HashMap<>();
        final List<Integer> signIns = new ArrayList<>();
        String lastSignInDay;
        final List<JSONObject> historyApps = new ArrayList<>();
        boolean invited;
    }

    static final class Feedback {
        String tid, guid, contact, content, category, dateline;
        /** The support team's replies by their datelines. */
        final TreeMap<Long, String> replies = new TreeMap<>();
        boolean closed;
        byte[] attachment;
    }

    private final Catalogue catalogue;
    private final Map<String, Account> accountsByName = new HashMap<>();
    private final Map<String, Account> accountsByBduss = new HashMap<>();
    private final Map<String, String> sentCodes = new HashMap<>();
    private final Map<String, String> authCodes = new HashMap<>();
    /** Phones (their serials, as /Task/PostCode reports them) already counted, to the uid that reported them. */
    private final Map<String, String> reportedDevices = new HashMap<>();
    /** Points for the first report of a phone. */
    private static final int DEVICE_POINTS = 10;
    private final Map<String, Feedback> feedbacks = new LinkedHashMap<>();
    /** Uploaded avatars by the path of their portrait address, served back on the passport host. */
    private final Map<String, byte[]> portraits = new HashMap<>();
    private final Random random = new Random();
    private int nextUid = 10001;
    private int nextTid = 1;
    private int nextPortrait = 1;
    /** The last dateline given to a feedback or a reply (seconds); each next one is later. */
    private long lastDateline;

    public AccountFamily(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    public boolean handles(String host, String path) {
        host = host.toLowerCase();
        if (host.endsWith(PASSPORT_SUFFIX)) {
            return true;
        }
        if (host.equals(PORTAL_HOST)) {
            return path.startsWith("/feedback/");
        }
        if (host.startsWith("h5.") && host.endsWith(".appstore.example")) {
            return path.equals("/NewInviteCode") || path.equals("/score/shop");
        }
        if (host.equals(STORE_HOST) || host.equals(COLLECT_HOST)) {
            for (String prefix : new String[]{"/index.php/Task/", "/index.php/User/", "/index.php/CloudData/",
                    "/index.php/Coupons/", "/index.php/Point/", "/index.php/Faq/"}) {
                if (path.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Answers one request: the JSON text the app parses, or null for a path this family doesn't
     * serve. headers are the request's headers with lower-case names.
     */
    public synchronized byte[] handle(String method, String host, String pathAndQuery, Map<String, String> headers,
            String contentType, byte[] body) throws IOException {
        String path = pathAndQuery;
        Map<String, String> p = new LinkedHashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        int q = path.indexOf('?');
        if (q >= 0) {
            p.putAll(Call.parseForm(path.substring(q + 1)));
            path = path.substring(0, q);
        }
        if (body != null && body.length > 0) {
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                CommunityFamily.parseMultipart(contentType, body, p, files);
            } else {
                p.putAll(Call.parseForm(new String(body, StandardCharsets.UTF_8)));
            }
        }
        try {
            Object answer;
            if (path.equals("/NewInviteCode")) {
                return invitePage(p.containsKey("bduss") ? p.get("bduss") : headers == null ? null : headers.get("log-bduss"));
            } else if (path.equals("/score/shop")) {
                return mallPage(headers == null ? null : headers.get("log-bduss"));
            } else if (host.toLowerCase().endsWith(PASSPORT_SUFFIX) && path.startsWith("/portrait/")) {
                return portraits.get(path);
            } else if (host.toLowerCase().endsWith(PASSPORT_SUFFIX)) {
                answer = passport(path.substring(path.lastIndexOf('/') + 1), p, files);
            } else if (host.equalsIgnoreCase(PORTAL_HOST)) {
                answer = feedback(p, files);
            } else {
                String bduss = headers == null ? null : headers.get("log-bduss");
                answer = user(path.substring("/index.php".length()), p, bduss);
            }
            return answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The last code sent by SMS or mail to this phone number or address (what the user reads). */
    public synchronized String lastCode(String account) {
        return sentCodes.get(account);
    }

    /** Points the account has earned, or -1 for an unknown phone number or address. */
    public synchronized int pointsOf(String account) {
        Account a = accountsByName.get(account);
        return a == null ? -1 : a.earned;
    }

    /** The name the community shows for this session's account: its nickname, else its stored name; null if none. */
    public synchronized String nameOf(String bduss) {
        Account a = bduss == null ? null : accountsByBduss.get(bduss);
        if (a == null) {
            return null;
        }
        return empty(a.nickname) ? a.displayName : a.nickname;
    }

    /** An invite code the given account can hand out. */
    public synchronized String inviteCodeOf(String account) {
        Account a = accountsByName.get(account);
        return a == null ? null : "INV" + a.uid;
    }

    /**
     * The invite code page of the web host (InvitingCodeActivity): the code of the account whose
     * session the page was asked with; without one, the page asks the app for it through the page
     * bridge (getBduss) and comes back with it.
     */
    private byte[] invitePage(String bduss) {
        Account a = bduss == null ? null : accountsByBduss.get(bduss);
        String body = a != null
                ? "<h1>Your invite code</h1><p id=\"code\">INV" + a.uid + "</p><p>A friend who enters it earns points, and so do you.</p>"
                : "<p>Log in to see your invite code.</p><script>var bduss = prompt('{\"obj\":\"mm_global\",\"func\":\"getBduss\",\"args\":[]}');\n"
                + "if (bduss) location.replace(location.href + (location.search ? '&' : '?') + 'bduss=' + encodeURIComponent(bduss));</script>";
        return ("<!DOCTYPE html><html><head><title>Invite code</title></head><body>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The points mall of the web host (ScoreWebViewActivity): the points of the account whose
     * session the page was asked with (its address in the client config asks the app to append its
     * parameters, and with them the app sends the session as log-bduss).
     */
    private byte[] mallPage(String bduss) {
        Account a = bduss == null ? null : accountsByBduss.get(bduss);
        String body = a == null ? "<p>Log in to see your points.</p>"
                : "<p id=\"points\">" + a.earned + " points</p><p>Finish tasks and sign in every day to earn more.</p>";
        return ("<!DOCTYPE html><html><head><title>Points mall</title></head><body><h1>Points mall</h1>" + body
                + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** Adds a reply from the support team to the feedback with this tid; false if there is none. */
    public synchronized boolean reply(String tid, String text, boolean close) {
        Feedback f = feedbacks.get(tid);
        if (f == null) {
            return false;
        }
        f.replies.put(nextDateline(), text);
        f.closed = close;
        return true;
    }

    /** The content of the feedback submitted last, or null. */
    public synchronized String lastFeedback() {
        Feedback last = null;
        for (Feedback f : feedbacks.values()) {
            last = f;
        }
        return last == null ? null : last.content;
    }

    // ---------------------------------------------------------------- passport

    private JSONObject passport(String name, Map<String, String> p, Map<String, byte[]> files) throws JSONException {
        String pnum = p.get("pnum");
        String email = p.get("email");
        String key = pnum != null ? pnum : email;
        switch (name) {
            case "sendMsg":
            case "sendEmail": {
                if (empty(key)) {
                    return failure(PHONE_EMPTY);
                }
                String code = String.valueOf(100000 + random.nextInt(900000));
                sentCodes.put(key, code);
                return success();
            }
            case "phoneReg":
            case "emailReg": {
                if (accountsByName.containsKey(key)) {
                    return failure(pnum != null ? PHONE_REGISTERED : EMAIL_REGISTERED);
                }
                int check = checkCode(key, p.get("vcode"));
                if (check != 0) {
                    return failure(check);
                }
                return success().put("authInfo", authInfo(key, pnum, email, "reg"));
            }
            case "completePhoneReg":
            case "completeEmailReg": {
                if (!("reg:" + key).equals(authCodes.remove(p.get("authcode")))) {
                    return failure(PERMISSION_CODE_INVALID);
                }
                if (empty(p.get("passwd"))) {
                    return failure(PASSWORD_EMPTY);
                }
                if (!p.get("passwd").equals(p.get("passwdagain"))) {
                    return failure(PASSWORD_MISMATCH);
                }
                Account a = new Account();
                a.uid = String.valueOf(nextUid++);
                a.pnum = pnum;
                a.email = email;
                a.passwd = p.get("passwd");
                a.displayName = p.get("displayname");
                a.birthday = p.get("birthday");
                a.sex = intOf(p.get("sex"));
                a.portrait = p.get("headportrait");
                accountsByName.put(key, a);
                return success().put("userInfo", userInfo(newSession(a)));
            }
            case "phoneLogin":
            case "emailLogin": {
                Account a = accountsByName.get(key);
                if (a == null) {
                    return failure(pnum != null ? PHONE_NOT_REGISTERED : EMAIL_LOGIN_FAILED);
                }
                if (!a.passwd.equals(p.get("passwd"))) {
                    return failure(PASSWORD_INCORRECT);
                }
                return success().put("userInfo", userInfo(newSession(a)));
            }
            case "getAllInfoByBdUss": {
                Account a = accountsByBduss.get(p.get("bduss"));
                return a == null ? failure(BDUSS_TO_UID_FAILED) : success().put("userInfo", userInfo(a));
            }
            case "logout": {
                Account a = accountsByBduss.remove(p.get("bduss"));
                if (a == null) {
                    return failure(BDUSS_TO_UID_FAILED);
                }
                a.bduss = null;
                return success();
            }
            case "phoneFindPwd": {
                if (!accountsByName.containsKey(key)) {
                    return failure(PHONE_NOT_REGISTERED);
                }
                int check = checkCode(key, p.get("vcode"));
                return check != 0 ? failure(check) : success().put("authInfo", authInfo(key, pnum, null, "pwd"));
            }
            case "completePhoneFindPwd": {
                Account a = accountsByName.get(key);
                if (a == null || !("pwd:" + key).equals(authCodes.remove(p.get("authcode")))) {
                    return failure(PERMISSION_CODE_INVALID);
                }
                if (!p.get("passwd").equals(p.get("passwdagain"))) {
                    return failure(PASSWORD_MISMATCH);
                }
                a.passwd = p.get("passwd");
                return success();
            }
            case "emailFindPwdSpec": {
                Account a = accountsByName.get(key);
                if (a == null) {
                    return failure(EMAIL_LOGIN_FAILED);
                }
                int check = checkCode(key, p.get("vcode"));
                if (check != 0) {
                    return failure(check);
                }
                a.passwd = p.get("passwd");
                return success();
            }
            case "updatePassByBdUss": {
                Account a = accountsByBduss.get(p.get("bduss"));
                if (a == null) {
                    return failure(BDUSS_TO_UID_FAILED);
                }
                if (!a.passwd.equals(p.get("passwd"))) {
                    return failure(OLD_PASSWORD_ERROR);
                }
                if (!p.get("newpasswd").equals(p.get("newpasswdagain"))) {
                    return failure(PASSWORD_MISMATCH);
                }
                a.passwd = p.get("newpasswd");
                return success();
            }
            case "updatePortraitByBdUss": {
                Account a = accountsByBduss.get(p.get("bduss"));
                if (a == null) {
                    return failure(BDUSS_TO_UID_FAILED);
                }
                byte[] picture = files.get("headportrait");
                if (picture == null || picture.length == 0) {
                    return failure(AVATAR_EMPTY);
                }
                String portrait = "/portrait/" + a.uid + "_" + nextPortrait++ + ".jpg";
                portraits.put(portrait, picture);
                a.portrait = "http://hk" + PASSPORT_SUFFIX + portrait;
                return success().put("urlInfo", new JSONObject().put("headportrait", a.portrait));
            }
            case "bindEmail": {
                Account a = accountsByBduss.get(p.get("bduss"));
                if (a == null) {
                    return failure(BDUSS_TO_UID_FAILED);
                }
                if (accountsByName.containsKey(email)) {
                    return failure(EMAIL_REGISTERED);
                }
                // The app sends the code to the account's phone (UserAccountBindEmailActivity).
                int check = checkCode(a.pnum, p.get("vcode"));
                if (check != 0) {
                    return failure(check);
                }
                a.email = email;
                accountsByName.put(email, a);
                return success();
            }
            default:
                return null;
        }
    }

    private int checkCode(String key, String vcode) {
        if (empty(vcode)) {
            return VCODE_EMPTY;
        }
        if (!vcode.equals(sentCodes.get(key))) {
            return VCODE_NOT_MATCHED;
        }
        // A code serves once.
        sentCodes.remove(key);
        return 0;
    }

    private JSONObject authInfo(String key, String pnum, String email, String purpose) throws JSONException {
        String authCode = Long.toHexString(random.nextLong());
        authCodes.put(authCode, purpose + ":" + key);
        JSONObject info = new JSONObject().put("authCode", authCode);
        if (pnum != null) {
            info.put("pnum", pnum);
        }
        if (email != null) {
            info.put("email", email);
        }
        return info;
    }

    private Account newSession(Account a) {
        if (a.bduss != null) {
            accountsByBduss.remove(a.bduss);
        }
        a.bduss = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        accountsByBduss.put(a.bduss, a);
        return a;
    }

    private static JSONObject userInfo(Account a) throws JSONException {
        return new JSONObject().put("bduss", a.bduss).put("uid", a.uid).put("headportrait", a.portrait)
                .put("displayname", a.displayName).put("securemobil", a.pnum).put("secureemail", a.email)
                .put("birthday", a.birthday).put("sex", a.sex);
    }

    private static JSONObject success() throws JSONException {
        return new JSONObject().put("message", new JSONObject().put("status", 1).put("errorCode", 0));
    }

    private static JSONObject failure(int errorCode) throws JSONException {
        return new JSONObject().put("message", new JSONObject().put("status", 0).put("errorCode", errorCode));
    }

    // ---------------------------------------------------------------- user services

    private Object user(String path, Map<String, String> p, String bduss) throws JSONException {
        Account a = bduss == null ? null : accountsByBduss.get(bduss);
        switch (path) {
            case "/Faq/getFaqInfo":
                return faqs();
            case "/Point/goToVip":
                return vipPage(a);
            case "/User/getInterests": {
                JSONArray list = new JSONArray();
                for (int i = 0; i < INTERESTS.length; i++) {
                    list.put(new JSONObject().put("cateid", String.valueOf(i + 1)).put("catename", INTERESTS[i]));
                }
                return new JSONObject().put("retCode", 0).put("retMsg", "ok").put("data", list);
            }
            case "/Coupons/CommitCouponsCode":
                return coupon(a, p.get("code"));
            default:
                break;
        }
        // Everything else needs a logged-on account; without one the app is told it is logged out.
        JSONObject data = new JSONObject().put("login_status", a == null ? 2 : 3);
        if (a == null) {
            return ok(data);
        }
        switch (path) {
            case "/Task/GetUserTaskList":
                points(a, data);
                JSONArray list = new JSONArray();
                for (Object[] t : TASKS) {
                    list.put(task(a, t, new JSONObject()));
                }
                return ok(data.put("task_list", list));
            case "/Task/GetUserTaskPoint":
                return ok(points(a, data));
            case "/Task/GetUserTaskInfo": {
                Object[] t = taskById(p.get("taskId"));
                return t == null ? error(2, "no such task") : ok(task(a, t, data));
            }
            case "/Task/PostUserTask": {
                Object[] t = taskById(p.get("taskId"));
                if (t == null) {
                    return error(2, "no such task");
                }
                int steps = (Integer) t[4];
                int done = a.taskSteps.getOrDefault(t[0], 0);
                if (done < steps) {
                    done++;
                    a.taskSteps.put((String) t[0], done);
                    // Each finished step earns its share of the task's points.
                    a.earned += (Integer) t[3] / steps;
                }
                return ok(task(a, t, data));
            }
            case "/Task/UserSignIn": {
                String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
                if (today.equals(a.lastSignInDay)) {
                    return error(3, "already signed in today");
                }
                a.lastSignInDay = today;
                int points = SIGN_IN_RULE[a.signIns.size() % SIGN_IN_RULE.length];
                a.signIns.add(points);
                a.earned += points;
                a.taskSteps.put("t_signin", 1);
                return ok(data.put("points", points).put("status", 1).put("sign_in_times", a.signIns.size()));
            }
            case "/Task/GetUserSignInListEx": {
                JSONArray rule = new JSONArray();
                for (int r : SIGN_IN_RULE) {
                    rule.put(r);
                }
                return ok(data.put("points", new JSONArray(a.signIns)).put("rule", rule));
            }
            case "/Task/GetShareApkUrl":
                return ok(data.put("desc", "Get the store and earn points:").put("linkUrl", "http://" + STORE_HOST + "/share/" + a.uid + ".apk")
                        .put("fbtext", "Try this store").put("linkTitle", "App Store").put("linkDesc", "Apps for you")
                        .put("linkImg", "http://" + STORE_HOST + "/share/icon.png").put("share_style", 0));
            case "/Task/PostCode": {
                // The first report of a phone's serial earns the reporting account its points; the
                // same phone again earns nothing (no points in the answer, so no toast).
                String code = p.get("code");
                if (empty(code)) {
                    return error(1, "no code");
                }
                if (reportedDevices.putIfAbsent(code, a.uid) != null) {
                    return ok(data);
                }
                a.earned += DEVICE_POINTS;
                return ok(data.put("points", DEVICE_POINTS).put("name", "The store on your new phone"));
            }
            case "/User/getUserUIInfo": {
                // The user centre's sections as UserCenterPage reads them: a grid of the user's own
                // state, each entry opening its page; the mall's dot shows until the mall is opened
                // with these points.
                points(a, data);
                String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
                JSONArray entries = new JSONArray()
                        .put(uiEntry("points", a.earned + " points", 8, "1000", "f5a623"))
                        .put(uiEntry("tasks", (TASKS.length - data.getInt("task_num")) + " of " + TASKS.length + " tasks done",
                                8, "1007", "4a90e2"))
                        .put(uiEntry("signin", today.equals(a.lastSignInDay) ? "Signed in today" : "Sign in today",
                                8, "1007", "7ed321"))
                        .put(uiEntry("vip", data.getInt("vip") == 1 ? "VIP: " + a.earned + " days" : "Become VIP",
                                2, "http://" + STORE_HOST + "/index.php/Point/goToVip", "d0021b"));
                JSONArray sections = new JSONArray().put(new JSONObject().put("type", "ops").put("title", "My account")
                        .put("list", entries));
                return ok(data.put("mall_tips", new JSONObject().put("code", String.valueOf(a.earned)))
                        .put("center_content", sections));
            }
            case "/User/GetUserInfo":
                return ok(extInfo(a, data));
            case "/User/updateUserInfoV2": {
                JSONObject sent = new JSONObject(p.get("data"));
                String nickname = sent.optString("nickname", "");
                if (nickname.contains("admin")) {
                    return error(4, "invalid word").put("data", data.put("err_no", 1).put("invalid_word", "admin"));
                }
                if (!nickname.isEmpty()) {
                    a.nickname = nickname;
                }
                if (!sent.optString("birthday", "").isEmpty()) {
                    a.birthday = sent.getString("birthday");
                }
                if (sent.optInt("gender") != 0) {
                    a.gender = sent.getInt("gender");
                }
                if (sent.optInt("profession") != 0) {
                    a.profession = sent.getInt("profession");
                }
                if (!sent.optString("interests", "").isEmpty()) {
                    a.interests = sent.getString("interests");
                }
                JSONArray addr = sent.optJSONArray("addr_info");
                if (addr != null && addr.length() > 0) {
                    for (int i = 0; i < addr.length(); i++) {
                        JSONObject one = addr.getJSONObject(i);
                        if (one.optString("addr_id", "").isEmpty()) {
                            one.put("addr_id", String.valueOf(i + 1));
                        }
                    }
                    a.addrInfo = addr;
                }
                return ok(extInfo(a, data));
            }
            case "/CloudData/GetHistoryApps": {
                JSONArray apps = new JSONArray();
                for (JSONObject app : a.historyApps) {
                    apps.put(app);
                }
                return new JSONObject().put("retCode", 0).put("retMsg", "ok").put("data", apps);
            }
            case "/CloudData/AddHistoryApps":
            case "/CloudData/RemoveHistoryApps": {
                JSONArray sent = new JSONArray(p.get("data") == null ? "[]" : p.get("data"));
                for (int i = 0; i < sent.length(); i++) {
                    JSONObject app = sent.getJSONObject(i);
                    String id = app.optString("packageid");
                    for (int j = a.historyApps.size() - 1; j >= 0; j--) {
                        if (a.historyApps.get(j).optString("packageid").equals(id)) {
                            a.historyApps.remove(j);
                        }
                    }
                    Catalogue.App known = catalogue.byId.get(id);
                    if (path.endsWith("AddHistoryApps") && known != null) {
                        // The history row is the catalogue's app at the version the user had.
                        a.historyApps.add(0, catalogue.appJson(known).put("versioncode", app.optInt("versioncode"))
                                .put("versionname", app.optString("versionname")));
                    }
                }
                return ok(data);
            }
            default:
                return null;
        }
    }

    private JSONObject coupon(Account a, String code) throws JSONException {
        if (a == null) {
            return error(1, "Please log in first");
        }
        Account inviter = null;
        for (Account other : accountsByName.values()) {
            if (("INV" + other.uid).equals(code)) {
                inviter = other;
            }
        }
        if (inviter == null) {
            return error(1, "The code is incorrect");
        }
        if (inviter == a) {
            return error(1, "You cannot use your own code");
        }
        if (a.invited) {
            return error(1, "You have already used an invitation code");
        }
        a.invited = true;
        int bonus = 50;
        a.earned += bonus;
        inviter.earned += bonus;
        return ok(new JSONObject().put("type", 1).put("point", bonus)
                .put("url", "http://h5.appstore.example/NewInviteCode"));
    }

    private static Object[] taskById(String id) {
        for (Object[] t : TASKS) {
            if (t[0].equals(id)) {
                return t;
            }
        }
        return null;
    }

    private JSONObject task(Account a, Object[] t, JSONObject into) throws JSONException {
        int steps = (Integer) t[4];
        int done = a.taskSteps.getOrDefault(t[0], 0);
        if ((Integer) t[2] == 11 || (Integer) t[2] == 13) {
            // the apps to install: the three most downloaded of the recommended list (list_id, which
            // the task's button opens), or the sponsored ones
            boolean recommended = (Integer) t[2] == 11;
            JSONArray apps = new JSONArray();
            for (Catalogue.App app : recommended ? catalogue.group(RECOMMENDED) : Catalogue.byDownloads(catalogue.apps)) {
                if (recommended ? apps.length() < 3 : !app.offerId.isEmpty()) {
                    apps.put(new JSONObject().put("packageid", app.id).put("package", app.pkg).put("versioncode", app.versionCode));
                }
            }
            into.put("list_id", recommended ? RECOMMENDED : t[2]).put("applist", apps);
        }
        // TaskStatus ordinals: 1 completed, 2 not completed.
        return into.put("id", t[0]).put("name", t[1]).put("type", t[2]).put("status", done >= steps ? 1 : 2)
                .put("points", t[3]).put("points_com", t[3]).put("cur_step", done).put("total_step", steps).put("visible", 1)
                .put("icon", "http://" + STORE_HOST + "/task/" + t[0] + ".png").put("desc", t[1]);
    }

    private static JSONObject points(Account a, JSONObject into) throws JSONException {
        int earnable = 0, left = 0;
        for (Object[] t : TASKS) {
            int done = a.taskSteps.getOrDefault(t[0], 0);
            if (done < (Integer) t[4]) {
                left++;
                earnable += (Integer) t[3] / (Integer) t[4] * ((Integer) t[4] - done);
            }
        }
        return into.put("task_num", left).put("earned_point", a.earned).put("earnable_point", earnable)
                .put("vip", a.earned >= 100 ? 1 : 0);
    }

    /** One entry of the user centre's grid, as BannerInfoOv reads it: a jump of this type, a plain icon. */
    private static JSONObject uiEntry(String serial, String name, int type, String params, String colour)
            throws JSONException {
        return new JSONObject().put("serial", serial).put("name", name).put("type", type).put("params", params)
                .put("img", "http://img.appstore.example/public/uploads/png/" + colour + "_96x96.png");
    }

    /** The VIP page the app opens in its web view: the account's VIP state; as the app counts them, a point is a day. */
    private static String vipPage(Account a) {
        String body;
        if (a == null) {
            body = "<p>Log in to see your VIP days.</p>";
        } else if (a.earned >= 100) {
            body = "<p>You are VIP for " + a.earned + " more days.</p>";
        } else {
            body = "<p>Earn " + (100 - a.earned) + " more points to become VIP.</p>";
        }
        return "<!DOCTYPE html><html><head><title>VIP</title></head><body><h1>VIP</h1>"
                + body + "</body></html>";
    }

    private static JSONObject extInfo(Account a, JSONObject into) throws JSONException {
        JSONArray interests = new JSONArray();
        for (String id : a.interests.split(",")) {
            if (!id.isEmpty()) {
                interests.put(new JSONObject().put("id", id).put("name", INTERESTS[(intOf(id) + INTERESTS.length - 1) % INTERESTS.length]));
            }
        }
        return into.put("nickname", a.nickname == null ? "" : a.nickname).put("gender", a.gender)
                .put("birthday", a.birthday == null ? "" : a.birthday).put("profession", a.profession)
                .put("interests", interests).put("ext", a.addrInfo);
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("retCode", 0).put("retMsg", "ok").put("data", data);
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("retCode", code).put("retMsg", message).put("data", new JSONObject());
    }

    // ---------------------------------------------------------------- feedback

    private static final String[][] FAQS = {
            {"How do I update an app?", "Updates", "Open <b>Manage</b> and tap Update."},
            {"Why did a download fail?", "Downloads", "Check the network and the free storage, then retry."},
            {"How do I earn points?", "Points", "Finish the tasks of the task list and sign in every day."},
    };

    private static JSONObject faqs() throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < FAQS.length; i++) {
            list.put(new JSONObject().put("id", i + 1).put("question", FAQS[i][0]).put("answerTitle", FAQS[i][1])
                    .put("answerContent", FAQS[i][2]));
        }
        return new JSONObject().put("retCode", 0).put("retMsg", "ok").put("data", list);
    }

    private JSONObject feedback(Map<String, String> p, Map<String, byte[]> files) throws JSONException {
        String action = p.get("a");
        if ("index".equals(action)) {
            JSONArray categories = new JSONArray();
            String[] names = {"Download problem", "App crash", "Account and points", "Other"};
            for (int i = 0; i < names.length; i++) {
                // "title|hint|attachmentRequired" as the app splits it.
                categories.put(new JSONObject().put("id", i + 1).put("name", names[i] + "|Describe it")
                        .put("isNeedUploadImage", i == 1));
            }
            return new JSONObject().put("default", categories);
        }
        if ("submitFeedback".equals(action)) {
            if (empty(p.get("content"))) {
                return new JSONObject().put("status", 1).put("msg", "content is empty");
            }
            Feedback f = new Feedback();
            f.tid = String.valueOf(nextTid++);
            f.guid = p.get("guid");
            f.contact = p.get("contact");
            f.content = p.get("content");
            f.category = p.get("category");
            f.attachment = files.get("attachment");
            f.dateline = String.valueOf(nextDateline());
            feedbacks.put(f.tid, f);
            return new JSONObject().put("status", 0).put("tid", f.tid).put("dateline", f.dateline);
        }
        Feedback f = feedbacks.get(p.get("tid"));
        if (f == null) {
            return new JSONObject().put("status", 3).put("msg", "no such feedback");
        }
        if ("submitPost".equals(action)) {
            if (f.closed) {
                return new JSONObject().put("status", 2).put("msg", "closed");
            }
            f.content = f.content + "\n" + p.get("content");
            return new JSONObject().put("status", 0);
        }
        if ("getFeedback".equals(action)) {
            // the first reply later than the dateline of the last one the app holds
            String sent = p.get("dateline");
            Map.Entry<Long, String> reply = f.replies.higherEntry(empty(sent) ? 0L : Long.parseLong(sent));
            if (reply != null) {
                return new JSONObject().put("status", 0).put("content", reply.getValue())
                        .put("closed", f.closed ? 1 : 0).put("dateline", String.valueOf(reply.getKey()));
            }
            return new JSONObject().put("status", 4).put("closed", f.closed ? 1 : 0);
        }
        return null;
    }

    /** A dateline in seconds, later than every one given before. */
    private long nextDateline() {
        lastDateline = Math.max(lastDateline + 1, System.currentTimeMillis() / 1000);
        return lastDateline;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static int intOf(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
