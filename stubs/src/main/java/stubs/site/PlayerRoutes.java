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
 * The player's side of the site: the info URL of a lecture's content (zoneplay_*.vodplayer_ver1.asp), the media
 * and SMI files, the LMS progress report and the DRM check. Contents come from site-data.json's "playerContents";
 * the furthest point each user reached in each content is kept from the reports.
 */
final class PlayerRoutes {
    static final String LMS_PATH = "/api/player/lms.asp";
    static final String DRM_PATH = "/api/player/drm.asp";

    private final SiteServer site;
    /** user-id + ext-info -> furthest point reported (s) */
    private final Map<String, Integer> progress = new ConcurrentHashMap<>();

    private PlayerRoutes(SiteServer site) {
        this.site = site;
    }

    static void register(SiteServer s) {
        PlayerRoutes routes = new PlayerRoutes(s);
        s.route("/api/lecture/zoneplay_lecture.vodplayer_ver1.asp", routes::info);
        s.route("/api/supplement/zoneplay_supplement.vodplayer_ver1.asp", routes::info);
        s.route(LMS_PATH, routes::lms);
        s.route(DRM_PATH, routes::drm);
        s.route("/media/", PlayerRoutes::media);
    }

    /** The content a request names: data = "basket;lecture;content;widType;seek;" or ext-info = "basket;lecture;content". */
    private JsonNode content(String key) {
        if (key == null) return null;
        String[] parts = key.split(";");
        if (parts.length < 3) return null;
        for (JsonNode c : site.data.path("playerContents")) {
            if (c.path("basket").asText().equals(parts[0]) && c.path("lecture").asText().equals(parts[1])
                    && c.path("content").asText().equals(parts[2])) return c;
        }
        return null;
    }

    private static String userOf(SiteServer.Request r) {
        String user = r.cookie("uid");
        return user != null ? user : "guest";
    }

    private SiteServer.Response info(SiteServer.Request r) throws IOException {
        String data = r.param("data");
        JsonNode c = content(data);
        ObjectNode answer = SiteServer.MAPPER.createObjectNode();
        if (c == null) {
            answer.put("code", "0").put("message", "강의 정보를 찾을 수 없습니다.");
            return SiteServer.Response.json(answer);
        }
        String[] parts = data.split(";");
        String extInfo = parts[0] + ";" + parts[1] + ";" + parts[2];
        String user = userOf(r);
        answer.put("code", "1").put("site-id", "72").put("user-id", user)
                .put("course-id", parts[0] + "a" + parts[1]).put("lecture-id", parts[2])
                .put("mrl", site.url() + c.path("media").asText()).put("play-title", c.path("title").asText())
                .put("play-cur-time", parts.length > 4 ? parts[4] : "0")
                .put("progress-time", String.valueOf(progress.getOrDefault(user + "|" + extInfo, 0)))
                .put("lms-url", site.url() + LMS_PATH.substring(1)).put("lms-time", c.path("lms-time").asText())
                .put("drm-url", site.url() + DRM_PATH.substring(1)).put("drm-time", c.path("drm-time").asText())
                .put("ext-info", extInfo);
        ArrayNode subtitles = answer.putArray("subtitles-list");
        for (JsonNode smi : c.path("subtitles")) {
            subtitles.addObject().put("subtitles-url", site.url() + smi.asText()).put("subtitles-charset", "UTF-8");
        }
        return SiteServer.Response.json(answer);
    }

    /** A progress report: kept (it shows as progress-time in the next info) and answered "1"; "0" when it names no content. */
    private SiteServer.Response lms(SiteServer.Request r) {
        String extInfo = r.param("ext-info");
        boolean complete = r.param("site-id") != null && r.param("user-id") != null && r.param("play-cur-time") != null
                && r.param("duration-time") != null && r.param("mode") != null;
        if (!complete || content(extInfo) == null) return SiteServer.Response.text(200, "0");
        int reached = Math.max(parse(r.param("play-cur-time")), parse(r.param("progress-time")));
        progress.merge(r.param("user-id") + "|" + extInfo, reached, Math::max);
        return SiteServer.Response.text(200, "1");
    }

    private static int parse(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** The periodic check: code "1" while the content may be played, "0" with the reason when it may not. */
    private SiteServer.Response drm(SiteServer.Request r) throws IOException {
        JsonNode c = content(r.param("ext-info"));
        ObjectNode answer = SiteServer.MAPPER.createObjectNode();
        if (c == null) {
            answer.put("code", "0").put("message", "강의 정보를 찾을 수 없습니다.");
        } else if (!c.path("drm-allowed").asBoolean()) {
            answer.put("code", "0").put("message", c.path("drm-message").asText());
        } else {
            answer.put("code", "1").put("message", "ok");
        }
        return SiteServer.Response.json(answer);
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
