/*
 * Turns incoming launch data into either a play request or a list of download requests. An
 * Intent's data Uri is routed by its host to one of three parsers. A response string can instead
 * be parsed directly as JSON. Two of the routes first fetch JSON from an info URL over HTTP,
 * sending the Uri's "data" parameter, while the offline route reads JSON straight from the Uri's
 * query. Results come back as ZonePlayerData or as ArrayList<ZoneDownloadReqData>. Every failure
 * returns null and, when a listener is set, reports a negative code through onParseFail or a
 * message through onParseMessage.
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
import kr.ixtevio.lib.zoneplayer.gui.download.DownloadInterface;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadReqData;
import kr.ixtevio.lib.zoneplayer.network.NetworkManager;
import kr.ixtevio.lib.zoneplayer.util.HttpUtil;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.util.SimpleHttpResponse;
import kr.ixtevio.lib.zoneplayer.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All four fields are set only by the constructors, so a parser's input and listener stay fixed
 * for its lifetime. The constructor used decides whether intent or responseString is filled, and
 * so whether parseIntentData or parseStringData has anything to work on.
 */
public class IntentDataParser implements IntentDataDefine, DownloadInterface {
	/**
	 * Optional. Every failure path checks it for null, so without a listener a failure shows up
	 * only as a null result.
	 */
	private IntentDataParserListener listener;
	/**
	 * Needed by parseIntentData to read the three host names from string resources, and by the
	 * download parser for its default quality label.
	 */
	private Context context;
	/**
	 * Set only by the Intent constructors. When it is null, getUriFromIntent reports -1001.
	 */
	private Intent intent;
	/**
	 * Set only by the String constructors. It holds the JSON text that parseStringData reads.
	 */
	private String responseString;

	/**
	 * For the Uri routes. It leaves responseString null, so only parseIntentData is meaningful on
	 * this instance.
	 */
	public IntentDataParser(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
	}

	/**
	 * Leaves intent null, so parseIntentData on this instance reports -1001 and returns null.
	 */
	public IntentDataParser(Context context, String responseString) {
		this.context = context;
		this.responseString = responseString;
	}

	/**
	 * Chains to the two-argument constructor first, so context and intent are set before the
	 * listener is attached.
	 */
	public IntentDataParser(Context context, Intent intent,
			IntentDataParserListener listener) {
		this(context, intent);
		this.listener = listener;
	}

	/**
	 * Chains to the two-argument constructor first, so context and responseString are set before
	 * the listener is attached.
	 */
	public IntentDataParser(Context context, String responseString,
			IntentDataParserListener listener) {
		this(context, responseString);
		this.listener = listener;
	}

	/**
	 * Compares the Uri host with three string resources: the player host goes to the online play
	 * parser, the download host to the download list parser, and the download-play host to the
	 * offline parser. The return type is Object because the result is either ZonePlayerData or an
	 * ArrayList of ZoneDownloadReqData, so callers must test it with instanceof. An unknown host
	 * reports -1002. A null context returns null without any callback.
	 */
	public Object parseIntentData() {
		if (null == context) {
			return null;
		}

		// When the intent is missing, getUriFromIntent has already reported -1001. An intent that
		// carries no data Uri falls through to null with no callback.
		Uri receiveUri = getUriFromIntent();
		if (null != receiveUri) {
			if (StringUtil.equals(receiveUri.getHost(),
					context.getString(R.string.host_player))) {
				return parsePlayDataByInfoURL(receiveUri);
			} else if (StringUtil.equals(receiveUri.getHost(),
					context.getString(R.string.host_download))) {
				return parseDownloadDataByInfoURL(receiveUri);
			} else if (StringUtil.equals(receiveUri.getHost(),
					context.getString(R.string.host_download_play))) {
				return parseDownloadPlayData(receiveUri);
			} else {
				if (null != listener) {
					listener.onParseFail(-1002);
				}
			}
		}

		return null;
	}

	/**
	 * Applies the same field rules as parsePlayDataByInfoURL to responseString. The difference is
	 * that the caller supplies the cookie here instead of it coming from the Uri. The cookie is
	 * stored only after user-id is found.
	 */
	public ZonePlayerData parseStringData(String cookie) {
		if (null == context && null == responseString) {
			return null;
		}

		ZonePlayerData info = new ZonePlayerData();
		try {
			String code, message;
			JSONObject jsonObject = new JSONObject(responseString);

			// A code of "0" means the server refused the request. Its message, or a fixed fallback
			// text, goes to onParseMessage with code 0 and nothing else is read. Any other code,
			// or no code at all, lets parsing continue.
			code = jsonObject.has("code") ? jsonObject.getString("code") : null;
			if (StringUtil.equals("0", code)) {
				message = jsonObject.has("message") ? jsonObject
						.getString("message")
						: "서비스를 실행할 수 없습니다. 고객센터로 연락바랍니다.";
				if (null != listener) {
					listener.onParseMessage(0, message);
				}
				return null;
			}

			// site-id, user-id, mrl and play-title are required and report -1005, -1006, -1009 and
			// -1010 when absent, in that order of checking. Every other key is optional and leaves
			// its field at the ZonePlayerData default.
			if (jsonObject.has("site-id")) {
				info.siteID = jsonObject.getString("site-id");
			} else {
				if (null != listener) {
					listener.onParseFail(-1005);
				}
				return null;
			}

			if (jsonObject.has("user-id")) {
				info.userID = jsonObject.getString("user-id");
				info.cookie = cookie;
			} else {
				if (null != listener) {
					listener.onParseFail(-1006);
				}
				return null;
			}

			if (jsonObject.has("course-id")) {
				info.courseID = jsonObject.getString("course-id");
			}

			if (jsonObject.has("lecture-id")) {
				info.lectureID = jsonObject.getString("lecture-id");
			}

			if (jsonObject.has("request-prev-url")) {
				info.requestPrevURL = jsonObject.getString("request-prev-url");
			}

			if (jsonObject.has("request-next-url")) {
				info.requestNextURL = jsonObject.getString("request-next-url");
			}

			if (jsonObject.has("mrl")) {
				info.mrl = jsonObject.getString("mrl");
			} else {
				if (null != listener) {
					listener.onParseFail(-1009);
				}
				return null;
			}

			if (jsonObject.has("play-title")) {
				info.playTitle = jsonObject.getString("play-title");
			} else {
				if (null != listener) {
					listener.onParseFail(-1010);
				}
				return null;
			}

			// getJSONArray requires a real JSON array here. Each entry must be an object, or the
			// JSONException aborts the whole parse with -1004. subtitlesID is the array position,
			// so the third entry gets 2.
			if (jsonObject.has("subtitles-list")) {
				JSONArray subtitlesArray = jsonObject
						.getJSONArray("subtitles-list");
				for (int i = 0; i < subtitlesArray.length(); i++) {
					JSONObject subtitlesObject = subtitlesArray
							.getJSONObject(i);
					SubtitlesData subtitlesData = new SubtitlesData();
					subtitlesData.subtitlesID = i;
					if (subtitlesObject.has("subtitles-url")) {
						subtitlesData.subtitlesURL = subtitlesObject
								.getString("subtitles-url");
					}
					if (subtitlesObject.has("subtitles-charset")) {
						subtitlesData.subtitlesCharSet = subtitlesObject
								.getString("subtitles-charset");
					}
					info.arrayListSubtitles.add(subtitlesData);
				}
			}

			if (jsonObject.has("lms-url")) {
				info.lmsURL = jsonObject.getString("lms-url");
			}

			if (jsonObject.has("lms-time")) {
				info.lmsTime = jsonObject.getString("lms-time");
			}

			if (jsonObject.has("play-cur-time")) {
				info.playCurTime = jsonObject.getString("play-cur-time");
			}

			if (jsonObject.has("progress-time")) {
				info.progressTime = jsonObject.getString("progress-time");
			}

			// Unlike subtitles, the bookmark list is read with getString and parsed again. This
			// means it is accepted either as a nested JSON array or as a string that holds JSON
			// array text.
			if (jsonObject.has("bookmark-list")) {
				JSONArray bookmarkArray = new JSONArray(
						jsonObject.getString("bookmark-list"));
				for (int i = 0; i < bookmarkArray.length(); i++) {
					JSONObject bookmarkObject = bookmarkArray.getJSONObject(i);
					BookmarkData bookmarkData = new BookmarkData();
					bookmarkData.index = i;
					if (bookmarkObject.has("title")) {
						bookmarkData.title = bookmarkObject.getString("title");
					}
					if (bookmarkObject.has("time")) {
						bookmarkData.startTime = bookmarkObject
								.getString("time");
					}
					info.arrayListBookmark.add(bookmarkData);
				}
			}

			// Uses the same string-or-array handling as bookmarks. The index is the array
			// position, and the start and end times are kept as raw strings without checking.
			if (jsonObject.has("index-list")) {
				JSONArray indexArray = new JSONArray(
						jsonObject.getString("index-list"));
				for (int i = 0; i < indexArray.length(); i++) {
					JSONObject indexObject = indexArray.getJSONObject(i);
					IndexData indexData = new IndexData();
					indexData.index = i;
					if (indexObject.has("title")) {
						indexData.title = indexObject.getString("title");
					}
					if (indexObject.has("start-time")) {
						indexData.startTime = indexObject
								.getString("start-time");
					}
					if (indexObject.has("end-time")) {
						indexData.endTime = indexObject.getString("end-time");
					}
					info.arrayListIndex.add(indexData);
				}
			}

			if (jsonObject.has("ext-info")) {
				info.extInfo = jsonObject.getString("ext-info");
			}

			if (jsonObject.has("tcd")) {
				info.tcd = jsonObject.getString("tcd");
			}

			if (jsonObject.has("drm-url")) {
				info.drmURL = jsonObject.getString("drm-url");
			}

			if (jsonObject.has("drm-time")) {
				info.drmTime = jsonObject.getString("drm-time");
			}

			// 다음버튼, 이전버튼 활성화 시간
			if (jsonObject.has("next-visible-time")) {
				try {
					info.nextVisibleTime = Integer.parseInt(jsonObject
							.getString("next-visible-time"));
				} catch (Exception e) {
					e.printStackTrace();
					info.nextVisibleTime = 0;
				}
			}

			// 배속기능 off 여부
			if (jsonObject.has("rate-off")) {
				info.offRatePlay = StringUtil.equals(
						jsonObject.getString("rate-off"), "1");
			}

			// 캡쳐기능 on 여부
			if (jsonObject.has("capture-on")) {
				info.captureOn = StringUtil.equals(
						jsonObject.getString("capture-on"), "1");
			}

		} catch (JSONException e) {
			// Any JSON type error inside the block, including a malformed nested list, discards
			// the partly filled object and reports -1004.
			e.printStackTrace();

			if (null != listener) {
				listener.onParseFail(-1004);
			}
			return null;
		}

		return info;
	}

	/**
	 * Takes the "data" parameter, or the whole raw query when that parameter is absent, and
	 * Base64-decodes it into a String using the platform default charset. Returns null for a null
	 * Uri, for a Uri with no query, or for text that fails to decode on both attempts.
	 */
	private String getDecodedQueryFromUri(Uri uri) {
		if (null == uri) {
			return null;
		}
		String query = uri.getQueryParameter("data");
		if (null == query) {
			query = uri.getQuery();
		}

		if (null == query) {
			return null;
		}

		try {
			// Spaces are turned back into '+'. '+' belongs to the Base64 alphabet while a space
			// does not, and a '+' can come through query handling as a space.
			query = StringUtil.replaceChars(query, " ", "+");
			query = new String(Base64.decode(query, Base64.NO_WRAP));

			return query;
		} catch (Exception e) {
			// On a decode error, one trailing '=' is removed and decoding is retried once. For
			// example, "QUJD=" is retried as "QUJD". Only one pad character is stripped per
			// failure.
			Lib.log("remove end with '=': " + query);

			if (StringUtil.endsWith(query, "=")) {
				query = StringUtil.removeEnd(query, "=");
			}
			try {
				query = new String(Base64.decode(query, Base64.NO_WRAP));
			} catch (Exception e2) {
				Lib.log("zone-download data uri query base64 decode fail: "
						+ query);
				return null;
			}
		}

		// Reached only when the retry succeeds. It then holds the decoded text.
		return query;
	}

	/**
	 * Reports -1001 only when no intent was supplied. An intent without a data Uri returns null
	 * with no callback.
	 */
	private Uri getUriFromIntent() {
		if (null == intent) {
			if (null != listener) {
				listener.onParseFail(-1001);
			}
			return null;
		}

		return intent.getData();
	}

	/**
	 * info-url 파라미터를 사용한 zone-play-data
	 * */
	private ZonePlayerData parsePlayDataByInfoURL(Uri receiveUri) {
		// Online play path. It sends the Uri's data parameter to info-url, or to a fixed default
		// endpoint when info-url is blank, and parses the JSON reply. site-id and cookie are read
		// from the Uri first. The reply's site-id then overwrites the Uri's site-id, while the Uri
		// cookie is kept in the result and also sent with the request.
		if (null == receiveUri) {
			return null;
		}

		ZonePlayerData info = new ZonePlayerData();

		info.siteID = receiveUri.getQueryParameter("site-id");
		info.cookie = receiveUri.getQueryParameter("cookie");
		// Blank covers both null and whitespace-only values. Either one falls back to the built-in
		// default endpoint.
		String baseInfoURL = receiveUri.getQueryParameter("info-url");
		if (StringUtil.isBlank(baseInfoURL)) {
			baseInfoURL = "http://info.example/mobile/mimac/base_info_url.php";
		}

		// The data parameter is forwarded without being decoded. Without it no request can be
		// built, so -1008 is reported.
		String encodingParams = receiveUri.getQueryParameter("data");
		if (StringUtil.isBlank(encodingParams)) {
			if (null != listener) {
				listener.onParseFail(-1008);
			}
			return null;
		}

		String data = null;

		HashMap<String, String> dataHashMap = new HashMap<String, String>();
		try {
			// utf-8 처리
			String encodeString = URLEncoder.encode(encodingParams, "UTF-8");
			dataHashMap.put("data", encodeString);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			dataHashMap.put("data", encodingParams);
		}

		// The call returns the response directly, so it blocks the calling thread until the reply
		// arrives or the call gives up.
		SimpleHttpResponse simpleHttpResponse = HttpUtil.with().get(
				baseInfoURL,
				null, dataHashMap, info.cookie);
		// A null response and a blank body both leave data null, and that case is reported as
		// -1003.
		if (null != simpleHttpResponse
				&& StringUtil
						.isNotBlank(simpleHttpResponse.getHttpResponseBodyAsString())) {
			data = simpleHttpResponse.getHttpResponseBodyAsString();
		}
		if (StringUtil.isBlank(data)) {
			if (null != listener) {
				listener.onParseFail(-1003);
			}
			return null;
		}

		JSONObject jsonObject = null;
		try {
			// A body that is not a JSON object goes to onParseMessage with -1004 and the raw body
			// text. A type error later in the parse reports -1004 through onParseFail instead.
			jsonObject = new JSONObject(data);
		} catch (JSONException e) {
			if (null != listener) {
				listener.onParseMessage(-1004, data);
			}
			return null;
		}
		String code, message;
		try {
			// Same refusal rule as parseStringData: code "0" sends its message, or the fallback
			// text, to onParseMessage with code 0.
			code = jsonObject.has("code") ? jsonObject.getString("code") : null;
			if (StringUtil.equals("0", code)) {
				message = jsonObject.has("message") ? jsonObject
						.getString("message")
						: "서비스를 실행할 수 없습니다. 고객센터로 연락바랍니다.";
				if (null != listener) {
					listener.onParseMessage(0, message);
				}
				return null;
			}

			if (jsonObject.has("site-id")) {
				info.siteID = jsonObject.getString("site-id");
			} else {
				if (null != listener) {
					listener.onParseFail(-1005);
				}
				return null;
			}

			// Unlike parseStringData, no cookie is assigned here because info.cookie already came
			// from the Uri.
			if (jsonObject.has("user-id")) {
				info.userID = jsonObject.getString("user-id");
			} else {
				if (null != listener) {
					listener.onParseFail(-1006);
				}
				return null;
			}

			if (jsonObject.has("course-id")) {
				info.courseID = jsonObject.getString("course-id");
			}

			if (jsonObject.has("lecture-id")) {
				info.lectureID = jsonObject.getString("lecture-id");
			}

			if (jsonObject.has("request-prev-url")) {
				info.requestPrevURL = jsonObject.getString("request-prev-url");
			}

			if (jsonObject.has("request-next-url")) {
				info.requestNextURL = jsonObject.getString("request-next-url");
			}

			// mrl and play-title are required, and their absence reports -1009 and -1010.
			if (jsonObject.has("mrl")) {
				info.mrl = jsonObject.getString("mrl");
			} else {
				if (null != listener) {
					listener.onParseFail(-1009);
				}
				return null;
			}

			if (jsonObject.has("play-title")) {
				info.playTitle = jsonObject.getString("play-title");
			} else {
				if (null != listener) {
					listener.onParseFail(-1010);
				}
				return null;
			}

			// Subtitles, bookmarks and the index follow exactly the rules described in
			// parseStringData, including the string-or-array handling for the two lists.
			if (jsonObject.has("subtitles-list")) {
				JSONArray subtitlesArray = jsonObject
						.getJSONArray("subtitles-list");
				for (int i = 0; i < subtitlesArray.length(); i++) {
					JSONObject subtitlesObject = subtitlesArray
							.getJSONObject(i);
					SubtitlesData subtitlesData = new SubtitlesData();
					subtitlesData.subtitlesID = i;
					if (subtitlesObject.has("subtitles-url")) {
						subtitlesData.subtitlesURL = subtitlesObject
								.getString("subtitles-url");
					}
					if (subtitlesObject.has("subtitles-charset")) {
						subtitlesData.subtitlesCharSet = subtitlesObject
								.getString("subtitles-charset");
					}
					info.arrayListSubtitles.add(subtitlesData);
				}
			}

			if (jsonObject.has("lms-url")) {
				info.lmsURL = jsonObject.getString("lms-url");
			}

			if (jsonObject.has("lms-time")) {
				info.lmsTime = jsonObject.getString("lms-time");
			}

			if (jsonObject.has("play-cur-time")) {
				info.playCurTime = jsonObject.getString("play-cur-time");
			}

			if (jsonObject.has("progress-time")) {
				info.progressTime = jsonObject.getString("progress-time");
			}

			if (jsonObject.has("bookmark-list")) {
				JSONArray bookmarkArray = new JSONArray(
						jsonObject.getString("bookmark-list"));
				for (int i = 0; i < bookmarkArray.length(); i++) {
					JSONObject bookmarkObject = bookmarkArray.getJSONObject(i);
					BookmarkData bookmarkData = new BookmarkData();
					bookmarkData.index = i;
					if (bookmarkObject.has("title")) {
						bookmarkData.title = bookmarkObject.getString("title");
					}
					if (bookmarkObject.has("time")) {
						bookmarkData.startTime = bookmarkObject
								.getString("time");
					}
					info.arrayListBookmark.add(bookmarkData);
				}
			}

			if (jsonObject.has("index-list")) {
				JSONArray indexArray = new JSONArray(
						jsonObject.getString("index-list"));
				for (int i = 0; i < indexArray.length(); i++) {
					JSONObject indexObject = indexArray.getJSONObject(i);
					IndexData indexData = new IndexData();
					indexData.index = i;
					if (indexObject.has("title")) {
						indexData.title = indexObject.getString("title");
					}
					if (indexObject.has("start-time")) {
						indexData.startTime = indexObject
								.getString("start-time");
					}
					if (indexObject.has("end-time")) {
						indexData.endTime = indexObject.getString("end-time");
					}
					info.arrayListIndex.add(indexData);
				}
			}

			if (jsonObject.has("ext-info")) {
				info.extInfo = jsonObject.getString("ext-info");
			}

			if (jsonObject.has("tcd")) {
				info.tcd = jsonObject.getString("tcd");
			}

			if (jsonObject.has("drm-url")) {
				info.drmURL = jsonObject.getString("drm-url");
			}

			if (jsonObject.has("drm-time")) {
				info.drmTime = jsonObject.getString("drm-time");
			}

			// 다음버튼, 이전버튼 활성화 시간
			if (jsonObject.has("next-visible-time")) {
				// A non-integer value falls back to 0, just as in parseStringData.
				try {
					info.nextVisibleTime = Integer.parseInt(jsonObject
							.getString("next-visible-time"));
				} catch (Exception e) {
					e.printStackTrace();
					info.nextVisibleTime = 0;
				}
			}

			// 배속기능 off 여부
			if (jsonObject.has("rate-off")) {
				info.offRatePlay = StringUtil.equals(
						jsonObject.getString("rate-off"), "1");
			}

			// 캡쳐기능 on 여부
			if (jsonObject.has("capture-on")) {
				info.captureOn = StringUtil.equals(
						jsonObject.getString("capture-on"), "1");
			}
		} catch (JSONException e) {
			// Any type error discards the partial result and reports -1004.
			e.printStackTrace();

			if (null != listener) {
				listener.onParseFail(-1004);
			}
			return null;
		}

		return info;
	}

	/**
	 * Download path. It fetches a JSON reply from info-url the same way the play path does, then
	 * builds one ZoneDownloadReqData for each entry of the contents array. The top-level site-id,
	 * user-id and site-name are copied into every entry. site-name is required here and its
	 * absence reports -1007. A reply without contents yields an empty list rather than null.
	 */
	private ArrayList<ZoneDownloadReqData> parseDownloadDataByInfoURL(
			Uri receiveUri) {
		if (null == receiveUri) {
			return null;
		}

		ArrayList<ZoneDownloadReqData> returnInfoArrayList = new ArrayList<ZoneDownloadReqData>();

		// siteID from the Uri is overwritten by the reply's site-id before it is ever used.
		// Besides info-url and data, only the cookie is actually taken from the Uri.
		String siteID = receiveUri.getQueryParameter("site-id");
		String cookie = receiveUri.getQueryParameter("cookie");

		String baseInfoURL = receiveUri.getQueryParameter("info-url");
		if (StringUtil.isBlank(baseInfoURL)) {
			baseInfoURL = "http://info.example/mobile/mimac/base_info_url.php";
		}

		String data = null;

		String encodingParams = receiveUri.getQueryParameter("data");
		if (StringUtil.isBlank(encodingParams)) {
			if (null != listener) {
				listener.onParseFail(-1008);
			}
			return null;
		}

		HashMap<String, String> dataHashMap = new HashMap<String, String>();
		try {
			// utf-8 처리
			String encodeString = URLEncoder.encode(encodingParams, "UTF-8");
			dataHashMap.put("data", encodeString);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			dataHashMap.put("data", encodingParams);
		}

		SimpleHttpResponse simpleHttpResponse = HttpUtil.with().get(
				baseInfoURL,
				null, dataHashMap, cookie);
		if (null != simpleHttpResponse
				&& StringUtil
						.isNotBlank(simpleHttpResponse.getHttpResponseBodyAsString())) {
			data = simpleHttpResponse.getHttpResponseBodyAsString();
		}
		// A missing response or a blank body reports -1003, exactly as on the play path.
		if (StringUtil.isBlank(data)) {
			if (null != listener) {
				listener.onParseFail(-1003);
			}
			return null;
		}

		String code, message;
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(data);
		} catch (JSONException e) {
			// An unparseable body goes to onParseMessage with -1004 and the raw text.
			if (null != listener) {
				listener.onParseMessage(-1004, data);
			}
			return null;
		}
		try {
			code = jsonObject.has("code") ? jsonObject.getString("code") : null;
			if (StringUtil.equals("0", code)) {
				message = jsonObject.has("message") ? jsonObject
						.getString("message")
						: "서비스를 실행할 수 없습니다. 고객센터로 연락바랍니다.";
				if (null != listener) {
					listener.onParseMessage(0, message);
				}
				return null;
			}

			if (!jsonObject.has("site-id")) {
				if (null != listener) {
					listener.onParseFail(-1005);
				}
				return null;
			}
			siteID = jsonObject.getString("site-id");

			if (!jsonObject.has("user-id")) {
				if (null != listener) {
					listener.onParseFail(-1006);
				}
				return null;
			}
			String userID = jsonObject.getString("user-id");

			if (!jsonObject.has("site-name")) {
				if (null != listener) {
					listener.onParseFail(-1007);
				}
				return null;
			}
			String siteName = jsonObject.getString("site-name");

			JSONArray contentArray = null;
			// A contents value that is not an array throws JSONException. That is reported through
			// onParseMessage with -1012 and the raw body.
			if (jsonObject.has("contents")) {
				contentArray = jsonObject.getJSONArray("contents");
			}

			if (null != contentArray) {
				// contentArray의 길이 만큼 다운로드 받을 파일들이 있다.
				for (int i = 0; i < contentArray.length(); i++) {
					ZoneDownloadReqData downloadData = new ZoneDownloadReqData();
					downloadData.siteID = siteID;
					downloadData.userID = userID;
					downloadData.siteName = siteName;

					JSONObject contentObject = contentArray.getJSONObject(i);
					// If one entry lacks file-name, every entry already built is discarded and the
					// method returns null with -1011.
					if (!contentObject.has("file-name")) {
						if (null != listener) {
							listener.onParseFail(-1011);
						}
						return null;
					}
					downloadData.fileName = contentObject
							.getString("file-name");

					// A missing video-quality defaults to "L", and a missing quality name defaults
					// to the localized R.string.normal text from context.
					if (contentObject.has("video-quality")) {
						downloadData.videoQuality = contentObject
								.getString("video-quality");
					} else
						downloadData.videoQuality = "L";

					if (contentObject.has("video-quality-name")) {
						downloadData.videoQualityName = contentObject
								.getString("video-quality-name");
					} else
						downloadData.videoQualityName = context.getResources()
								.getString(R.string.normal);

					// flag defaults to the empty string, so it is never null on a returned entry.
					if (contentObject.has("flag")) {
						downloadData.flag = contentObject.getString("flag");
					} else
						downloadData.flag = "";

					// is-cert is parsed as a byte, so a non-numeric or out-of-range value such as
					// "300" falls back to 0. The certificate start and end times are read only
					// when is-cert is present. A malformed time is logged and leaves that field at
					// its default.
					if (contentObject.has("is-cert")) {
						try {
							downloadData.isCert = Byte.parseByte(contentObject
									.getString("is-cert"));
						} catch (NumberFormatException | JSONException e) {
							e.printStackTrace();
							downloadData.isCert = 0;
						}

						try {
							if (contentObject.has("cert-start-time")) {
								downloadData.certStartTime = Long.parseLong(contentObject
										.getString("cert-start-time"));
							}
						} catch (NumberFormatException | JSONException e) {
							e.printStackTrace();
						}
						try {
							if (contentObject.has("cert-end-time")) {
								downloadData.certEndTime = Long
										.parseLong(contentObject
												.getString("cert-end-time"));
							}
						} catch (NumberFormatException | JSONException e) {
							e.printStackTrace();
						}
					} else
						downloadData.isCert = 0;

					if (contentObject.has("duration-time")) {
						downloadData.durationTime = contentObject
								.getString("duration-time");
					}

					if (contentObject.has("user-key")) {
						downloadData.userKey = contentObject
								.getString("user-key");
					}

					if (contentObject.has("etc-info")) {
						downloadData.etcInfo = contentObject
								.getString("etc-info");
					}

					if (contentObject.has("ext-info")) {
						downloadData.extInfo = contentObject
								.getString("ext-info");
					}

					if (contentObject.has("course-id")) {
						downloadData.courseID = contentObject
								.getString("course-id");
					}

					if (contentObject.has("course-name")) {
						downloadData.courseName = contentObject
								.getString("course-name");

					}

					if (contentObject.has("course-image")) {
						downloadData.courseImageURL = contentObject
								.getString("course-image");
					}

					if (contentObject.has("teacher-name")) {
						downloadData.teacherName = contentObject
								.getString("teacher-name");
					}

					if (contentObject.has("lecture-id")) {
						downloadData.lectureID = contentObject
								.getString("lecture-id");
					}

					if (contentObject.has("lecture-name")) {
						downloadData.lectureName = contentObject
								.getString("lecture-name");
					}

					// A non-numeric course-seq or lecture-seq is logged and leaves the field at
					// its default without failing the entry.
					if (contentObject.has("course-seq")) {
						try {
							downloadData.courseSeq = Integer
									.parseInt(contentObject
											.getString("course-seq"));
						} catch (NumberFormatException | JSONException e) {
							e.printStackTrace();
						}
					}

					if (contentObject.has("lecture-seq")) {
						try {
							downloadData.lectureSeq = Integer
									.parseInt(contentObject
											.getString("lecture-seq"));
						} catch (NumberFormatException | JSONException e) {
							e.printStackTrace();
						}
					}

					// The raw array text is kept in jsonStringSubtitles alongside the parsed list.
					// Entries that are not objects are skipped in the list but stay in the raw
					// text, so [{}, 5] gives a list of one. subtitlesID keeps the array position,
					// so the IDs can have gaps.
					if (contentObject.has("subtitles-list")) {

						downloadData.jsonStringSubtitles = contentObject
								.getJSONArray("subtitles-list").toString();

						JSONArray subtitlesArray = contentObject
								.getJSONArray("subtitles-list");
						for (int i2 = 0; i2 < subtitlesArray.length(); i2++) {
							Object o = subtitlesArray.get(i2);
							if (o instanceof JSONObject) {
								SubtitlesData subtitlesData = new SubtitlesData();
								subtitlesData.subtitlesID = i2;

								if (((JSONObject) o).has("subtitles-url")) {
									subtitlesData.subtitlesURL = ((JSONObject) o)
											.getString("subtitles-url");
								}
								if (((JSONObject) o).has("subtitles-charset")) {
									subtitlesData.subtitlesCharSet = ((JSONObject) o)
											.getString("subtitles-charset");
								}
								downloadData.arrayListSubtitles
								.add(subtitlesData);
							}

						}

					}

					if (contentObject.has("drm-url")) {
						downloadData.drmURL = contentObject
								.getString("drm-url");
					}

					if (contentObject.has("drm-time")) {
						downloadData.drmTime = contentObject
								.getString("drm-time");
					}

					if (contentObject.has("lms-url")) {
						downloadData.lmsURL = contentObject.getString("lms-url");
					}

					if (contentObject.has("lms-time")) {
						downloadData.lmsTime = contentObject
								.getString("lms-time");
					}

					if (contentObject.has("play-cur-time")) {
						downloadData.playCurTime = contentObject
								.getString("play-cur-time");
					}

					if (contentObject.has("progress-time")) {
						downloadData.progressTime = contentObject
								.getString("progress-time");
					}


					// Here bookmark-list must be a real JSON array, unlike the play parsers, which
					// also accept it as a string. The raw text is kept and non-object entries are
					// skipped, following the same rule as subtitles.
					if (contentObject.has("bookmark-list")) {

						downloadData.jsonStringBookmark = contentObject
								.getJSONArray("bookmark-list").toString();

						JSONArray bookMarkArray = contentObject
								.getJSONArray("bookmark-list");
						for (int i2 = 0; i2 < bookMarkArray.length(); i2++) {
							Object o = bookMarkArray.get(i2);
							if (o instanceof JSONObject) {
								BookmarkData bookmarkData = new BookmarkData();
								bookmarkData.index = i2;

								if (((JSONObject) o).has("title")) {
									bookmarkData.title = ((JSONObject) o)
											.getString("title");
								}
								if (((JSONObject) o).has("time")) {
									bookmarkData.startTime = ((JSONObject) o)
											.getString("time");
								}
								downloadData.arrayListBookmark.add(bookmarkData);
							}

						}

					}


					// Same rules as the bookmark list: a real array is required, the raw text is
					// kept in jsonStringIndex, and non-object entries are skipped while their
					// positions still count.
					if (contentObject.has("index-list")) {

						downloadData.jsonStringIndex = contentObject
								.getJSONArray("index-list").toString();

						JSONArray indexArray = contentObject
								.getJSONArray("index-list");
						for (int i2 = 0; i2 < indexArray.length(); i2++) {
							Object o = indexArray.get(i2);
							if (o instanceof JSONObject) {
								IndexData indexData = new IndexData();
								indexData.index = i2;

								if (((JSONObject) o).has("title")) {
									indexData.title = ((JSONObject) o)
											.getString("title");
								}
								if (((JSONObject) o).has("start-time")) {
									indexData.startTime = ((JSONObject) o)
											.getString("start-time");
								}
								if (((JSONObject) o).has("end-time")) {
									indexData.endTime = ((JSONObject) o)
											.getString("end-time");
								}
								downloadData.arrayListIndex.add(indexData);
							}

						}

					}


					if (contentObject.has("tcd")) {
						downloadData.tcd = contentObject.getString("tcd");
					}

					if (contentObject.has("down-url")) {
						downloadData.downURL = contentObject
								.getString("down-url");
					}

					// An entry is added only after all of its fields are read. A JSON error
					// partway through an entry therefore never leaves a half-built item in the
					// list.
					returnInfoArrayList.add(downloadData);

				}
			}

		} catch (JSONException e) {
			// Any JSON error inside the loop reports -1012 with the raw body and drops the whole
			// list, including entries already built.
			if (null != listener) {
				listener.onParseMessage(-1012, data);
			}
			return null;
		}

		return returnInfoArrayList;
	}

	/**
	 * 오프라인 재생을 위한 Json String Data를 파싱하여 ZonePlayerData로 반환
	 * 
	 * @param receiveUri
	 *            receiveUri
	 * @return ZonePlayerData 또는 null
	 * */
	private ZonePlayerData parseDownloadPlayData(Uri receiveUri) {
		// Offline play path. The whole encoded query of the Uri is URL-decoded and parsed as JSON,
		// with no network request. Compared with the online parser, it also requires course-id
		// (-1014), lecture-id (-1015) and cookie (-1013), and it reads file-id and subtitles-path.
		// It does not read next-visible-time, rate-off or capture-on, so those fields keep their
		// defaults.
		if (null == receiveUri) {
			return null;
		}

		ZonePlayerData info = new ZonePlayerData();
		String encodingParams = null;
		if (null == receiveUri.getEncodedQuery()) {
			if (null != listener) {
				listener.onParseFail(-1013);
			}
			return null;
		}
		try {
			// URLDecoder turns '+' into a space. A literal '+' inside the JSON must therefore
			// arrive percent-encoded as %2B.
			encodingParams = URLDecoder.decode(receiveUri.getEncodedQuery(),
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			if (null != listener) {
				listener.onParseFail(-1013);
			}
			return null;
		}

		JSONObject jsonObject = null;
		try {
			// -1004 here goes to onParseMessage together with the decoded text. A later type error
			// reports -1004 through onParseFail instead.
			jsonObject = new JSONObject(encodingParams);
		} catch (JSONException e) {
			if (null != listener) {
				listener.onParseMessage(-1004,
						encodingParams);
			}
			return null;
		}

		String code, message;
		try {
			code = jsonObject.has("code") ? jsonObject.getString("code") : null;
			if (StringUtil.equals("0", code)) {
				message = jsonObject.has("message") ? jsonObject
						.getString("message")
						: "서비스를 실행할 수 없습니다. 고객센터로 연락바랍니다.";
				if (null != listener) {
					listener.onParseMessage(0, message);
				}
				return null;
			}

			if (jsonObject.has("site-id")) {
				info.siteID = jsonObject.getString("site-id");
			} else {
				if (null != listener) {
					listener.onParseFail(-1005);
				}
				return null;
			}

			if (jsonObject.has("user-id")) {
				info.userID = jsonObject.getString("user-id");
			} else {
				if (null != listener) {
					listener.onParseFail(-1006);
				}
				return null;
			}

			if (jsonObject.has("course-id")) {
				info.courseID = jsonObject.getString("course-id");
			} else {
				if (null != listener) {
					listener.onParseFail(-1014);
				}
				return null;
			}

			if (jsonObject.has("lecture-id")) {
				info.lectureID = jsonObject.getString("lecture-id");
			} else {
				if (null != listener) {
					listener.onParseFail(-1015);
				}
				return null;
			}

			// -1013 is reused for a missing cookie. It is the same code reported for a missing or
			// undecodable query.
			if (jsonObject.has("cookie")) {
				info.cookie = jsonObject.getString("cookie");
			} else {
				if (null != listener) {
					listener.onParseFail(-1013);
				}
				return null;
			}

			if (jsonObject.has("mrl")) {
				info.mrl = jsonObject.getString("mrl");
			} else {
				if (null != listener) {
					listener.onParseFail(-1009);
				}
				return null;
			}

			if (jsonObject.has("play-title")) {
				info.playTitle = jsonObject.getString("play-title");
			} else {
				if (null != listener) {
					listener.onParseFail(-1010);
				}
				return null;
			}

			// 파일 고유 id
			if (jsonObject.has("file-id")) {
				info.fileID = jsonObject.getString("file-id");
			}

			if (jsonObject.has("subtitles-list")) {
				JSONArray subtitlesArray = jsonObject
						.getJSONArray("subtitles-list");
				for (int i = 0; i < subtitlesArray.length(); i++) {
					JSONObject subtitlesObject = subtitlesArray
							.getJSONObject(i);
					SubtitlesData subtitlesData = new SubtitlesData();
					subtitlesData.subtitlesID = i;

					if (subtitlesObject.has("subtitles-url")) {
						subtitlesData.subtitlesURL = subtitlesObject
								.getString("subtitles-url");
					}

					// subtitles-path is read only on this offline route. The two online parsers
					// never set it.
					if (subtitlesObject.has("subtitles-path")) {
						subtitlesData.subtitlesPath = subtitlesObject
								.getString("subtitles-path");
					}

					if (subtitlesObject.has("subtitles-charset")) {
						subtitlesData.subtitlesCharSet = subtitlesObject
								.getString("subtitles-charset");
					}
					info.arrayListSubtitles.add(subtitlesData);
				}
			}

			if (jsonObject.has("lms-url")) {
				info.lmsURL = jsonObject.getString("lms-url");
			}

			if (jsonObject.has("lms-time")) {
				info.lmsTime = jsonObject.getString("lms-time");
			}

			if (jsonObject.has("play-cur-time")) {
				info.playCurTime = jsonObject.getString("play-cur-time");
			}

			if (jsonObject.has("progress-time")) {
				info.progressTime = jsonObject.getString("progress-time");
			}

			if (jsonObject.has("bookmark-list")) {
				// This inner catch logs a malformed bookmark list and lets the parse continue.
				// Entries added before the error are kept: if the second entry is not an object,
				// the first one stays in the list.
				try {
					JSONArray bookmarkArray = new JSONArray(
							jsonObject.getString("bookmark-list"));
					for (int i = 0; i < bookmarkArray.length(); i++) {

						JSONObject bookmarkObject = bookmarkArray
								.getJSONObject(i);
						BookmarkData bookmarkData = new BookmarkData();
						bookmarkData.index = i;
						if (bookmarkObject.has("title")) {
							bookmarkData.title = bookmarkObject
									.getString("title");
						}
						if (bookmarkObject.has("time")) {
							bookmarkData.startTime = bookmarkObject
									.getString("time");
						}
						info.arrayListBookmark.add(bookmarkData);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (jsonObject.has("index-list")) {
				// Same tolerance as the bookmark list. A bad index list keeps its earlier entries
				// and does not fail the parse.
				try {
					JSONArray indexArray = new JSONArray(
							jsonObject.getString("index-list"));
					for (int i = 0; i < indexArray.length(); i++) {
						JSONObject indexObject = indexArray.getJSONObject(i);
						IndexData indexData = new IndexData();
						indexData.index = i;
						if (indexObject.has("title")) {
							indexData.title = indexObject.getString("title");
						}
						if (indexObject.has("start-time")) {
							indexData.startTime = indexObject
									.getString("start-time");
						}
						if (indexObject.has("end-time")) {
							indexData.endTime = indexObject
									.getString("end-time");
						}
						info.arrayListIndex.add(indexData);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (jsonObject.has("ext-info")) {
				info.extInfo = jsonObject.getString("ext-info");
			}

			if (jsonObject.has("tcd")) {
				info.tcd = jsonObject.getString("tcd");
			}

			if (jsonObject.has("drm-url")) {
				info.drmURL = jsonObject.getString("drm-url");
			}

			if (jsonObject.has("drm-time")) {
				info.drmTime = jsonObject.getString("drm-time");
			}

		} catch (JSONException e) {
			// Any type error outside the two tolerant lists discards the partial result and
			// reports -1004.
			e.printStackTrace();

			if (null != listener) {
				listener.onParseFail(-1004);
			}
			return null;
		}
		return info;
	}

	/**
	 * Performs a GET through a new NetworkManager built from context. On any exception, the
	 * exception's message is returned in place of a body, and that message may be null.
	 */
	private String requestInfoURL(String infoUrl, String data) {
		NetworkManager networkManager = new NetworkManager(context);

		String requestResult = null;
		try {
			requestResult = networkManager.httpGet(infoUrl, data);
		} catch (Exception e) {
			requestResult = e.getMessage();
		}
		return requestResult;
	}

	/**
	 * Builds originURL followed by data= with the UTF-8 URL-encoded data, then device-info= with
	 * Lib.getDeviceUUID. The first parameter is joined with '?', or with '&' when originURL
	 * already contains '?'. Returns null if either input is blank or if encoding fails. For
	 * example, "h/a" with "x y" gives "h/a?data=x+y&device-info=" followed by the device id, which
	 * is appended without encoding.
	 */
	private String getRequestInfoURL(String originURL, String data) {
		String getInfoURL = null;

		if (StringUtil.isNotBlank(originURL) && StringUtil.isNotBlank(data)) {
			String encodedData = null;
			try {
				encodedData = URLEncoder.encode(data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			if (null != encodedData) {
				String parameterSymbol = StringUtil
						.contains(originURL, "?") ? "&"
						: "?";

				getInfoURL = new StringBuilder().append(originURL)
						.append(parameterSymbol).append("data=")
						.append(encodedData).append("&device-info=")
						.append(Lib.getDeviceUUID(context)).toString();
			}
		}

		return getInfoURL;
	}
}
