/*
 * Turns a launch Intent's data URI, or a JSON string saved earlier, into playback data for the
 * player. parse() picks a parser by comparing the URI host with three string resources. The
 * play-info host fetches JSON from an info URL and builds a PlayData, the content-list host
 * fetches JSON and builds a list of MediaInfo, and the query host reads the URI's own query as
 * JSON into a PlayData. parseSavedData builds a PlayData from the saved string given to a
 * constructor. Failures return null, and most also report an IntentDataDefine code to the listener
 * through onCode, or a code plus text through onMessage.
 */
package kr.ixtevio.lib.zoneplayer.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.gui.download.DownloadConstants;
import kr.ixtevio.lib.zoneplayer.interfaces.MediaInfo;
import kr.ixtevio.lib.zoneplayer.util.HttpClient;
import kr.ixtevio.lib.zoneplayer.util.HttpResponseData;
import kr.ixtevio.lib.zoneplayer.util.Logger;
import kr.ixtevio.lib.zoneplayer.util.StringUtils;

import net.jalvovia.WebFetcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds either an Intent or a saved JSON string, plus an optional listener. Which constructor was
 * used decides which public entry point has input: the Intent constructors feed parse(), and the
 * saved-JSON constructors feed parseSavedData(). Each parse is stateless apart from these fields,
 * so one instance can be parsed more than once.
 */
public class ZoneIntentParser implements PlayerMessageKeys, DownloadConstants {

    /**
     * Needed by parse(), which returns null at once when it is missing. It is also used to read
     * the host names and the default quality name from string resources.
     */
    private Context context;
    /**
     * Source of the data URI read by getIntentData; it stays null for the saved-JSON constructors.
     */
    private Intent intent;
    /**
     * Optional sink for error codes and server messages. Every report is guarded by a null check,
     * so without a listener failures show up only as null return values.
     */
    private PlayerEventListener listener;
    /**
     * Read only by parseSavedData; the Intent constructors leave it null.
     */
    private String savedJson;

    /**
     * Intent-based constructor without a listener, so parse failures are silent and only visible
     * as a null result.
     */
    public ZoneIntentParser(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    /**
     * Delegates to the two-argument constructor first so context and intent are set before the
     * listener is attached.
     */
    public ZoneIntentParser(Context context, Intent intent, PlayerEventListener listener) {
        this(context, intent);
        this.listener = listener;
    }

    /**
     * Saved-JSON constructor; intent stays null, so calling parse() on this instance reaches
     * getIntentData's no-intent branch and returns null.
     */
    public ZoneIntentParser(Context context, String savedJson) {
        this.context = context;
        this.savedJson = savedJson;
    }

    /**
     * Delegates so context and savedJson are set first, then attaches the listener that
     * parseSavedData reports to.
     */
    public ZoneIntentParser(Context context, String savedJson, PlayerEventListener listener) {
        this(context, savedJson);
        this.listener = listener;
    }

    /**
     * Returns the Base64-decoded text of the "data" query parameter, or of the whole raw query
     * when that parameter is absent. It returns null for a null URI, for a URI without a query, or
     * when both decode attempts fail.
     */
    private String decodeBase64Query(Uri uri) {

        if (uri == null) {
            return null;
        }

        String data = uri.getQueryParameter("data");
        // Falling back to the full query lets a URI carry the Base64 payload directly after the
        // '?' with no key.
        String queryBase64 = data != null
                ? data
                : uri.getQuery();

        if (queryBase64 == null) {
            return null;
        }

        try {
            // Spaces are turned back into '+' because a '+' from the Base64 alphabet can arrive as
            // a space after URL handling; for example "ab c=" becomes "ab+c=" before decoding.
            queryBase64 = StringUtils.replaceSafe(queryBase64,
                    " ",
                    "+");
            byte[] queryData = Base64.decode(queryBase64, Base64.NO_WRAP);
            // The bytes are turned into a String with the platform default charset, not an
            // explicit one.
            return new String(queryData);

        } catch (Exception e) {
            // The first decode failed, so the input is logged before the second attempt.
            Logger.log("remove end with '=': " + queryBase64);

            // retry without the trailing '=' padding
            if (StringUtils.endsWithText(queryBase64, "=")) {
                queryBase64 = StringUtils.removeSuffix(queryBase64, "=");
            }

            // Second and last attempt; if it also fails, the failure is logged and the caller gets
            // null instead of an exception.
            try {
                byte[] queryData = Base64.decode(queryBase64, Base64.NO_WRAP);
                return new String(queryData);

            } catch (Exception e2) {
                Logger.log("zone-download data uri query base64 decode fail: " + queryBase64);
                return null;
            }
        }
    }


    /**
     * Appends the data value and the device info to a URL as query parameters. The separator is
     * '&' when the URL already has a '?', otherwise '?'. For example, "p?x=1" with data "a b"
     * gives "p?x=1&data=a+b&device-info=…", because URLEncoder writes a space as '+'. It returns
     * null when either input has no text.
     */
    private String buildUrlWithData(String url, String data) {

        if (StringUtils.hasText(url)
                && StringUtils.hasText(data)) {

            String separator = StringUtils.containsText(url, "?")
                    ? "&"
                    : "?";

            try {
                // Only the data value is URL-encoded; the device-info text from Logger is appended
                // as returned.
                return url
                        + separator
                        + "data="
                        + URLEncoder.encode(data, "UTF-8")
                        + "&device-info="
                        + Logger.getDeviceInfo(this.context);
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run; if it did, the method would fall through to null.
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns the Intent's data URI. When the instance was built from saved JSON there is no
     * Intent, so ERROR_NO_INTENT is reported before returning null.
     */
    private Uri getIntentData() {
        if (this.intent != null) {
            // An Intent without data also yields null here, but no code is reported on that path,
            // and parse() then returns null silently.
            return this.intent.getData();
        }

        if (this.listener != null) {
            this.listener.onCode(IntentDataDefine.ERROR_NO_INTENT);
        }
        return null;
    }

    /**
     * "site-id" -> contentId
     * "user-id" -> contentPath
     * "site-name" -> contentName
     * "contents[i].file-name" -> sourceUrl
     * "contents[i].video-quality" -> thumbnailUrl
     * "contents[i].video-quality-name" -> coverUrl
     * "contents[i].flag" -> author
     * "contents[i].is-cert" -> flag
     * "contents[i].cert-start-time" -> updatedAt
     * "contents[i].cert-end-time" -> startTime
     * "contents[i].duration-time" -> fileHash
     * "contents[i].user-key" -> title
     * "contents[i].etc-info" -> subtitle
     * "contents[i].ext-info" -> description
     * "contents[i].course-id" -> language
     * "contents[i].course-name" -> publisher
     * "contents[i].course-image" -> title2
     * "contents[i].teacher-name" -> genre
     * "contents[i].lecture-id" -> saveDir
     * "contents[i].lecture-name" -> savePath
     * "contents[i].course-seq" -> progressPercent
     * "contents[i].lecture-seq" -> downloadedPages
     * "contents[i].subtitles-list" -> url
     * "contents[i].drm-url" -> version
     * "contents[i].lms-url" -> extraInfo
     * "contents[i].lms-time" -> shareUrl
     * "contents[i].play-cur-time" -> tag
     * "contents[i].progress-time" -> sessionKey
     * "contents[i].bookmark-list" -> thumbnailUrl2
     * "contents[i].index-list" -> description2
     * "contents[i].tcd" -> md5
     * "contents[i].down-url" -> author2
     */
    private ArrayList<MediaInfo> parseContentList(Uri uri) {

        // A null URI returns null without reporting, unlike the other failures in this method.
        if (uri == null) {
            return null;
        }

        // Created before any network work so that a response without a "contents" array can be
        // returned as an empty list, which callers can tell apart from a null failure.
        ArrayList<MediaInfo> list = new ArrayList<MediaInfo>();

        uri.getQueryParameter("site-id");
        // The cookie comes from the launch URI and is sent with the info request.
        String cookie = uri.getQueryParameter("cookie");
        String infoUrl = uri.getQueryParameter("info-url");

        // A missing or blank "info-url" falls back to a built-in default endpoint.
        if (StringUtils.isBlank(infoUrl)) {
            infoUrl = "https://m.vendor.example/mobile/base_info_url.php";
        }

        // Without a "data" parameter there is nothing to send, so ERROR_NO_DATA is reported before
        // any network call is made.
        String requestData = uri.getQueryParameter("data");

        if (StringUtils.isBlank(requestData)) {
            if (this.listener != null) {
                this.listener.onCode(IntentDataDefine.ERROR_NO_DATA);
            }
            return null;
        }

        // No custom headers are sent; null is passed through to the request as is.
        HashMap<String, String> headers = null;
        HashMap<String, String> params = new HashMap<String, String>();

        try {
            // The data value is URL-encoded before being placed in the parameter map, for example
            // "a b" becomes "a+b". The raw value is kept only if encoding throws.
            params.put("data", URLEncoder.encode(requestData, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            params.put("data", requestData);
        }


        // request returns the response directly, so this call waits for the network. A caller of
        // parse() on the content-list or play-info host therefore blocks until the info URL
        // answers.
        HttpResponseData responseData = HttpClient.getInstance().request(infoUrl, headers, params, cookie);

        String strResult = null;
        // A null response and an empty body are treated the same and both lead to
        // ERROR_NO_INFO_URL_RESPONSE.
        if (responseData != null && StringUtils.hasText(responseData.getBodyString())) {
            strResult = responseData.getBodyString();
        }

        if (StringUtils.isBlank(strResult)) {
            if (this.listener != null) {
                this.listener.onCode(IntentDataDefine.ERROR_NO_INFO_URL_RESPONSE);
            }
            return null;
        }

        JSONObject baseJson = null;
        try {
            // A body that is not a JSON object is reported with onMessage, passing the raw body so
            // the listener can show or log it.
            baseJson = new JSONObject(strResult);
        } catch (JSONException e) {
            if (this.listener != null) {
                this.listener.onMessage(IntentDataDefine.ERROR_INVALID_INFO_URL_RESPONSE, strResult);
            }
            return null;
        }
        try {
            // A "code" of "0" marks a server-side refusal; any other value, or no code at all,
            // lets parsing go on.
            String code = baseJson.has("code")
                    ? baseJson.getString("code")
                    : null;

            if (StringUtils.equalsTrimmed("0", code)) {

                // The server's "message" is preferred; the built-in fallback text is used only
                // when the response has none, and it is passed on with code 0.
                String message = baseJson.has("message")
                        ? baseJson.getString("message")
                        : "\uc11c\ube44\uc2a4\ub97c \uc2e4\ud589\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. \uace0\uac1d\uc13c\ud130\ub85c \uc5f0\ub77d\ubc14\ub78d\ub2c8\ub2e4.";

                if (this.listener != null) {
                    this.listener.onMessage(0, message);
                }
                return null;
            }

            // "site-id", "user-id" and "site-name" are required and are checked in that order, so
            // only the first missing one is reported. Their values are copied into every item
            // built below.
            String contentId = null;
            if (baseJson.has("site-id")) {
                contentId = baseJson.getString("site-id");
            } else {
                if (this.listener != null) {
                    this.listener.onCode(IntentDataDefine.ERROR_NO_SITE_ID);
                }
                return null;
            }

            String contentPath = null;
            if (baseJson.has("user-id")) {
                contentPath = baseJson.getString("user-id");
            } else {
                if (this.listener != null) {
                    this.listener.onCode(IntentDataDefine.ERROR_NO_USER_ID);
                }
                return null;
            }

            String contentName = null;
            if (baseJson.has("site-name")) {
                contentName = baseJson.getString("site-name");
            } else {
                if (this.listener != null) {
                    this.listener.onCode(IntentDataDefine.ERROR_NO_SITE_NAME);
                }
                return null;
            }

            // A "contents" value that is present but not an array makes getJSONArray throw, which
            // ends in ERROR_JSON_PARSE rather than an empty list.
            JSONArray contents = null;
            if (baseJson.has("contents")) {
                contents = baseJson.getJSONArray("contents");
            }

            if (contents == null) {
                return list;
            }

            // Every element must be a JSON object, or getJSONObject throws and the whole list
            // fails. An element without "file-name" also aborts the whole parse, throwing away
            // items already built.
            for (int i = 0; i < contents.length(); i++) {

                // A new MediaInfo per element; the shared header values are set first so they are
                // present even if only "file-name" follows.
                MediaInfo mediaInfo = new MediaInfo();

                mediaInfo.contentId = contentId;
                mediaInfo.contentPath = contentPath;
                mediaInfo.contentName = contentName;

                JSONObject json = contents.getJSONObject(i);

                String sourceUrl = null;
                if (json.has("file-name")) {
                    sourceUrl = json.getString("file-name");
                    mediaInfo.sourceUrl = sourceUrl;

                    // A missing "video-quality" defaults to "L".
                    if (json.has("video-quality")) {
                        mediaInfo.thumbnailUrl = json.getString("video-quality");
                    } else {
                        mediaInfo.thumbnailUrl = "L";
                    }

                    if (json.has("video-quality-name")) {
                        mediaInfo.coverUrl = json.getString("video-quality-name");
                    } else {
                        // A missing "video-quality-name" falls back to a string resource, which is
                        // one reason this path needs a non-null context.
                        mediaInfo.coverUrl = this.context.getResources().getString(R.string.defaultQualityName);
                    }

                    if (json.has("flag")) {
                        mediaInfo.author = json.getString("flag");
                    } else {
                        mediaInfo.author = "";
                    }

                    // "is-cert" must fit a signed byte: "1" gives 1, while "200" exceeds 127,
                    // throws NumberFormatException and is stored as 0. The two cert times are read
                    // only when "is-cert" exists, and a time that fails to parse leaves its field
                    // unchanged.
                    if (json.has("is-cert")) {
                        try {
                            mediaInfo.flag = Byte.parseByte(json.getString("is-cert"));
                        } catch (NumberFormatException | JSONException e) {
                            e.printStackTrace();
                            mediaInfo.flag = 0;
                        }

                        try {
                            if (json.has("cert-start-time")) {
                                mediaInfo.updatedAt = Long.parseLong(json.getString("cert-start-time"));
                            }
                        } catch (NumberFormatException | JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            if (json.has("cert-end-time")) {
                                mediaInfo.startTime = Long.parseLong(json.getString("cert-end-time"));
                            }
                        } catch (NumberFormatException | JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Without "is-cert" the flag is forced to 0, and both cert times are
                        // skipped.
                        mediaInfo.flag = 0;
                    }

                    if (json.has("duration-time")) {
                        mediaInfo.fileHash = json.getString("duration-time");
                    }

                    if (json.has("user-key")) {
                        mediaInfo.title = json.getString("user-key");
                    }

                    if (json.has("etc-info")) {
                        mediaInfo.subtitle = json.getString("etc-info");
                    }

                    if (json.has("ext-info")) {
                        mediaInfo.description = json.getString("ext-info");
                    }

                    if (json.has("course-id")) {
                        mediaInfo.language = json.getString("course-id");
                    }

                    if (json.has("course-name")) {
                        mediaInfo.publisher = json.getString("course-name");
                    }

                    if (json.has("course-image")) {
                        mediaInfo.title2 = json.getString("course-image");
                    }

                    if (json.has("teacher-name")) {
                        mediaInfo.genre = json.getString("teacher-name");
                    }

                    if (json.has("lecture-id")) {
                        mediaInfo.saveDir = json.getString("lecture-id");
                    }

                    if (json.has("lecture-name")) {
                        mediaInfo.savePath = json.getString("lecture-name");
                    }

                    // Numeric fields are parsed from their string form; a non-numeric value such
                    // as "3a" is logged and leaves the field at its prior value instead of failing
                    // the item.
                    try {
                        if (json.has("course-seq")) {
                            mediaInfo.progressPercent = Integer.parseInt(json.getString("course-seq"));
                        }
                    } catch (NumberFormatException | JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (json.has("lecture-seq")) {
                            mediaInfo.downloadedPages = Integer.parseInt(json.getString("lecture-seq"));
                        }
                    } catch (NumberFormatException | JSONException e) {
                        e.printStackTrace();
                    }

                    // The list is kept twice: as raw JSON text in url and as parsed RecordInfo
                    // entries in pages. Non-object elements are skipped but still advance k, so
                    // for ["x", {…}] the single entry gets timestamp 1, its position in the array.
                    if (json.has("subtitles-list")) {
                        mediaInfo.url = json.getJSONArray("subtitles-list").toString();
                        JSONArray jsonArray = json.getJSONArray("subtitles-list");
                        for (int k = 0; k < jsonArray.length(); k++) {
                            Object obj = jsonArray.get(k);
                            if (obj instanceof JSONObject) {
                                RecordInfo info = new RecordInfo();
                                info.timestamp = k;
                                if (((JSONObject) obj).has("subtitles-url")) {
                                    info.url = ((JSONObject) obj).getString("subtitles-url");
                                }
                                if (((JSONObject) obj).has("subtitles-charset")) {
                                    info.summary = ((JSONObject) obj).getString("subtitles-charset");
                                }
                                mediaInfo.pages.add(info);
                            }
                        }
                    }

                    if (json.has("drm-url")) {
                        mediaInfo.version = json.getString("drm-url");
                    }

                    // "drm-time" is copied as text into releaseDate.
                    if (json.has("drm-time")) {
                        mediaInfo.releaseDate = json.getString("drm-time");
                    }

                    if (json.has("lms-url")) {
                        mediaInfo.extraInfo = json.getString("lms-url");
                    }

                    if (json.has("lms-time")) {
                        mediaInfo.shareUrl = json.getString("lms-time");
                    }

                    if (json.has("play-cur-time")) {
                        mediaInfo.tag = json.getString("play-cur-time");
                    }

                    if (json.has("progress-time")) {
                        mediaInfo.sessionKey = json.getString("progress-time");
                    }

                    // The value must be a real JSON array here; a string holding array text makes
                    // getJSONArray throw and ends the whole parse with ERROR_JSON_PARSE. The raw
                    // text goes to thumbnailUrl2 and the parsed entries to chapters.
                    if (json.has("bookmark-list")) {
                        mediaInfo.thumbnailUrl2 = json.getJSONArray("bookmark-list").toString();
                        JSONArray jsonArray = json.getJSONArray("bookmark-list");
                        for (int k = 0; k < jsonArray.length(); k++) {
                            Object obj = jsonArray.get(k);
                            if (obj instanceof JSONObject) {
                                PlaylistItem item = new PlaylistItem();
                                // sequence records the element's position in the source array,
                                // counting skipped non-object elements.
                                item.sequence = k;
                                if (((JSONObject) obj).has("title")) {
                                    item.name = ((JSONObject) obj).getString("title");
                                }
                                if (((JSONObject) obj).has("time")) {
                                    item.url = ((JSONObject) obj).getString("time");
                                }

                                mediaInfo.chapters.add(item);
                            }
                        }
                    }

                    // Same pattern as the bookmarks: raw text into description2, entries into
                    // files, with "start-time" in url and "end-time" in extra.
                    if (json.has("index-list")) {
                        mediaInfo.description2 = json.getJSONArray("index-list").toString();
                        JSONArray jsonArray = json.getJSONArray("index-list");
                        for (int k = 0; k < jsonArray.length(); k++) {
                            Object obj = jsonArray.get(k);
                            if (obj instanceof JSONObject) {
                                NamedPlaylistItem item = new NamedPlaylistItem();
                                item.sequence = k;
                                if (((JSONObject) obj).has("title")) {
                                    item.name = ((JSONObject) obj).getString("title");
                                }
                                if (((JSONObject) obj).has("start-time")) {
                                    item.url = ((JSONObject) obj).getString("start-time");
                                }
                                if (((JSONObject) obj).has("end-time")) {
                                    item.extra = ((JSONObject) obj).getString("end-time");
                                }

                                mediaInfo.files.add(item);
                            }
                        }
                    }

                    if (json.has("tcd")) {
                        mediaInfo.md5 = json.getString("tcd");
                    }

                    if (json.has("down-url")) {
                        mediaInfo.author2 = json.getString("down-url");
                    }

                    // The item is added only after all its optional fields are read, so a
                    // JSONException part-way leaves no half-built item in the list.
                    list.add(mediaInfo);
                } else {
                    if (this.listener != null) {
                        this.listener.onCode(IntentDataDefine.ERROR_NO_FILE_NAME);
                    }
                    return null;
                }
            }

            return list;
        } catch (JSONException e) {
            // Any JSONException inside the block, such as a non-object array element, ends here
            // and is reported together with the raw response body.
            if (this.listener != null) {
                this.listener.onMessage(IntentDataDefine.ERROR_JSON_PARSE, strResult);
            }
            return null;
        }
    }

    /**
     * Reads the URI's whole query string as one URL-encoded JSON object, with no key=value pairs
     * and no network call, and maps it into a PlayData. For example, a query of
     * %7B%22site-id%22%3A%221%22%7D decodes to {"site-id":"1"}.
     */
    private PlayData parseQueryJson(Uri uri) {

        if (uri == null) {
            return null;
        }

        PlayData playData = new PlayData();

        String jsonStr;

        // A URI with no query at all is reported with the same code as a decoding failure.
        if (uri.getEncodedQuery() == null) {
            if (this.listener != null) {
                this.listener.onCode(IntentDataDefine.ERROR_DATA_URL_ENCODE);
            }
            return null;
        }

        try {
            // URLDecoder turns '+' into a space, so a literal '+' inside the JSON has to be sent
            // as %2B.
            jsonStr = URLDecoder.decode(uri.getEncodedQuery(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            if (this.listener != null) {
                this.listener.onCode(IntentDataDefine.ERROR_DATA_URL_ENCODE);
            }
            return null;
        }

        JSONObject baseJson = null;
        try {
            // Text that is not a JSON object is reported with onMessage together with the decoded
            // text.
            baseJson = new JSONObject(jsonStr);
        } catch (JSONException e) {
            if (this.listener != null) {
                this.listener.onMessage(IntentDataDefine.ERROR_INVALID_INFO_URL_RESPONSE, jsonStr);
            }
            return null;
        }
        try {
            // The same refusal rule as the network paths: a "code" of "0" sends the server
            // message, or the fallback text, with code 0.
            String code = baseJson.has("code")
                    ? baseJson.getString("code")
                    : null;

            if (StringUtils.equalsTrimmed("0", code)) {

                String message = baseJson.has("message")
                        ? baseJson.getString("message")
                        : "\uc11c\ube44\uc2a4\ub97c \uc2e4\ud589\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. \uace0\uac1d\uc13c\ud130\ub85c \uc5f0\ub77d\ubc14\ub78d\ub2c8\ub2e4.";

                if (this.listener != null) {
                    this.listener.onMessage(0, message);
                }
                return null;
            }

            // This path is the strictest: "site-id", "user-id", "course-id", "lecture-id",
            // "cookie", "mrl" and "play-title" are all required, in that order. The cookie comes
            // from the JSON here, not from a query parameter.
            if (baseJson.has("site-id")) {
                playData.siteId = baseJson.getString("site-id");
            } else {
                if (this.listener != null) {
                    this.listener.onCode(IntentDataDefine.ERROR_NO_SITE_ID);
                }
                return null;
            }

            if (baseJson.has("user-id")) {
                playData.userId = baseJson.getString("user-id");
            } else {
                if (this.listener != null) {
                    this.listener.onCode(IntentDataDefine.ERROR_NO_USER_ID);
                }
                return null;
            }

            if (baseJson.has("course-id")) {
                playData.courseId = baseJson.getString("course-id");
            } else {
                if (this.listener != null) {
                    this.listener.onCode(IntentDataDefine.ERROR_NO_COURSE_ID);
                }
                return null;
            }

            if (baseJson.has("lecture-id")) {
                playData.lectureId = baseJson.getString("lecture-id");
            } else {
                if (this.listener != null) {
                    this.listener.onCode(IntentDataDefine.ERROR_NO_LECTURE_ID);
                }
                return null;
            }

            if (baseJson.has("cookie")) {
                playData.cookie = baseJson.getString("cookie");
            } else {
                if (this.listener != null) {
                    this.listener.onCode(IntentDataDefine.ERROR_NO_COOKIE);
                }
                return null;
            }

            if (baseJson.has("mrl")) {
                playData.mrl = baseJson.getString("mrl");
            } else {
                if (this.listener != null) {
                    this.listener.onCode(IntentDataDefine.ERROR_NO_MRL);
                }
                return null;
            }

            if (baseJson.has("play-title")) {
                playData.playTitle = baseJson.getString("play-title");
            } else {
                if (this.listener != null) {
                    this.listener.onCode(IntentDataDefine.ERROR_NO_TITLE);
                }
                return null;
            }

            // "file-id" is optional and is read only by this parser.
            if (baseJson.has("file-id")) {
                playData.fileId = baseJson.getString("file-id");
            }

            // Each subtitle element must be an object, or the outer catch ends the parse with
            // ERROR_INVALID_INFO_URL_RESPONSE. Only this parser also reads "subtitles-path".
            if (baseJson.has("subtitles-list")) {
                JSONArray subtitlesList = baseJson.getJSONArray("subtitles-list");
                for (int i = 0; i < subtitlesList.length(); i++) {

                    JSONObject subtitle = subtitlesList.getJSONObject(i);

                    RecordInfo info = new RecordInfo();

                    // timestamp holds the element's index in the subtitle array.
                    info.timestamp = i;

                    if (subtitle.has("subtitles-url")) {
                        info.url = subtitle.getString("subtitles-url");
                    }

                    if (subtitle.has("subtitles-path")) {
                        info.path = subtitle.getString("subtitles-path");
                    }

                    if (subtitle.has("subtitles-charset")) {
                        info.summary = subtitle.getString("subtitles-charset");
                    }

                    playData.subtitles.add(info);
                }
            }

            if (baseJson.has("lms-url")) {
                playData.lmsUrl = baseJson.getString("lms-url");
            }

            if (baseJson.has("lms-time")) {
                playData.lmsTime = baseJson.getString("lms-time");
            }

            if (baseJson.has("play-cur-time")) {
                playData.playCurTime = baseJson.getString("play-cur-time");
            }

            if (baseJson.has("progress-time")) {
                playData.progressTime = baseJson.getString("progress-time");
            }

            // The value is read with getString and parsed again, so both a string holding array
            // text and a real nested array work, since Android's getString gives an array's JSON
            // text. A bad list is caught locally: entries added before the failure stay, and
            // parsing goes on.
            if (baseJson.has("bookmark-list")) {
                try {
                    JSONArray bookmarkList = new JSONArray(baseJson.getString("bookmark-list"));
                    for (int i = 0; i < bookmarkList.length(); i++) {
                        JSONObject bookmark = bookmarkList.getJSONObject(i);

                        PlaylistItem item = new PlaylistItem();

                        item.sequence = i;

                        if (bookmark.has("title")) {
                            item.name = bookmark.getString("title");
                        }
                        if (bookmark.has("time")) {
                            item.url = bookmark.getString("time");
                        }

                        playData.bookmarks.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Same local handling as the bookmarks: a malformed index list keeps the entries
            // parsed so far and does not fail the whole result.
            if (baseJson.has("index-list")) {
                try {
                    JSONArray indexList = new JSONArray(baseJson.getString("index-list"));
                    for (int i = 0; i < indexList.length(); i++) {
                        JSONObject index = indexList.getJSONObject(i);

                        NamedPlaylistItem item = new NamedPlaylistItem();

                        item.sequence = i;

                        if (index.has("title")) {
                            item.name = index.getString("title");
                        }
                        if (index.has("start-time")) {
                            item.url = index.getString("start-time");
                        }
                        if (index.has("end-time")) {
                            item.extra = index.getString("end-time");
                        }

                        playData.indexes.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (baseJson.has("ext-info")) {
                playData.extInfo = baseJson.getString("ext-info");
            }


            if (baseJson.has("tcd")) {
                playData.tcd = baseJson.getString("tcd");
            }

            if (baseJson.has("drm-url")) {
                playData.drmUrl = baseJson.getString("drm-url");
            }

            if (baseJson.has("drm-time")) {
                playData.drmTime = baseJson.getString("drm-time");
            }

            // Reached only after every required key was found; optional keys that were absent keep
            // PlayData's defaults.
            return playData;
        } catch (JSONException e) {
            // A JSONException from a required or strictly parsed field lands here and falls
            // through to a single ERROR_INVALID_INFO_URL_RESPONSE report, without the text.
            e.printStackTrace();
        }

        if (this.listener != null) {
            this.listener.onCode(IntentDataDefine.ERROR_INVALID_INFO_URL_RESPONSE);
        }
        return null;
    }

    /**
     * Sends the URI's "data" value to an info URL and builds one PlayData from the JSON reply.
     * Unlike parseQueryJson, only "site-id", "user-id", a media location and "play-title" are
     * required.
     */
    private PlayData parsePlayInfo(Uri uri) {
        if (uri == null) {
            return null;
        }

        PlayData playData = new PlayData();

        // "site-id" and "cookie" from the URI seed the result; the response's "site-id" overwrites
        // the site id later, while the URI cookie is kept and sent with the request.
        String siteID = uri.getQueryParameter("site-id");
        String cookie = uri.getQueryParameter("cookie");
        String infoUrl = uri.getQueryParameter("info-url");

        // A missing or blank "info-url" falls back to the same built-in default endpoint as the
        // content-list path.
        if (StringUtils.isBlank(infoUrl)) {
            infoUrl = "https://m.vendor.example/mobile/base_info_url.php";
        }

        String requestData = uri.getQueryParameter("data");

        // A missing "data" parameter is reported before anything is stored or sent.
        if (StringUtils.isBlank(requestData)) {
            if (this.listener != null) {
                this.listener.onCode(IntentDataDefine.ERROR_NO_DATA);
            }
            return null;
        }

        playData.siteId = siteID;
        playData.cookie = cookie;

        HashMap<String, String> headers = null;
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            // The request value is URL-encoded; the raw value is used only if encoding throws.
            params.put("data", URLEncoder.encode(requestData, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            params.put("data", requestData);
        }

        // This call waits for the network and uses the cookie taken from the launch URI.
        HttpResponseData responseData = HttpClient.getInstance().request(infoUrl, headers, params, playData.cookie);

        String strResult = null;
        // A null response or an empty body both become ERROR_NO_INFO_URL_RESPONSE.
        if (responseData != null && StringUtils.hasText(responseData.getBodyString())) {
            strResult = responseData.getBodyString();
        }

        if (StringUtils.isBlank(strResult)) {
            if (this.listener != null) {
                this.listener.onCode(IntentDataDefine.ERROR_NO_INFO_URL_RESPONSE);
            }
            return null;
        }

        JSONObject baseJson = null;
        try {
            // A body that is not a JSON object is passed to the listener as text with
            // ERROR_INVALID_INFO_URL_RESPONSE.
            baseJson = new JSONObject(strResult);
        } catch (JSONException e) {
            if (this.listener != null) {
                this.listener.onMessage(IntentDataDefine.ERROR_INVALID_INFO_URL_RESPONSE, strResult);
            }
            return null;
        }
        try {
            String code = baseJson.has("code")
                    ? baseJson.getString("code")
                    : null;

            // A "code" of "0" means the server refused; its message, or the fallback text, is sent
            // with code 0.
            if (StringUtils.equalsTrimmed("0", code)) {

                String message = baseJson.has("message")
                        ? baseJson.getString("message")
                        : "\uc11c\ube44\uc2a4\ub97c \uc2e4\ud589\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. \uace0\uac1d\uc13c\ud130\ub85c \uc5f0\ub77d\ubc14\ub78d\ub2c8\ub2e4.";

                if (this.listener != null) {
                    this.listener.onMessage(0, message);
                }
                return null;
            }

            // "site-id" and "user-id" are required and checked in that order.
            if (baseJson.has("site-id")) {
                playData.siteId = baseJson.getString("site-id");
            } else {
                if (this.listener != null) {
                    this.listener.onCode(IntentDataDefine.ERROR_NO_SITE_ID);
                }
                return null;
            }

            if (baseJson.has("user-id")) {
                playData.userId = baseJson.getString("user-id");
            } else {
                if (this.listener != null) {
                    this.listener.onCode(IntentDataDefine.ERROR_NO_USER_ID);
                }
                return null;
            }

            // Unlike parseQueryJson, course and lecture ids are optional here and stay unset when
            // absent.
            if (baseJson.has("course-id")) {
                playData.courseId = baseJson.getString("course-id");
            }

            if (baseJson.has("lecture-id")) {
                playData.lectureId = baseJson.getString("lecture-id");
            }

            // The previous and next request URLs are optional and copied as given.
            if (baseJson.has("request-prev-url")) {
                playData.requestPrevUrl = baseJson.getString("request-prev-url");
            }

            if (baseJson.has("request-next-url")) {
                playData.requestNextUrl = baseJson.getString("request-next-url");
            }

            // A plain "mrl" wins over "mrls". An empty "mrls" array passes this check yet leaves
            // mrl unset, with no code reported. An "mrls" element that is not an object, or lacks
            // "url", throws and fails the whole parse.
            if (baseJson.has("mrl")) {
                playData.mrl = baseJson.getString("mrl");
            } else if (baseJson.has("mrls")) {

                // only the last entry's url is kept
                JSONArray mrlsArr = baseJson.getJSONArray("mrls");
                for (int i = 0; i < mrlsArr.length(); i++) {

                    JSONObject mrlJson = mrlsArr.getJSONObject(i);

                    playData.mrl = mrlJson.getString("url");
                }
            } else {
                if (this.listener != null) {
                    this.listener.onCode(IntentDataDefine.ERROR_NO_MRL);
                }
                return null;
            }

            if (baseJson.has("play-title")) {
                playData.playTitle = baseJson.getString("play-title");
            } else {
                if (this.listener != null) {
                    this.listener.onCode(IntentDataDefine.ERROR_NO_TITLE);
                }
                return null;
            }

            // Subtitles here carry only url and charset; element order becomes timestamp, starting
            // at 0.
            if (baseJson.has("subtitles-list")) {
                JSONArray subtitlesList = baseJson.getJSONArray("subtitles-list");
                for (int i = 0; i < subtitlesList.length(); i++) {

                    JSONObject subtitle = subtitlesList.getJSONObject(i);

                    RecordInfo info = new RecordInfo();

                    info.timestamp = i;

                    if (subtitle.has("subtitles-url")) {
                        info.url = subtitle.getString("subtitles-url");
                    }

                    if (subtitle.has("subtitles-charset")) {
                        info.summary = subtitle.getString("subtitles-charset");
                    }

                    playData.subtitles.add(info);
                }
            }

            if (baseJson.has("lms-url")) {
                playData.lmsUrl = baseJson.getString("lms-url");
            }

            if (baseJson.has("lms-time")) {
                playData.lmsTime = baseJson.getString("lms-time");
            }

            if (baseJson.has("play-cur-time")) {
                playData.playCurTime = baseJson.getString("play-cur-time");
            }

            if (baseJson.has("progress-time")) {
                playData.progressTime = baseJson.getString("progress-time");
            }

            // There is no local catch here: a malformed bookmark or index list fails the whole
            // result with ERROR_INVALID_INFO_URL_RESPONSE, unlike the query parser, which keeps
            // going.
            if (baseJson.has("bookmark-list")) {
                JSONArray bookmarkList = new JSONArray(baseJson.getString("bookmark-list"));
                for (int i = 0; i < bookmarkList.length(); i++) {
                    JSONObject bookmark = bookmarkList.getJSONObject(i);

                    PlaylistItem item = new PlaylistItem();

                    item.sequence = i;

                    if (bookmark.has("title")) {
                        item.name = bookmark.getString("title");
                    }
                    if (bookmark.has("time")) {
                        item.url = bookmark.getString("time");
                    }

                    playData.bookmarks.add(item);
                }
            }

            // Index entries map "start-time" to url and "end-time" to extra, and their position
            // becomes sequence.
            if (baseJson.has("index-list")) {
                JSONArray indexList = new JSONArray(baseJson.getString("index-list"));
                for (int i = 0; i < indexList.length(); i++) {
                    JSONObject index = indexList.getJSONObject(i);

                    NamedPlaylistItem item = new NamedPlaylistItem();

                    item.sequence = i;

                    if (index.has("title")) {
                        item.name = index.getString("title");
                    }
                    if (index.has("start-time")) {
                        item.url = index.getString("start-time");
                    }
                    if (index.has("end-time")) {
                        item.extra = index.getString("end-time");
                    }

                    playData.indexes.add(item);
                }
            }

            if (baseJson.has("ext-info")) {
                playData.extInfo = baseJson.getString("ext-info");
            }

            if (baseJson.has("tcd")) {
                playData.tcd = baseJson.getString("tcd");
            }

            if (baseJson.has("drm-url")) {
                playData.drmUrl = baseJson.getString("drm-url");
            }

            if (baseJson.has("drm-time")) {
                playData.drmTime = baseJson.getString("drm-time");
            }

            // Any parse failure, such as "12.5" or an empty value, is logged and stored as 0
            // instead of failing the result.
            if (baseJson.has("next-visible-time")) {
                try {
                    playData.nextVisibleTime = Integer.parseInt(baseJson.getString("next-visible-time"));
                } catch (Exception e) {
                    e.printStackTrace();
                    playData.nextVisibleTime = 0;
                }
            }

            // rateOff is true only for a value matching "1"; "true" or "0" give false. When the
            // key is absent, PlayData's default stays.
            if (baseJson.has("rate-off")) {
                playData.rateOff = StringUtils.equalsTrimmed(baseJson.getString("rate-off"), "1");
            }

            // captureOn follows the same "1" rule as rateOff.
            if (baseJson.has("capture-on")) {
                playData.captureOn = StringUtils.equalsTrimmed(baseJson.getString("capture-on"), "1");
            }

            // Success path; optional fields the response lacked keep PlayData's defaults.
            return playData;
        } catch (JSONException e) {
            // JSONExceptions from required keys or from the list parsing land here and are
            // reported once below as ERROR_INVALID_INFO_URL_RESPONSE, without the body.
            e.printStackTrace();
        }

        if (this.listener != null) {
            this.listener.onCode(IntentDataDefine.ERROR_INVALID_INFO_URL_RESPONSE);
        }
        return null;
    }

    /**
     * Builds a new WebFetcher for each call and returns the text it fetches for the given input
     * and key JSON. On any exception the exception's message, which may be null, is returned in
     * place of a response.
     */
    private String decryptValue(String text, String contentKeyJson) {
        WebFetcher httpClient = new WebFetcher(context);

        String responseBody = null;
        try {
            responseBody = httpClient.fetchText(text, contentKeyJson);
        } catch (Exception e) {
            responseBody = e.getMessage();
        }

        return responseBody;
    }

    /**
     * Entry point for Intent-based instances. The result is a PlayData for the play-info and query
     * hosts, or an ArrayList of MediaInfo for the content-list host, so callers must check the
     * type.
     */
    public Object parse() {

        // Without a context neither the host names nor the resources can be read, so null is
        // returned without a report.
        if (this.context == null) {
            return null;
        }

        Uri uri = getIntentData();

        if (uri != null) {
            // Hosts are tried in a fixed order (play-info, then content list, then query), and the
            // first match decides the parser.
            if (StringUtils.equalsTrimmed(uri.getHost(), this.context.getString(R.string.hostPlayInfo))) {
                return parsePlayInfo(uri);
            } else if (StringUtils.equalsTrimmed(uri.getHost(), this.context.getString(R.string.hostContentList))) {
                return parseContentList(uri);
            } else if (StringUtils.equalsTrimmed(uri.getHost(), this.context.getString(R.string.hostQuery))) {
                return parseQueryJson(uri);
            }

            // Reached only for a non-null URI whose host matches none of the three resources.
            if (this.listener != null) {
                this.listener.onCode(IntentDataDefine.ERROR_INVALID_INTENT);
            }
        }

        return null;
    }

    /**
     * Rebuilds a PlayData from the saved JSON with the same keys as the play-info reply, using the
     * given cookie. No network call is made, so it can run wherever a saved string is at hand.
     */
    public PlayData parseSavedData(String cookie) {

        // Returns null early only when both the context and the saved JSON are missing.
        if (this.context == null && this.savedJson == null) {
            return null;
        }

        PlayData playData = new PlayData();

        JSONObject baseJson;
        try {
            baseJson = new JSONObject(this.savedJson);
            String code = baseJson.has("code")
                    ? baseJson.getString("code")
                    : null;

            // The saved copy is checked for the same refusal code as a live reply, so a stored
            // refusal is reported again with its message.
            if (StringUtils.equalsTrimmed("0", code)) {

                String message = baseJson.has("message")
                        ? baseJson.getString("message")
                        : "\uc11c\ube44\uc2a4\ub97c \uc2e4\ud589\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. \uace0\uac1d\uc13c\ud130\ub85c \uc5f0\ub77d\ubc14\ub78d\ub2c8\ub2e4.";

                if (this.listener != null) {
                    this.listener.onMessage(0, message);
                }
                return null;
            }

            // "site-id" then "user-id" are required, as in parsePlayInfo.
            if (baseJson.has("site-id")) {
                playData.siteId = baseJson.getString("site-id");
            } else {
                if (this.listener != null) {
                    this.listener.onCode(IntentDataDefine.ERROR_NO_SITE_ID);
                }
                return null;
            }

            if (baseJson.has("user-id")) {
                playData.userId = baseJson.getString("user-id");
            } else {
                if (this.listener != null) {
                    this.listener.onCode(IntentDataDefine.ERROR_NO_USER_ID);
                }
                return null;
            }

            // The cookie always comes from the argument; any "cookie" key in the saved JSON is
            // ignored.
            playData.cookie = cookie;

            if (baseJson.has("course-id")) {
                playData.courseId = baseJson.getString("course-id");
            }

            if (baseJson.has("lecture-id")) {
                playData.lectureId = baseJson.getString("lecture-id");
            }

            if (baseJson.has("request-prev-url")) {
                playData.requestPrevUrl = baseJson.getString("request-prev-url");
            }

            if (baseJson.has("request-next-url")) {
                playData.requestNextUrl = baseJson.getString("request-next-url");
            }

            // Only a plain "mrl" is accepted here; unlike parsePlayInfo there is no "mrls"
            // fallback, so a saved reply that had only "mrls" fails with ERROR_NO_MRL.
            if (baseJson.has("mrl")) {
                playData.mrl = baseJson.getString("mrl");
            } else {
                if (this.listener != null) {
                    this.listener.onCode(IntentDataDefine.ERROR_NO_MRL);
                }
                return null;
            }

            if (baseJson.has("play-title")) {
                playData.playTitle = baseJson.getString("play-title");
            } else {
                if (this.listener != null) {
                    this.listener.onCode(IntentDataDefine.ERROR_NO_TITLE);
                }
                return null;
            }

            // Each subtitle element must be an object, or the whole parse fails through the outer
            // catch.
            if (baseJson.has("subtitles-list")) {
                JSONArray subtitlesList = baseJson.getJSONArray("subtitles-list");
                for (int i = 0; i < subtitlesList.length(); i++) {

                    JSONObject subtitle = subtitlesList.getJSONObject(i);

                    RecordInfo info = new RecordInfo();

                    info.timestamp = i;

                    if (subtitle.has("subtitles-url")) {
                        info.url = subtitle.getString("subtitles-url");
                    }

                    if (subtitle.has("subtitles-charset")) {
                        info.summary = subtitle.getString("subtitles-charset");
                    }

                    playData.subtitles.add(info);
                }
            }

            if (baseJson.has("lms-url")) {
                playData.lmsUrl = baseJson.getString("lms-url");
            }

            if (baseJson.has("lms-time")) {
                playData.lmsTime = baseJson.getString("lms-time");
            }

            if (baseJson.has("play-cur-time")) {
                playData.playCurTime = baseJson.getString("play-cur-time");
            }

            if (baseJson.has("progress-time")) {
                playData.progressTime = baseJson.getString("progress-time");
            }

            // As in parsePlayInfo, a malformed bookmark or index list is not caught locally and
            // fails the whole result.
            if (baseJson.has("bookmark-list")) {
                JSONArray bookmarkList = new JSONArray(baseJson.getString("bookmark-list"));
                for (int i = 0; i < bookmarkList.length(); i++) {
                    JSONObject bookmark = bookmarkList.getJSONObject(i);

                    PlaylistItem item = new PlaylistItem();

                    item.sequence = i;

                    if (bookmark.has("title")) {
                        item.name = bookmark.getString("title");
                    }
                    if (bookmark.has("time")) {
                        item.url = bookmark.getString("time");
                    }

                    playData.bookmarks.add(item);
                }
            }

            if (baseJson.has("index-list")) {
                JSONArray indexList = new JSONArray(baseJson.getString("index-list"));
                for (int i = 0; i < indexList.length(); i++) {
                    JSONObject index = indexList.getJSONObject(i);

                    NamedPlaylistItem item = new NamedPlaylistItem();

                    item.sequence = i;

                    if (index.has("title")) {
                        item.name = index.getString("title");
                    }
                    if (index.has("start-time")) {
                        item.url = index.getString("start-time");
                    }
                    if (index.has("end-time")) {
                        item.extra = index.getString("end-time");
                    }

                    playData.indexes.add(item);
                }
            }

            if (baseJson.has("ext-info")) {
                playData.extInfo = baseJson.getString("ext-info");
            }

            if (baseJson.has("tcd")) {
                playData.tcd = baseJson.getString("tcd");
            }

            if (baseJson.has("drm-url")) {
                playData.drmUrl = baseJson.getString("drm-url");
            }

            if (baseJson.has("drm-time")) {
                playData.drmTime = baseJson.getString("drm-time");
            }

            // A non-numeric "next-visible-time" is stored as 0 rather than failing.
            if (baseJson.has("next-visible-time")) {
                try {
                    playData.nextVisibleTime = Integer.parseInt(baseJson.getString("next-visible-time"));
                } catch (Exception e) {
                    e.printStackTrace();
                    playData.nextVisibleTime = 0;
                }
            }

            // Both flags are true only for "1", matching parsePlayInfo so a saved reply behaves
            // like a live one.
            if (baseJson.has("rate-off")) {
                playData.rateOff = StringUtils.equalsTrimmed(baseJson.getString("rate-off"), "1");
            }

            if (baseJson.has("capture-on")) {
                playData.captureOn = StringUtils.equalsTrimmed(baseJson.getString("capture-on"), "1");
            }

            return playData;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (this.listener != null) {
            this.listener.onCode(IntentDataDefine.ERROR_INVALID_INFO_URL_RESPONSE);
        }
        return null;
    }
}
