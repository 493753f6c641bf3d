/*
 * Builds every download list in list(member, data, kind): the list routes find the member by the
 * mem_id in the URL-decoded LOGIN_PARAM cookie, while renewal finds it by user-id. Each requested
 * item must match one of that member's enrolments and a content whose mobile_yn is Y, or the whole
 * request answers code 0. A DRM entry's file name ("a5501_71_1.mp4") and its user-key are later
 * rebuilt by protectedContent and userKey, so the two formats must stay in step. Both the non-DRM
 * entries and a granted protected file serve the single downloads.media file. complete tries
 * lecture contents, then supplement contents, checks no member, and lowers down_cnt but never
 * below 0.
 */
package stubs.site;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * The download side of the site: the download list of the lecture screens (zoneplay_*.voddownarray_ver1.asp),
 * the DRM server's certificate (service/certificate/NAME: a licence server's stand-in, it refuses them all) and
 * protected file (service/certificate_dn/NAME, ranged), the completion callback (down-url) and the archive's licence
 * renewal (request-url, one content's record of the list). The list is computed from the
 * signed-in member's lectures ("members", LOGIN_PARAM cookie), their "contents"/"supplement_contents" and the
 * "downloads" settings; a licence ends left_day days after today. Completed downloads are counted off down_cnt.
 */
final class DownloadRoutes {
    static final String COMPLETE_PATH = "/api/lecture/download_complete.asp";
    private static final long DAY = 86400L;

    private final SiteServer site;

    private DownloadRoutes(SiteServer site) {
        this.site = site;
    }

    static void register(SiteServer s) {
        DownloadRoutes routes = new DownloadRoutes(s);
        s.route("/api/lecture/zoneplay_lecture.voddownarray_ver1.asp", q -> routes.list(q, "a"));
        s.route("/api/supplement/zoneplay_supplement.voddownarray_ver1.asp", q -> routes.list(q, "b"));
        s.route("/service/certificate/", routes::certificate);
        s.route("/service/certificate_dn/", routes::protectedFile);
        s.route(COMPLETE_PATH, routes::complete);
        s.route("/mobile/mimac/test1/request_cert_url.php", routes::renewal);
    }

    private JsonNode member(SiteServer.Request r) {
        String param = r.cookie("LOGIN_PARAM");
        if (param == null) return null;
        String id = null;
        for (String pair : URLDecoder.decode(param, StandardCharsets.UTF_8).split("&")) {
            if (pair.startsWith("mem_id=")) id = pair.substring(7);
        }
        for (JsonNode m : site.data.path("members")) {
            if (m.path("id").asText().equals(id)) return m;
        }
        return null;
    }

    static JsonNode find(JsonNode list, String field, String value) {
        for (JsonNode item : list) {
            if (item.path(field).asText().equals(value)) return item;
        }
        return null;
    }

    /** The member's enrolment of kind a (lecture basket) or b (supplement request). */
    static JsonNode enrolment(JsonNode member, String kind, String seq, String lecture) {
        JsonNode e = "a".equals(kind) ? find(member.path("lectures"), "lec_basket_seq", seq)
                : find(member.path("supplements"), "BoReq_Seq", seq);
        return e != null && e.path("lecture_seq").asText().equals(lecture) ? e : null;
    }

    /** A content of kind a (a lecture's) or b (a supplement's) in the site's data. */
    static JsonNode content(JsonNode data, String kind, String lecture, String content) {
        return find(data.path("a".equals(kind) ? "contents" : "supplement_contents").path(lecture), "content_seq", content);
    }

    private static boolean isDrm(JsonNode settings, String content) {
        for (JsonNode seq : settings.path("drm")) {
            if (seq.asText().equals(content)) return true;
        }
        return false;
    }

    private static String userKey(JsonNode member, String kind, String seq, String lecture, String content) {
        return member.path("mem_seq").asText() + "-" + kind + seq + "-" + lecture + "-" + content;
    }

    /** The end of the licence (s): the last second of the day left_day days from today. */
    private static long certEnd(JsonNode enrolment) {
        long today = System.currentTimeMillis() / 1000 / DAY * DAY;
        return today + enrolment.path("left_day").asLong() * DAY + DAY - 1;
    }

    /** data = "seq;lecture;content;widType;seek;" items joined by ":::::". */
    private SiteServer.Response list(SiteServer.Request r, String kind) throws Exception {
        return list(member(r), r.param("data"), kind);
    }

    private SiteServer.Response list(JsonNode member, String data, String kind) throws Exception {
        ObjectNode answer = SiteServer.MAPPER.createObjectNode();
        if (member == null) {
            return SiteServer.Response.json(answer.put("code", "0").put("message", "로그인이 필요합니다."));
        }
        JsonNode downloads = site.data.path("downloads");
        ArrayNode contents = SiteServer.MAPPER.createArrayNode();
        for (String item : String.valueOf(data).split(":::::")) {
            String[] p = item.split(";");
            JsonNode enrolment = p.length >= 3 ? enrolment(member, kind, p[0], p[1]) : null;
            JsonNode c = enrolment != null ? content(site.data, kind, p[1], p[2]) : null;
            if (c == null || !"Y".equals(c.path("mobile_yn").asText())) {
                return SiteServer.Response.json(answer.put("code", "0").put("message", "다운로드할 수 없는 강의입니다."));
            }
            JsonNode settings = downloads.path("lectures").path(p[1]);
            boolean drm = isDrm(settings, p[2]);
            String extInfo = p[0] + ";" + p[1] + ";" + p[2];
            ObjectNode o = contents.addObject();
            o.put("file-name", drm ? kind + p[0] + "_" + p[1] + "_" + p[2] + ".mp4" : site.url() + downloads.path("media").asText())
                    .put("video-quality", downloads.path("video-quality").asText())
                    .put("video-quality-name", downloads.path("video-quality-name").asText())
                    .put("flag", kind).put("is-cert", drm ? "1" : "0")
                    .put("cert-start-time", String.valueOf(System.currentTimeMillis() / 1000 / DAY * DAY))
                    .put("cert-end-time", String.valueOf(certEnd(enrolment)))
                    .put("duration-time", String.valueOf(c.path("content_time_m").asInt() * 60))
                    .put("user-key", userKey(member, kind, p[0], p[1], p[2])).put("etc-info", extInfo).put("ext-info", extInfo)
                    .put("course-id", p[0] + kind + p[1]).put("course-name", enrolment.path("lecture_name").asText())
                    .put("course-image", site.url() + settings.path("course-image").asText())
                    .put("teacher-name", enrolment.path("prof_name").asText())
                    .put("lecture-id", p[2]).put("lecture-name", c.path("content_title").asText())
                    .put("course-seq", p[1]).put("lecture-seq", p[2])
                    .put("drm-url", site.url() + PlayerRoutes.DRM_PATH.substring(1)).put("drm-time", settings.path("drm-time").asText())
                    .put("lms-url", site.url() + PlayerRoutes.LMS_PATH.substring(1)).put("lms-time", settings.path("lms-time").asText())
                    .put("play-cur-time", p.length > 4 ? p[4] : "0").put("progress-time", "0")
                    .put("down-url", site.url() + COMPLETE_PATH.substring(1));
            ArrayNode subtitles = o.putArray("subtitles-list");
            for (JsonNode smi : settings.path("subtitles").path(p[2])) {
                subtitles.addObject().put("subtitles-url", site.url() + smi.asText()).put("subtitles-charset", "UTF-8");
            }
        }
        answer.put("code", "1").put("site-id", "72").put("user-id", member.path("id").asText())
                .put("site-name", downloads.path("site-name").asText()).set("contents", contents);
        return SiteServer.Response.json(answer);
    }

    /**
     * The archive's licence renewal (request-url): the list's record of the content ext-info = "seq;lecture;content"
     * names, for the member user-id, with the licence dates of today.
     */
    private SiteServer.Response renewal(SiteServer.Request r) throws Exception {
        JsonNode member = find(site.data.path("members"), "id", String.valueOf(r.param("user-id")));
        String[] p = String.valueOf(r.param("ext-info")).split(";");
        boolean supplement = member != null && p.length == 3 && enrolment(member, "b", p[0], p[1]) != null;
        return list(member, r.param("ext-info"), supplement ? "b" : "a");
    }

    /** The protected content a DRM file name names ("a5501_71_1.mp4"), with its member and enrolment; null if none. */
    private JsonNode[] protectedContent(String name, String userId) {
        String[] p = name.replace(".mp4", "").substring(1).split("_");
        String kind = name.substring(0, 1);
        JsonNode member = find(site.data.path("members"), "id", userId);
        JsonNode enrolment = member != null && p.length == 3 ? enrolment(member, kind, p[0], p[1]) : null;
        if (enrolment == null || content(site.data, kind, p[1], p[2]) == null) return null;
        String key = userKey(member, kind, p[0], p[1], p[2]);
        return new JsonNode[]{member, enrolment, SiteServer.MAPPER.createObjectNode().put("user-key", key)};
    }

    /**
     * The certificate (licence) of a protected file: as the stand-in of a licence server it issues none, and refuses
     * every request with error-code 3070 and its error-message, which saveCertificate reads as a refusal.
     */
    private SiteServer.Response certificate(SiteServer.Request r) {
        return new SiteServer.Response(200, "text/plain; charset=utf-8",
                "error-code=3070\nerror-message=인증서를 발급할 수 없습니다.\n".getBytes(StandardCharsets.UTF_8));
    }

    /** The protected file itself, for the member and key it was listed to, honouring Range. */
    private SiteServer.Response protectedFile(SiteServer.Request r) throws Exception {
        String name = r.path.substring("/service/certificate_dn/".length());
        JsonNode[] found = name.length() > 1 ? protectedContent(name, r.header("user-id")) : null;
        if (found == null || !found[2].path("user-key").asText().equals(r.header("user-key"))) {
            return SiteServer.Response.text(403, "forbidden: " + name);
        }
        return PlayerRoutes.media(new SiteServer.Request(r.method, "/" + site.data.path("downloads").path("media").asText(),
                r.params, r.headers, r.body));
    }

    /** The download of ext-info = "seq;lecture;content" completed: counted off the content's down_cnt; "1", or "0" for none. */
    private SiteServer.Response complete(SiteServer.Request r) {
        String[] p = String.valueOf(r.param("ext-info")).split(";");
        for (String kind : new String[]{"a", "b"}) {
            JsonNode c = p.length == 3 ? content(site.data, kind, p[1], p[2]) : null;
            if (c == null) continue;
            ((ObjectNode) c).put("down_cnt", Math.max(0, c.path("down_cnt").asInt() - 1));
            return SiteServer.Response.text(200, "1");
        }
        return SiteServer.Response.text(200, "0");
    }
}
