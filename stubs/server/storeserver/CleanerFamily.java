package storeserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the servers' replacement (tests and the start only): the cleaner cloud on
 * api.cleaner.example, answering from the junk rules in stubs/server/cleaner.json.
 * POST /gc/getUnknownPath: the folders the app could not sort, each path segment RSA-encrypted
 * with the app's public key (without padding, so the same segment always gives the same text);
 * the rules whose folder lies on such a path (one below the other) are the answer. POST
 * /gc/updateDB {"version","utime"}: the rules changed after utime. POST /gc/updatePath
 * [{"id","utime"}]: the newer version of each rule the app holds, or {"id","type":1} when the cloud
 * no longer has it. Answers are DES-encrypted (key of CryptoKeyProvider.getKey) Base64, as the
 * app's CipherUtils reads them.
 */
final class CleanerFamily implements Family {
    static final String HOST = "api.cleaner.example";
    private static final String PUBLIC_KEY = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAIx+PDV03lrb3J0Jc8Oo9c9GjtND/dJSVyFKqIzCevjbtz8oyBgdLqkgGC+wGtaX2BkwPImlP0oA9Dfl6Zzu5e8CAwEAAQ==";
    private static final String ANSWER_KEY = "trash_clean_sdk_empty_key";

    private final List<JSONObject> entries = new ArrayList<>();
    /** Requests seen, newest last, so a test can read what the app asked. */
    final List<Call> calls = new ArrayList<>();

    CleanerFamily() throws Exception {
        File file = new File(System.getProperty("user.dir"), "stubs/server/cleaner.json");
        JSONArray list = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getJSONArray("entries");
        for (int i = 0; i < list.length(); i++) {
            entries.add(list.getJSONObject(i));
        }
    }

    @Override
    public Reply serve(Call call) throws Exception {
        if (!call.host.equals(HOST)) {
            return null;
        }
        synchronized (calls) {
            calls.add(call);
        }
        JSONArray answer;
        switch (call.path) {
            case "/gc/getUnknownPath":
                answer = unknownPaths(new JSONArray(call.text()));
                break;
            case "/gc/updateDB":
                answer = changedAfter(new JSONObject(call.text()).optLong("utime"));
                break;
            case "/gc/updatePath":
                answer = updates(new JSONArray(call.text()));
                break;
            default:
                return Reply.text(404, "no such cleaner service: " + call.path);
        }
        return Reply.text(200, encrypt(answer.toString()));
    }

    private JSONArray unknownPaths(JSONArray request) throws Exception {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < request.length(); i++) {
            JSONObject group = request.getJSONObject(i);
            for (Iterator<String> keys = group.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONArray tails = group.getJSONArray(key);
                for (int j = 0; j < tails.length(); j++) {
                    paths.add(key + tails.getString(j));
                }
            }
        }
        JSONArray answer = new JSONArray();
        for (JSONObject entry : entries) {
            String[] segments = entry.getString("path").toLowerCase(Locale.ROOT).substring(1).split("/");
            for (String path : paths) {
                if (matches(segments, path.substring(1).split("\\|"))) {
                    answer.put(entry);
                    break;
                }
            }
        }
        return answer;
    }

    /** The rule's folder and the asked path agree on every segment both have. */
    private static boolean matches(String[] ruleSegments, String[] encryptedSegments) throws Exception {
        for (int i = 0; i < ruleSegments.length && i < encryptedSegments.length; i++) {
            if (!encryptSegment(ruleSegments[i]).equals(encryptedSegments[i])) {
                return false;
            }
        }
        return true;
    }

    private JSONArray changedAfter(long utime) {
        JSONArray answer = new JSONArray();
        for (JSONObject entry : entries) {
            if (entry.optLong("utime") > utime) {
                answer.put(entry);
            }
        }
        return answer;
    }

    private JSONArray updates(JSONArray request) throws Exception {
        JSONArray answer = new JSONArray();
        for (int i = 0; i < request.length(); i++) {
            JSONObject held = request.getJSONObject(i);
            JSONObject entry = find(held.optLong("id"));
            if (entry == null) {
                answer.put(new JSONObject().put("id", String.valueOf(held.optLong("id"))).put("type", 1));
            } else if (entry.optLong("utime") > held.optLong("utime")) {
                answer.put(entry);
            }
        }
        return answer;
    }

    private JSONObject find(long id) {
        for (JSONObject entry : entries) {
            if (entry.optLong("id") == id) {
                return entry;
            }
        }
        return null;
    }

    private static String encryptSegment(String segment) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(segment.getBytes(StandardCharsets.UTF_8)));
    }

    private static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(ANSWER_KEY.getBytes(StandardCharsets.UTF_8))));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
