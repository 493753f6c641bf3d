/*
 * Serves only the files a material list names, read from /site on the classpath and always
 * answered as PDF. downloaded lowers the matching file's down_cnt while holding a lock on
 * site.data, so later lists built from the same data show the lower count.
 */
package stubs.site;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.InputStream;

/**
 * The site's side of the lecture and material screens beyond the member API: the material files the
 * lists (codes 5 and 17) point at, and code 11, which counts a file's download against the downloads
 * left (down_cnt, kept in memory, so the next list shows it).
 */
final class LectureRoutes {

    private final SiteServer site;

    private LectureRoutes(SiteServer site) {
        this.site = site;
    }

    static void register(SiteServer s) {
        LectureRoutes r = new LectureRoutes(s);
        s.route("/upload/", r::file);
        s.route("/api/lecture/pds_down_save.asp", r::downloaded);
    }

    /** A file some material list names (filepath + filename), from resources/site. */
    private SiteServer.Response file(SiteServer.Request q) throws Exception {
        if (listed(q.path) == null) return SiteServer.Response.text(404, "not found: " + q.path);
        try (InputStream in = LectureRoutes.class.getResourceAsStream("/site" + q.path)) {
            if (in == null) return SiteServer.Response.text(404, "not found: " + q.path);
            return new SiteServer.Response(200, "application/pdf", in.readAllBytes());
        }
    }

    /** Code 11: one download of file pds_seq used; refused when none is left. */
    private SiteServer.Response downloaded(SiteServer.Request q) throws Exception {
        ObjectNode file = bySeq(q.param("pds_seq"));
        ObjectNode answer = SiteServer.MAPPER.createObjectNode();
        synchronized (site.data) {
            if (file == null || file.path("down_cnt").asInt() <= 0) {
                return SiteServer.Response.json(answer.put("error", "Y").put("message", "다운로드할 수 없는 자료입니다."));
            }
            file.put("down_cnt", file.path("down_cnt").asInt() - 1);
        }
        return SiteServer.Response.json(answer.put("error", "N").put("message", ""));
    }

    /** The files of the lectures' materials and of the supplementary lectures, with their sequence keys. */
    private static final String[][] LISTS = {{"material_files", "lecpds_seq"}, {"supplement_materials", "Pds_Seq"}};

    private JsonNode listed(String path) {
        for (String[] list : LISTS) {
            for (JsonNode files : site.data.path(list[0])) {
                for (JsonNode file : files) {
                    if (path.equals("/" + file.path("filepath").asText() + file.path("filename").asText())) return file;
                }
            }
        }
        return null;
    }

    private ObjectNode bySeq(String seq) {
        for (String[] list : LISTS) {
            for (JsonNode files : site.data.path(list[0])) {
                for (JsonNode file : files) {
                    if (file.path(list[1]).asText().equals(seq)) return (ObjectNode) file;
                }
            }
        }
        return null;
    }
}
