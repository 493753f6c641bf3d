/*
 * Answers each route from the shared site data and keeps what the app reports in memory only, so
 * it lasts as long as this server. Play positions link the routes. stream stores a position under
 * "basket/content" only when the content may be played, and contents and userTime read it back
 * under the same key. The basket goes through parseInt first, so "007" and "7" find the same
 * entry. contents and files change their answers, so they work on deep copies and leave the shared
 * data unchanged. login decodes the id and password through plain, which tries each login_keys
 * entry with today's date and falls back to the value as sent. On success it sets the LOGIN_PARAM
 * cookie that DownloadRoutes reads.
 */
package stubs.site;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The site's member API (the request codes of the app's API stacks, GET or POST alike), answered from
 * site-data.json and from what the app reported: saved play positions, registered push tokens, root-check
 * reports. The paths are those of BaseRequestManager.getPath: under api/ for the site codes, the platform
 * info at the root, the root-check codes under zeroroot_app/.
 */
final class NetRoutes {

    private final SiteServer site;
    private final ObjectNode data;
    /** Saved play positions in seconds, by "lec_basket_seq/content_seq". */
    private final Map<String, Integer> positions = new ConcurrentHashMap<>();
    /** Push tokens by device (udid). */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Root-check reports (codes 19 and 20) as received. */
    private final List<Map<String, String>> rootReports = new ArrayList<>();
    private final AtomicInteger logSeq = new AtomicInteger();

    private NetRoutes(SiteServer site) {
        this.site = site;
        this.data = site.data;
    }

    static void register(SiteServer s) {
        NetRoutes r = new NetRoutes(s);
        s.route("/app/version_check.php", q -> SiteServer.Response.json(r.data.get("platform")));
        s.route("/api/member/login_check.asp", r::login);
        s.route("/api/lecture/my_lecture_list.asp", q -> SiteServer.Response.json(r.member(q).path("lectures")));
        s.route("/api/lecture/my_lecture_detail.asp", r::contents);
        s.route("/api/lecture/my_pds_list.asp", q -> r.list("materials", q.param("lec_seq")));
        s.route("/api/lecture/my_pds_detail.asp", q -> r.files("material_files", q.param("ch_lecpds_seq")));
        s.route("/api/lecture/vod_stream.asp", r::stream);
        s.route("/api/member/deviceInfoAct.asp", r::device);
        s.route("/api/supplement/my_supplement_list.asp", q -> SiteServer.Response.json(r.member(q).path("supplements")));
        s.route("/api/supplement/my_supplement_detail.asp", q -> r.list("supplement_contents", q.param("lec_seq")));
        s.route("/api/supplement/vod_stream.asp", r::supplementStream);
        s.route("/api/supplement/pds_list.asp", q -> r.files("supplement_materials", q.param("lec_seq")));
        s.route("/api/lecture/lecture_usertime.asp", r::userTime);
        s.route("/zeroroot_app/appcheck_intro_v1.php", q -> r.rootReport(q, false));
        s.route("/zeroroot_app/appcheck_login_v1.php", q -> r.rootReport(q, true));
        s.route("/zeroroot_app/appcheck_db_v1.php", q -> SiteServer.Response.json(r.data.get("root_lists")));
    }

    /** Code 1: "0" bad input, "1" no such id, "2" wrong password, "3" signed in (with the LOGIN_PARAM cookie). */
    private SiteServer.Response login(SiteServer.Request q) throws Exception {
        String id = plain(q.param("mid"));
        String password = plain(q.param("mpwd"));
        ObjectNode answer = SiteServer.MAPPER.createObjectNode();
        JsonNode member = null;
        if (id.isEmpty() || password.isEmpty()) {
            answer.put("login", "0").put("message", "아이디/비밀번호를 입력해 주세요.");
        } else if ((member = memberBy("id", id)) == null) {
            answer.put("login", "1").put("message", "아이디가 없습니다.");
        } else if (!member.path("password").asText().equals(password)) {
            answer.put("login", "2").put("message", "비밀번호가 일치하지 않습니다.");
        } else {
            String seq = member.path("mem_seq").asText();
            answer.put("login", "3").put("mem_seq", seq).put("mem_id", id).put("message", "")
                    .put("mem_type1", "1").put("mem_type2", "1").put("mem_cd", "M").put("sns_auth_url", "");
            String param = URLEncoder.encode("mem_seq=" + seq + "&mem_id=" + id, "UTF-8");
            return SiteServer.Response.json(answer).header("Set-Cookie", "LOGIN_PARAM=" + param + "; Path=/");
        }
        return SiteServer.Response.json(answer);
    }

    /**
     * Code 3: the lecture's contents, each with the position last saved for the member's basket (code 7); a lecture
     * with none answers an empty list.
     */
    private SiteServer.Response contents(SiteServer.Request q) throws Exception {
        String basket = String.valueOf(Integer.parseInt(q.param("lec_basket_seq")));
        JsonNode found = data.path("contents").path(q.param("lec_seq"));
        ArrayNode list = found.isArray() ? (ArrayNode) found.deepCopy() : SiteServer.MAPPER.createArrayNode();
        for (JsonNode content : list) {
            Integer position = positions.get(basket + "/" + content.path("content_seq").asInt());
            if (position != null) {
                ((ObjectNode) content).put("last_seek_pos", position);
            }
        }
        return SiteServer.Response.json(list);
    }

    /** Code 7: saves the position and answers whether and where the content may be streamed. */
    private SiteServer.Response stream(SiteServer.Request q) throws Exception {
        int basket = Integer.parseInt(q.param("lec_basket_seq"));
        String lecture = q.param("lec_seq");
        int contentSeq = Integer.parseInt(q.param("content_seq"));
        int position = Integer.parseInt(q.param("last_seek_pos"));
        JsonNode content = find(data.path("contents").path(lecture), "content_seq", contentSeq);
        JsonNode enrolled = null;
        for (JsonNode member : data.path("members")) {
            JsonNode l = find(member.path("lectures"), "lec_basket_seq", basket);
            if (l != null) enrolled = l;
        }
        ObjectNode answer = SiteServer.MAPPER.createObjectNode();
        if (content == null || enrolled == null || enrolled.path("left_day").asInt() < 0
                || !"Y".equals(content.path("mobile_yn").asText())) {
            answer.put("lecture_able", "False").put("lecture_message", "수강할 수 없는 강의입니다.")
                    .put("lecture_url", "").put("total_possible_time", 0).put("lecture_last_position", 0).put("log_seq", 0);
        } else {
            positions.put(basket + "/" + contentSeq, position);
            answer.put("lecture_able", "True").put("lecture_message", "")
                    .put("lecture_url", site.url() + "media/lecture/" + lecture + "/" + contentSeq + ".mp4")
                    .put("total_possible_time", content.path("content_time_m").asInt() * 60)
                    .put("lecture_last_position", position).put("log_seq", logSeq.incrementAndGet());
        }
        return SiteServer.Response.json(answer);
    }

    /** Code 9: keeps the device's push token. */
    private SiteServer.Response device(SiteServer.Request q) throws Exception {
        String token = q.param("device_token");
        String udid = q.param("udid");
        ObjectNode answer = SiteServer.MAPPER.createObjectNode();
        if (token == null || token.isEmpty() || udid == null || udid.isEmpty()) {
            answer.put("result", "FAIL").put("message", "기기 정보가 없습니다.");
        } else {
            tokens.put(udid, token);
            answer.put("result", "OK").put("message", "");
        }
        return SiteServer.Response.json(answer);
    }

    /** Code 14: whether and where a supplementary content may be streamed. */
    private SiteServer.Response supplementStream(SiteServer.Request q) throws Exception {
        String lecture = q.param("LecSeq");
        JsonNode content = find(data.path("supplement_contents").path(lecture), "content_seq", Integer.parseInt(q.param("ContSeq")));
        ObjectNode answer = SiteServer.MAPPER.createObjectNode();
        if (content == null || !"Y".equals(content.path("mobile_yn").asText())) {
            answer.put("lecture_able", "False").put("lecture_message", "수강할 수 없는 강의입니다.")
                    .put("lecture_url", "").put("lecture_title", "");
        } else {
            answer.put("lecture_able", "True").put("lecture_message", "")
                    .put("lecture_url", site.url() + "media/supplement/" + lecture + "/" + content.path("content_seq").asInt() + ".mp4")
                    .put("lecture_title", content.path("content_title").asText());
        }
        return SiteServer.Response.json(answer);
    }

    /** Code 18: the lecture's study time in minutes, the used part from the saved positions. */
    private SiteServer.Response userTime(SiteServer.Request q) throws Exception {
        String basket = String.valueOf(Integer.parseInt(q.param("lec_basket_seq")));
        int full = 0;
        int used = 0;
        for (JsonNode content : data.path("contents").path(q.param("lec_seq"))) {
            int minutes = content.path("content_time_m").asInt();
            full += minutes;
            used += Math.min(minutes, positions.getOrDefault(basket + "/" + content.path("content_seq").asInt(), 0) / 60);
        }
        ObjectNode answer = SiteServer.MAPPER.createObjectNode();
        answer.put("usertime-full", String.valueOf(full)).put("usertime-used", String.valueOf(used))
                .put("usertime-rest", String.valueOf(full - used)).put("timedetail_display_yn", "Y")
                .put("usertime-text", "총 " + full + "분 중 " + used + "분 수강");
        return SiteServer.Response.json(answer);
    }

    /** Codes 19 and 20: a report with any detector hit ("true" in a *_result) answers isroot "Y". */
    private SiteServer.Response rootReport(SiteServer.Request q, boolean withUser) throws Exception {
        ObjectNode answer = SiteServer.MAPPER.createObjectNode();
        if (withUser && (q.param("userid") == null || q.param("userid").isEmpty())) {
            return SiteServer.Response.json(answer.put("result", "FAIL").put("message", "사용자 정보가 없습니다."));
        }
        List<String> hits = new ArrayList<>();
        for (Map.Entry<String, String> e : q.params.entrySet()) {
            if (e.getKey().endsWith("_result") && "true".equalsIgnoreCase(e.getValue())) {
                hits.add(e.getKey().substring(0, e.getKey().length() - "_result".length()));
            }
        }
        synchronized (rootReports) {
            rootReports.add(new LinkedHashMap<>(q.params));
        }
        answer.put("result", "OK").put("message", "");
        if (hits.isEmpty()) {
            answer.put("isroot", "N").put("isrootcode", "0").put("isrootmessage", "");
        } else {
            answer.put("isroot", "Y").put("isrootcode", String.join(",", hits))
                    .put("isrootmessage", "루팅되었거나 변조된 기기에서는 이용할 수 없습니다.");
        }
        return SiteServer.Response.json(answer);
    }

    /** A lecture with nothing under key answers an empty list. */
    private SiteServer.Response list(String key, String seq) throws Exception {
        JsonNode list = data.path(key).path(seq);
        return SiteServer.Response.json(list.isArray() ? list : SiteServer.MAPPER.createArrayNode());
    }

    /** Lists of downloadable files: the file path becomes a URL on this server. */
    private SiteServer.Response files(String key, String seq) throws Exception {
        JsonNode found = data.path(key).path(seq);
        ArrayNode list = found.isArray() ? (ArrayNode) found.deepCopy() : SiteServer.MAPPER.createArrayNode();
        for (JsonNode file : list) {
            ((ObjectNode) file).put("filepath", site.url() + file.path("filepath").asText());
        }
        return SiteServer.Response.json(list);
    }

    private JsonNode member(SiteServer.Request q) {
        JsonNode member = memberBy("mem_seq", q.param("mem_seq"));
        return member == null ? SiteServer.MAPPER.createObjectNode() : member;
    }

    private JsonNode memberBy(String field, String value) {
        for (JsonNode member : data.path("members")) {
            if (member.path(field).asText().equals(value)) return member;
        }
        return null;
    }

    private static JsonNode find(JsonNode list, String field, int value) {
        for (JsonNode item : list) {
            if (item.path(field).asInt() == value) return item;
        }
        return null;
    }

    /**
     * The app sends the id and password AES-encrypted with a key of the day (see login_keys: prefix,
     * yyyyMMdd, suffix); a value that none of the keys opens into text is taken as it came.
     */
    private String plain(String value) {
        if (value == null) return "";
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        for (JsonNode key : data.path("login_keys")) {
            byte[] k = (key.path("prefix").asText() + day + key.path("suffix").asText()).getBytes(StandardCharsets.UTF_8);
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k, 0, 16));
                String text = StandardCharsets.UTF_8.newDecoder()
                        .decode(ByteBuffer.wrap(cipher.doFinal(Base64.getDecoder().decode(value)))).toString();
                if (text.chars().noneMatch(Character::isISOControl)) return text;
            } catch (Exception notThisKey) {
                // another key, or a plain value
            }
        }
        return value;
    }
}
