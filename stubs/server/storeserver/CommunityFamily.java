package storeserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replacement for the community (bbs) service, for tests and the start only: forums, their threads
 * and replies, likes and dislikes, new threads (with the pictures of their zip attachment) and
 * replies, kept in memory. Every answer is computed from these records and from what the app
 * sent: a thread that the app posts is stored and comes back in its forum's list, in the detail
 * and in the poster's own list, named by the poster's account (AccountFamily). Each forum's icon
 * (/pic/forumFID) is a plain picture of the forum's own colour.
 */
public final class CommunityFamily {

    public static final String HOST = "bbs.example";
    private static final String PREFIX = "/index.php/Mobomarket/";

    private static final class Forum {
        int fid;
        String name;
        boolean pictures;
        boolean canPost;
    }

    private static final class Post {
        int pid;
        int replyTo;
        String user;
        String owner;
        String replyUser;
        String message;
    }

    private static final class Thread {
        int tid;
        int fid;
        String user;
        String owner;
        long dateline;
        String message;
        boolean essence;
        int firstPost;
        final List<String> likers = new ArrayList<>();
        final List<String> dislikers = new ArrayList<>();
        final List<Post> posts = new ArrayList<>();
        final List<String> pictures = new ArrayList<>();
    }

    private final List<Forum> forums = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private int nextTid = 1;
    private int nextPid = 1;
    private final AccountFamily accounts;

    public CommunityFamily(AccountFamily accounts) {
        this.accounts = accounts;
        addForum(1, "Games", false, true);
        addForum(2, "Apps", false, true);
        addForum(3, "Photos", true, true);
        addForum(4, "News", false, false);
        String[] users = {"Ada", "Ben", "Chen", "Dana"};
        String[] topics = {"Best puzzle games this week", "How do I move apps to the SD card?",
                "My new home screen", "Which browser is the fastest?", "Tips for saving battery",
                "Share your favourite racing game", "Offline maps that work", "Weekly photo contest"};
        long time = 1700000000L;
        for (int i = 0; i < 24; i++) {
            Thread t = new Thread();
            t.fid = 1 + i % 4;
            t.user = users[i % users.length];
            t.owner = "user-" + t.user.toLowerCase();
            t.dateline = time + i * 3600L;
            t.message = topics[i % topics.length] + " #" + (i + 1);
            t.essence = i % 3 == 0;
            addThread(t);
            for (int r = 0; r < i % 3; r++) {
                String replier = users[(i + r + 1) % users.length];
                addPost(t, t.firstPost, replier, "user-" + replier.toLowerCase(), "Reply " + (r + 1) + " to #" + (i + 1));
            }
        }
    }

    private void addForum(int fid, String name, boolean pictures, boolean canPost) {
        Forum f = new Forum();
        f.fid = fid;
        f.name = name;
        f.pictures = pictures;
        f.canPost = canPost;
        forums.add(f);
    }

    private synchronized void addThread(Thread t) {
        t.tid = nextTid++;
        t.firstPost = nextPid++;
        threads.add(t);
    }

    private synchronized void addPost(Thread t, int replyTo, String user, String owner, String message) {
        Post p = new Post();
        p.pid = nextPid++;
        p.replyTo = replyTo;
        p.user = user;
        p.owner = owner;
        p.message = message;
        p.replyUser = replyTo == t.firstPost ? t.user : "";
        for (Post other : t.posts) {
            if (other.pid == replyTo) {
                p.replyUser = other.user;
            }
        }
        t.posts.add(p);
    }

    public boolean handles(String host) {
        return HOST.equalsIgnoreCase(host);
    }

    /**
     * Answers one request: method, path with query, its content type and body. The answer is the
     * JSON text the app parses (or a picture's bytes under /pic/), null for a path it doesn't serve.
     */
    public synchronized byte[] handle(String method, String pathAndQuery, String contentType, byte[] body)
            throws IOException {
        String path = pathAndQuery;
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        int q = path.indexOf('?');
        if (q >= 0) {
            params.putAll(Call.parseForm(path.substring(q + 1)));
            path = path.substring(0, q);
        }
        if (path.startsWith("/pic/")) {
            String name = path.substring(5);
            for (Forum f : forums) {
                if (name.equals("forum" + f.fid)) {
                    return FilesFamily.png(0x3366cc + f.fid * 0x202000, 96, 96);
                }
            }
            return pictures.get(name);
        }
        if (!path.startsWith(PREFIX)) {
            return null;
        }
        String[] segments = path.substring(PREFIX.length()).split("/");
        String name = segments[0];
        // GET requests carry their values as /key/value pairs after the method name.
        for (int i = 1; i + 1 < segments.length; i += 2) {
            params.put(segments[i], URLDecoder.decode(segments[i + 1], "UTF-8"));
        }
        if (body != null && body.length > 0) {
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(contentType, body, params, files);
            } else {
                params.putAll(Call.parseForm(new String(body, StandardCharsets.UTF_8)));
            }
        }
        try {
            JSONObject answer = answer(name, params, files);
            return answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private JSONObject answer(String name, Map<String, String> p, Map<String, byte[]> files)
            throws JSONException, IOException {
        String user = identity(p);
        switch (name) {
            case "getAllForumInfoMoBo":
                return forumList();
            case "getForumNewThreadsListMoBo":
                return threadList(p, filter(intOf(p, "fid"), false, false, null));
            case "getForumEssenceThreadsListMoBo":
                return threadList(p, filter(intOf(p, "fid"), true, false, null));
            case "getPicForumNewThreadsListMoBo":
                return threadList(p, filter(intOf(p, "fid"), false, true, null));
            case "getAllEssenceThreadsListMoBo":
                return threadList(p, filter(0, true, false, null));
            case "getForumMyThreadsListMoBo":
                return threadList(p, filter(0, false, false, user));
            case "getMyThreadsNum": {
                JSONObject data = new JSONObject().put("num", filter(0, false, false, user).size());
                return ok().put("data", data);
            }
            case "getThreadDetailMoBo": {
                Thread t = thread(intOf(p, "tid"));
                if (t == null) {
                    return fail("no such thread");
                }
                return ok().put("data", new JSONArray().put(detailJson(t, user)));
            }
            case "getThreadPostsMoBo":
                return postList(p);
            case "clickRep":
            case "clickUnlike":
                return vote(p, user, "clickRep".equals(name));
            case "newThread":
                return newThread(p, files, user);
            case "newPost":
                return newPost(p, user);
            default:
                return null;
        }
    }

    /**
     * The poster: the passport id when logged in, else the device's guid.
     */
    private static String identity(Map<String, String> p) {
        String bduss = p.get("bduss");
        if (bduss != null && !bduss.isEmpty() && !"null".equals(bduss)) {
            return bduss;
        }
        return "guid-" + p.get("guid");
    }

    private JSONObject forumList() throws JSONException {
        JSONArray list = new JSONArray();
        for (Forum f : forums) {
            list.put(new JSONObject().put("fid", f.fid).put("fname", f.name)
                    .put("fposts", filter(f.fid, false, false, null).size())
                    .put("ispic", f.pictures ? 1 : 0).put("img", "http://" + HOST + "/pic/forum" + f.fid)
                    .put("canpost", f.canPost ? 1 : 0));
        }
        return ok().put("forum", list);
    }

    private List<Thread> filter(int fid, boolean essence, boolean pictureOnly, String owner) {
        List<Thread> list = new ArrayList<>();
        for (Thread t : threads) {
            if ((fid == 0 || t.fid == fid) && (!essence || t.essence)
                    && (!pictureOnly || !t.pictures.isEmpty() || forum(t.fid).pictures)
                    && (owner == null || owner.equals(t.owner))) {
                list.add(t);
            }
        }
        // Newest first.
        Collections.reverse(list);
        return list;
    }

    private Forum forum(int fid) {
        for (Forum f : forums) {
            if (f.fid == fid) {
                return f;
            }
        }
        return forums.get(0);
    }

    private Thread thread(int tid) {
        for (Thread t : threads) {
            if (t.tid == tid) {
                return t;
            }
        }
        return null;
    }

    /**
     * A page of the list: from the start (type 0), or after the thread pid (type 1, older ones),
     * count at most.
     */
    private JSONObject threadList(Map<String, String> p, List<Thread> list) throws JSONException {
        int count = Math.max(1, intOf(p, "count"));
        int after = "1".equals(p.get("type")) ? intOf(p, "pid") : 0;
        JSONArray data = new JSONArray();
        int first = 0;
        int last = 0;
        for (Thread t : list) {
            if (after > 0 && t.tid >= after) {
                continue;
            }
            if (data.length() == count) {
                break;
            }
            data.put(threadJson(t, identity(p)));
            if (first == 0) {
                first = t.tid;
            }
            last = t.tid;
        }
        return ok().put("firsttid", first).put("lasttid", last).put("data", data);
    }

    private JSONObject threadJson(Thread t, String user) throws JSONException {
        JSONArray pics = new JSONArray();
        JSONArray types = new JSONArray();
        for (String pic : t.pictures) {
            pics.put("http://" + HOST + "/pic/" + pic);
            types.put(pic.endsWith(".gif") ? 1 : 0);
        }
        boolean commented = false;
        for (Post post : t.posts) {
            commented |= post.owner.equals(user);
        }
        return new JSONObject().put("fid", t.fid).put("tid", t.tid).put("username", t.user)
                .put("dateline", t.dateline).put("message", t.message)
                .put("reputation", t.likers.size()).put("unlike", t.dislikers.size())
                .put("replies", t.posts.size()).put("show_flag", 1).put("picnum", t.pictures.size())
                .put("irep", t.likers.contains(user) ? 1 : 0).put("iunlike", t.dislikers.contains(user) ? 1 : 0)
                .put("ispic", t.pictures.isEmpty() ? 0 : 1).put("auth", 0).put("vip", 0).put("moderator", 0)
                .put("piclist", pics).put("picsrclist", pics).put("pictype", types)
                .put("avatar", "").put("icomment", commented ? 1 : 0);
    }

    private JSONObject detailJson(Thread t, String user) throws JSONException {
        JSONArray likers = new JSONArray();
        for (String liker : t.likers) {
            likers.put(poster(liker));
        }
        return threadJson(t, user).put("firstpost", t.firstPost)
                .put("share", "http://" + HOST + "/thread/" + t.tid).put("reputationlist", likers);
    }

    /**
     * The replies of a thread in order; with a pid, the ones after that reply.
     */
    private JSONObject postList(Map<String, String> p) throws JSONException {
        Thread t = thread(intOf(p, "tid"));
        if (t == null) {
            return fail("no such thread");
        }
        int count = Math.max(1, intOf(p, "count"));
        int after = intOf(p, "pid");
        JSONArray posts = new JSONArray();
        int last = 0;
        for (Post post : t.posts) {
            if (post.pid <= after) {
                continue;
            }
            if (posts.length() == count) {
                break;
            }
            posts.put(new JSONObject().put("pid", post.pid).put("uid", post.user.hashCode() & 0xffff)
                    .put("un", post.user).put("reun", post.replyUser).put("message", post.message)
                    .put("replyto", String.valueOf(post.replyTo)).put("avatar", ""));
            last = post.pid;
        }
        return ok().put("lastpid", last).put("posts", posts);
    }

    /**
     * operation 1 adds the user's like (or dislike), 0 takes it back.
     */
    private JSONObject vote(Map<String, String> p, String user, boolean like) throws JSONException {
        Thread t = thread(intOf(p, "tid"));
        if (t == null) {
            return fail("no such thread");
        }
        List<String> voters = like ? t.likers : t.dislikers;
        voters.remove(user);
        if (intOf(p, "operation") == 1) {
            voters.add(user);
        }
        return ok();
    }

    private JSONObject newThread(Map<String, String> p, Map<String, byte[]> files, String user)
            throws JSONException, IOException {
        String content = p.get("content");
        byte[] zip = files.get("attachment");
        if ((content == null || content.trim().isEmpty()) && zip == null) {
            return fail("empty post");
        }
        Forum forum = forum(intOf(p, "fid"));
        if (!forum.canPost) {
            return fail("posting is closed in this forum");
        }
        Thread t = new Thread();
        t.fid = forum.fid;
        t.owner = user;
        t.user = poster(user);
        t.dateline = System.currentTimeMillis() / 1000;
        t.message = content == null ? "" : content;
        addThread(t);
        if (zip != null) {
            ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                String name = t.tid + "_" + t.pictures.size() + suffix(entry.getName());
                pictures.put(name, in.readAllBytes());
                t.pictures.add(name);
            }
        }
        return ok().put("data", new JSONObject().put("tid", t.tid));
    }

    /**
     * pid is the post replied to: the thread's first post, or one of its replies.
     */
    private JSONObject newPost(Map<String, String> p, String user) throws JSONException {
        int pid = intOf(p, "pid");
        String content = p.get("content");
        if (content == null || content.trim().isEmpty()) {
            return fail("empty reply");
        }
        for (Thread t : threads) {
            boolean found = t.firstPost == pid;
            for (Post post : t.posts) {
                found |= post.pid == pid;
            }
            if (found) {
                addPost(t, pid, poster(user), user, content);
                return ok();
            }
        }
        return fail("no such post");
    }

    /** The name a post shows: the account's name for a logged-in poster, else "Guest". */
    private String poster(String user) {
        String name = user.startsWith("guid-") ? null : accounts.nameOf(user);
        return name == null || name.isEmpty() ? "Guest" : name;
    }

    private static String suffix(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? ".jpg" : name.substring(dot).toLowerCase();
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", 0).put("msg", "");
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("status", 1).put("msg", message);
    }

    private static int intOf(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(p.get(key).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Fields of a multipart/form-data body: text parts into fields, file parts into files.
     */
    static void parseMultipart(String contentType, byte[] body, Map<String, String> fields,
            Map<String, byte[]> files) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0 || partStart >= body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.ISO_8859_1);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = attribute(headers, "name");
            if (name != null) {
                if (attribute(headers, "filename") != null) {
                    files.put(name, content);
                } else {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf(key + "=\"");
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 2;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
