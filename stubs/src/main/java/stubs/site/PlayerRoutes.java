package stubs.site;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The player's side of the site: the info URL of a lecture's or supplement's content (zoneplay_*.vodplayer_ver1.asp),
 * the guest test's (mobile/test/info_url.php, mobile/kg/test/info_url.php), the media and SMI files, the LMS progress
 * report and the DRM check. A content is one of the signed-in member's (the session's connUser[uid] cookie): of a
 * lecture ("lectures", "contents") or supplement ("supplements", "supplement_contents") the member is enrolled in,
 * refused when there is none such or its period has ended (left_day below 0); the guest test's is the one
 * "guest_tests" names. Media, subtitles and intervals are the "downloads" settings of the content's lecture.
 * The furthest point each user reached in each content is kept from the reports, and the device playing each
 * member's contents from the DRM checks (another device's check is refused until that one reports "end" or "close").
 */
final class PlayerRoutes {
    static final String LMS_PATH = "/api/player/lms.asp";
    static final String DRM_PATH = "/api/player/drm.asp";

    private final SiteServer site;
    /** user-id + ext-info -> furthest point reported (s) */
    private final Map<String, Integer> progress = new ConcurrentHashMap<>();
    /** member id -> the device-info of the device playing the member's contents */
    private final Map<String, String> playing = new ConcurrentHashMap<>();

    private PlayerRoutes(SiteServer site) {
        this.site = site;
    }

    static void register(SiteServer s) {
        PlayerRoutes routes = new PlayerRoutes(s);
        s.route("/api/lecture/zoneplay_lecture.vodplayer_ver1.asp", q -> routes.info(q, "a"));
        s.route("/api/supplement/zoneplay_supplement.vodplayer_ver1.asp", q -> routes.info(q, "b"));
        s.route("/mobile/test/info_url.php", routes::guest);
        s.route("/mobile/kg/test/info_url.php", routes::guest);
        s.route(LMS_PATH, routes::lms);
        s.route(DRM_PATH, routes::drm);
        s.route("/media/", PlayerRoutes::media);
    }

    /** The member the app's session cookie names (connUser[uid]), or null. */
    private JsonNode member(SiteServer.Request r) {
        return DownloadRoutes.find(site.data.path("members"), "id", String.valueOf(r.cookie("connUser[uid]")));
    }

    /**
     * The member's enrolment and content a request names (data = "seq;lecture;content;widType;seek;" or ext-info =
     * "seq;lecture;content"), of kind a (lecture basket) or b (supplement request), null: either; null if none.
     */
    private JsonNode[] content(JsonNode member, String kind, String key) {
        String[] p = String.valueOf(key).split(";");
        for (String k : kind != null ? new String[]{kind} : new String[]{"a", "b"}) {
            JsonNode e = member != null && p.length >= 3 ? DownloadRoutes.enrolment(member, k, p[0], p[1]) : null;
            JsonNode c = e != null ? DownloadRoutes.content(site.data, k, p[1], p[2]) : null;
            if (c != null) return new JsonNode[]{e, c};
        }
        return null;
    }

    /** The answer "0" with its reason when the member may not play what was found, else null. */
    private static ObjectNode refusal(JsonNode member, JsonNode[] found) {
        String reason = member == null ? "로그인이 필요합니다." : found == null ? "강의 정보를 찾을 수 없습니다."
                : found[0].path("left_day").asInt() < 0 ? "수강 기간이 종료된 강의입니다." : null;
        return reason == null ? null : SiteServer.MAPPER.createObjectNode().put("code", "0").put("message", reason);
    }

    private SiteServer.Response info(SiteServer.Request r, String kind) throws IOException {
        String data = r.param("data");
        JsonNode member = member(r);
        JsonNode[] found = content(member, kind, data);
        ObjectNode refused = refusal(member, found);
        if (refused != null) return SiteServer.Response.json(refused);
        String[] parts = data.split(";");
        return SiteServer.Response.json(answer(member.path("id").asText(), parts[0] + kind + parts[1], parts[1], found[1],
                parts[0] + ";" + parts[1] + ";" + parts[2], parts.length > 4 ? parts[4] : "0"));
    }

    /** The info of a content c of the lecture for the user, with the "downloads" settings of the lecture. */
    private ObjectNode answer(String user, String course, String lecture, JsonNode c, String extInfo, String seek) {
        JsonNode settings = site.data.path("downloads").path("lectures").path(lecture);
        String content = c.path("content_seq").asText();
        ObjectNode answer = SiteServer.MAPPER.createObjectNode();
        answer.put("code", "1").put("site-id", "72").put("user-id", user)
                .put("course-id", course).put("lecture-id", content)
                .put("mrl", site.url() + site.data.path("downloads").path("media").asText())
                .put("play-title", c.path("content_title").asText()).put("play-cur-time", seek)
                .put("progress-time", String.valueOf(progress.getOrDefault(user + "|" + extInfo, 0)))
                .put("lms-url", site.url() + LMS_PATH.substring(1)).put("lms-time", settings.path("lms-time").asText())
                .put("drm-url", site.url() + DRM_PATH.substring(1)).put("drm-time", settings.path("drm-time").asText())
                .put("ext-info", extInfo);
        ArrayNode subtitles = answer.putArray("subtitles-list");
        for (JsonNode smi : settings.path("subtitles").path(content)) {
            subtitles.addObject().put("subtitles-url", site.url() + smi.asText()).put("subtitles-charset", "UTF-8");
        }
        return answer;
    }

    /**
     * The guest test (data = "play;guest;KEY"): the content site-data.json's "guest_tests" names for KEY, answered as
     * info answers a member's content, for the user "guest", with neither LMS reports nor DRM checks.
     */
    private SiteServer.Response guest(SiteServer.Request r) throws IOException {
        String[] p = String.valueOf(r.param("data")).split(";");
        JsonNode test = site.data.path("guest_tests").path(p.length == 3 && p[0].equals("play") ? p[2] : "");
        String lecture = test.path("lecture_seq").asText();
        JsonNode c = DownloadRoutes.content(site.data, "a", lecture, test.path("content_seq").asText());
        if (c == null) {
            return SiteServer.Response.json(SiteServer.MAPPER.createObjectNode().put("code", "0")
                    .put("message", "강의 정보를 찾을 수 없습니다."));
        }
        ObjectNode answer = answer("guest", "guest", lecture, c, r.param("data"), "0");
        answer.remove(Arrays.asList("lms-url", "lms-time", "drm-url", "drm-time"));
        return SiteServer.Response.json(answer);
    }

    /** A progress report: kept (it shows as progress-time in the next info) and answered "1"; "0" when it names no content. */
    private SiteServer.Response lms(SiteServer.Request r) {
        String extInfo = r.param("ext-info");
        boolean complete = r.param("site-id") != null && r.param("user-id") != null && r.param("play-cur-time") != null
                && r.param("duration-time") != null && r.param("mode") != null;
        if (!complete || content(member(r), null, extInfo) == null) return SiteServer.Response.text(200, "0");
        int reached = Math.max(parse(r.param("play-cur-time")), parse(r.param("progress-time")));
        progress.merge(r.param("user-id") + "|" + extInfo, reached, Math::max);
        if (r.param("mode").equals("end") || r.param("mode").equals("close")) {
            playing.remove(r.param("user-id"), r.param("device-info"));
        }
        return SiteServer.Response.text(200, "1");
    }

    private static int parse(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * The periodic check: code "1" while the member may play the content on the device (device-info) and no other
     * device of the member's plays, "0" with the reason when not.
     */
    private SiteServer.Response drm(SiteServer.Request r) throws IOException {
        JsonNode member = member(r);
        ObjectNode refused = refusal(member, content(member, null, r.param("ext-info")));
        String device = String.valueOf(r.param("device-info"));
        if (refused == null && !device.equals(playing.computeIfAbsent(member.path("id").asText(), id -> device))) {
            refused = SiteServer.MAPPER.createObjectNode().put("code", "0").put("message", "다른 기기에서 재생 중입니다.");
        }
        return SiteServer.Response.json(refused != null ? refused
                : SiteServer.MAPPER.createObjectNode().put("code", "1").put("message", "ok"));
    }

    /** Files under resources/site/media, honouring Range. */
    static SiteServer.Response media(SiteServer.Request r) throws IOException {
        byte[] file;
        try (InputStream in = PlayerRoutes.class.getResourceAsStream("/site" + r.path)) {
            if (in == null || r.path.contains("..")) return SiteServer.Response.text(404, "not found: " + r.path);
            file = in.readAllBytes();
        }
        String type = r.path.endsWith(".mp4") ? "video/mp4" : "application/smil; charset=utf-8";
        String range = r.header("range");
        if (range == null || !range.startsWith("bytes=")) {
            return new SiteServer.Response(200, type, file).header("Accept-Ranges", "bytes");
        }
        String[] bounds = range.substring(6).split("-", -1);
        int from = Integer.parseInt(bounds[0]);
        int to = bounds.length > 1 && !bounds[1].isEmpty() ? Math.min(Integer.parseInt(bounds[1]), file.length - 1) : file.length - 1;
        return new SiteServer.Response(206, type, Arrays.copyOfRange(file, from, to + 1))
                .header("Content-Range", "bytes " + from + "-" + to + "/" + file.length).header("Accept-Ranges", "bytes");
    }
}
