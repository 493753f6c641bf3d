/*
 * A test screen whose six buttons each drive one part of a player and download library. Two
 * buttons build custom-scheme deep links for streaming or downloading and send them to this app's
 * own package. Three buttons look up or delete local download records for a fixed site, course and
 * lecture. The last button replays a downloaded lecture: it loads the record, picks a storage
 * root, checks space and certificate expiry, and then hands the playback data on as a URL-encoded
 * JSON query.
 */
package com.renvevex.ssamplusapp.zoonplayer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.renvevex.ssamplusapp.R;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import kr.co.ixtevio.lib.zonedrm.CertificateInfo;
import kr.co.ixtevio.lib.zonedrm.LibZoneDRM;
import kr.ixtevio.lib.zoneplayer.IMGApplication;
import kr.ixtevio.lib.zoneplayer.data.BookmarkData;
import kr.ixtevio.lib.zoneplayer.data.IndexData;
import kr.ixtevio.lib.zoneplayer.data.IntentDataDefine;
import kr.ixtevio.lib.zoneplayer.data.SubtitlesData;
import kr.ixtevio.lib.zoneplayer.gui.download.ContentFileManager;
import kr.ixtevio.lib.zoneplayer.gui.download.ContentsDatabase2;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadReqData;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoonPlayerMainFragment extends Fragment implements IntentDataDefine, IBackPressedListener, View.OnClickListener {

    /**
     * One instance is shared through getInstance; it is created on first request and then returned
     * on every later call for as long as the class stays loaded.
     */
    private static ZoonPlayerMainFragment instance = null;

    private Handler handler = new Handler();

    /**
     * Creates the fragment lazily on first use, so callers always receive the same object.
     */
    public static ZoonPlayerMainFragment getInstance() {
        if (instance == null) instance = new ZoonPlayerMainFragment();

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole view is built by initView, which also registers this fragment as the click
        // listener of each button.
        return initView(inflater);
    }

    /**
     * Ends the app through the host activity; the host must be a ZoonPlayerMainActivity, or the
     * cast throws ClassCastException.
     */
    @Override
    public void onBackPressed() {
        if(getActivity() != null) {
            ((ZoonPlayerMainActivity)getActivity()).finishApplicationProcess();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by object identity against the views stored in initView; a view that matches
        // none of the six does nothing.
        if (v == mBtnPlay) {

            testPlayer();

        } else if (v == mBtnDownload) {

            testDownload();

        } else if (v == btnDownloadingItem) {

            testGetDownloadingItem();

        } else if (v == btnAllDownloaded) {

            testGetDownloadedItem();

        } else if (v == btnDeleteDownloadedItem) {

            testDeleteDownloadItem();

        } else if (v == btnPlayDownloaded) {

            testDownloadedPlay();

        }
    }

    /**
     * Assigned in initView and compared by reference in onClick, so they must be set before any
     * click can arrive.
     */
    View btnDownloadingItem;
    View btnAllDownloaded;
    View btnDeleteDownloadedItem;
    View btnPlayDownloaded;

    private View initView(LayoutInflater inflater) {
        // Inflated with no parent, so the root gets no layout params from a container;
        // onCreateView returns it and the system attaches it.
        View v = inflater.inflate(R.layout.fragment_main, null);

        // Each id must exist in fragment_main; if findViewById returns null, the following
        // setOnClickListener throws a NullPointerException.
        mBtnPlay = v.findViewById(R.id.btn_play);
        mBtnPlay.setOnClickListener(this);

        mBtnDownload = v.findViewById(R.id.btn_download);
        mBtnDownload.setOnClickListener(this);

        btnDownloadingItem = v.findViewById(R.id.btn_downloading_item);
        btnDownloadingItem.setOnClickListener(this);

        btnAllDownloaded = v.findViewById(R.id.btn_all_downloaded);
        btnAllDownloaded.setOnClickListener(this);

        btnDeleteDownloadedItem = v.findViewById(R.id.btn_delete_downloaded_item);
        btnDeleteDownloadedItem.setOnClickListener(this);

        btnPlayDownloaded = v.findViewById(R.id.btn_play_downloaded);
        btnPlayDownloaded.setOnClickListener(this);


        return v;
    }

    private Button mBtnPlay;
    private void testPlayer() {

        // Returns early when detached, because the package name below comes from the activity.
        if(getActivity() == null) return;

        // The scheme and host come from string resources; appendQueryParameter percent-encodes
        // each value, so the semicolons in data become %3B in the built URI.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getString(R.string.scheme_kg)).authority(getString(R.string.host_player))
                .appendQueryParameter("site-id", "72")     // site id
                .appendQueryParameter("info-url", "http://stream-test.example/mobile/kg/test/info_url.php")  // 테스트 url
                .appendQueryParameter("cookie", "id=guest")
                .appendQueryParameter("data", "play;guest;big_buck_bunny_720p_50mb;") // 스트리밍 테스트
        ;

        try {
            // The string has no intent: prefix, so parseUri produces an ACTION_VIEW intent whose
            // data is this URI.
            Intent intent = Intent.parseUri(builder.toString(), Intent.URI_INTENT_SCHEME);
            // The browsable category and browser id extra make the launch look like a link opened
            // from a browser. setPackage limits resolution to this app, so if no activity here
            // handles the link, the ActivityNotFoundException is only logged.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.putExtra("com.android.browser.application_id", getActivity().getPackageName());
            intent.setPackage(getActivity().getPackageName());
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    private Button mBtnDownload;
    private void testDownload() {

        if(getActivity() == null) return;

        // Same launch path as testPlayer, but it uses the download host and download data; the
        // space in the data value is encoded as %20.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getString(R.string.scheme_kg)).authority(getString(R.string.host_download))
                .appendQueryParameter("site-id", "72")     // site id
                .appendQueryParameter("info-url", "http://download-test.example/mobile/kg/test/info_url.php")
                  .appendQueryParameter("cookie", "id=guest")
                .appendQueryParameter("data", "download;guest;big-buck-bunny-720-50 (flag-b);") // test용 비디오 id
        ;

        try {
            Intent intent = Intent.parseUri(builder.toString(), Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.putExtra("com.android.browser.application_id", getActivity().getPackageName());
            intent.setPackage(getActivity().getPackageName());
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }


    /**
     * Looks up an in-progress download by site, course and lecture id; a null result means no such
     * record and shows the no-result toast.
     */
    void testGetDownloadingItem() {
        // 진행중 상태의 강의를 가져옴
        ZoneDownloadReqData downloadReqData = ContentsDatabase2.getInstance(getContext()).getDownloadingItem("72", "kg-sample-course", "0006");

        if (downloadReqData != null) {

            Lib.toaster(getContext(), downloadReqData.toString(), Toast.LENGTH_LONG);

        } else {

            Lib.toaster(getContext(), "결과 없음");

        }
    }

    /**
     * Fetches downloaded records in ascending order and shows only the first one; a null or empty
     * list shows the no-result toast.
     */
    void testGetDownloadedItem() {
        // 다운로드 되어 있는 강의를 가져옴
        ArrayList<ZoneDownloadData> downloadedData = ContentsDatabase2.getInstance(getContext()).getDownloadedItem("72", null, "kg-sample-course", ContentsDatabase2.ORDER.ASC);

        if (downloadedData != null && downloadedData.size() > 0) {

            Lib.toaster(getContext(), downloadedData.get(0).toString(), Toast.LENGTH_LONG);

        } else {

            Lib.toaster(getContext(), "결과 없음");

        }
    }

    void testDeleteDownloadItem() {

        // Uses the same three ids as testDownloadedPlay, so the record deleted here is the one
        // that button would play.
        ZoneDownloadData downloadedData = ContentsDatabase2.getInstance(getContext()).getFileInfoDetail("72", "kg-sample-course", "0006");

        // The file is removed before its database row. If the row delete then fails, the record is
        // left pointing at a missing file.
        if (downloadedData != null) {

            // 파일 삭제
            ContentFileManager.getInstance(getActivity()).deleteFile(downloadedData.filePath);

            // DB 삭제
            int affected = ContentsDatabase2.getInstance(getContext()).deleteFileInfoDetail("72", "kg-sample-course", "0006");

            // Shows the number returned by deleteFileInfoDetail, so zero means no row matched.
            Lib.toaster(getContext(), "결과: " + affected);

        } else {

            Lib.toaster(getContext(), "삭제 대상 없음");

        }
    }

    /**
     * Checks run in order: record exists, enough space on its storage root, certificate still
     * valid. Each failure shows a toast and stops before any intent is sent.
     */
    void testDownloadedPlay() {

        ZoneDownloadData downloadedData = ContentsDatabase2.getInstance(getContext()).getFileInfoDetail("72", "kg-sample-course", "0006");

        if (downloadedData == null) {

            Lib.toaster(getContext(), "재생 대상 없음");
            return;
        }

        String path;

        // If the stored path contains the external root, the external root is checked for space;
        // otherwise the internal root is. For example, a file under mExtSDCardPath selects
        // mExtSDCardPath.
        if (StringUtil.contains(downloadedData.filePath, ContentFileManager.getInstance(getContext()).mExtSDCardPath)) {

            path = ContentFileManager.getInstance(getContext()).mExtSDCardPath;

        } else {

            path = ContentFileManager.getInstance(getContext()).mIntSDCardPath;

        }


        // 파일 가용량 검사
        if (!ContentFileManager.getInstance(getContext()).isAvailSpace(path)) {

            // Reached when isAvailSpace returns false for the chosen root.
            Lib.toaster(getContext(), "sd 카드 없음");
            return;
        }

        // 재생 파일에 대한 유효성(인증서) 검사 - isCert가 0이면 검사 생략
        if ( !isValidCert(downloadedData.filePath) && downloadedData.isCert > 0) {

            // Only blocks when isCert is above zero. Because && evaluates left to right,
            // isValidCert still runs first even for files with isCert of 0.
            Lib.toaster(getContext(), "유효 기간 만료");
            return;
        }

        if (downloadedData.isCert > 0) {

            // 인증서가 있는 경우 HTTP proxy 경로를 통해 재생
            startPlayIntent(downloadedData, "http://localhost:" + IMGApplication.mZoneHttpDPort + downloadedData.filePath, "id=guest");

        } else {

            startPlayIntent(downloadedData, "file://" + downloadedData.filePath, "id=guest");

        }

    }

    private void startPlayIntent(ZoneDownloadData playData, String zoneUri, String zoneCookie) {

        // getString, getResources and getActivity below all need the fragment attached, so it
        // returns when it is not.
        if (!isAdded()) {

            return;
        }

        JSONObject json = new JSONObject();
        String encoded = null;
        try {
            json.put("code", "1");

            json.put("site-id", 		playData.siteID);
            json.put("user-id", 		playData.userID);
            json.put("course-id", 	playData.courseID);
            json.put("lecture-id", 	playData.lectureID);
            json.put("cookie", zoneCookie);
            json.put("mrl", 			zoneUri);
            json.put("play-title", 	playData.lectureName);

            // 자막
            if (playData.arrayListSubtitles != null && playData.arrayListSubtitles.size() > 0) {
                // The subtitles-list key is added only for a non-empty list, so a null or empty
                // list leaves the key out entirely rather than sending an empty array.
                JSONArray jsonArrPlaySubtitles = new JSONArray();
                for (SubtitlesData subtitlesData : playData.arrayListSubtitles) {
                    JSONObject jsonObjPlaySubtitles = new JSONObject();
                    jsonObjPlaySubtitles.put("subtitles-url", subtitlesData.subtitlesURL);
                    jsonObjPlaySubtitles.put("subtitles-path", subtitlesData.subtitlesPath);
                    jsonObjPlaySubtitles.put("subtitles-charset", subtitlesData.subtitlesCharSet);

                    jsonArrPlaySubtitles.put(jsonObjPlaySubtitles);
                }
                json.put("subtitles-list", jsonArrPlaySubtitles);
            }

            json.put("lms-url", playData.lmsURL);			// lms 통신 주소

            json.put("lms-time", playData.lmsTime);			// lms 패킷을 보내는 시간
            json.put("play-cur-time", playData.playCurTime);			// 현재 재생 시간(중단된 재생 시간)
            json.put("progress-time", playData.progressTime);			// 영상의 전체 플레이 시간

            // Bookmark
            if (playData.arrayListBookmark != null && playData.arrayListBookmark.size() > 0) {

                JSONArray jsonArrPlayBookmark = new JSONArray();

                for (BookmarkData bookmarkData : playData.arrayListBookmark) {

                    JSONObject jsonObjPlayBookmark = new JSONObject();
                    jsonObjPlayBookmark.put("title", bookmarkData.title);
                    // The bookmark's start time is sent under the key time, while index entries
                    // below use start-time and end-time.
                    jsonObjPlayBookmark.put("time", bookmarkData.startTime);

                    jsonArrPlayBookmark.put(jsonObjPlayBookmark);
                }

                json.put("bookmark-list", jsonArrPlayBookmark);
            }

            // Index
            if (playData.arrayListIndex != null && playData.arrayListIndex.size() > 0) {

                JSONArray jsonArrPlayIndex = new JSONArray();

                for (IndexData indexData : playData.arrayListIndex) {

                    JSONObject jsonObjPlayIndex = new JSONObject();
                    jsonObjPlayIndex.put("title", 		indexData.title);
                    jsonObjPlayIndex.put("start-time", 	indexData.startTime);
                    jsonObjPlayIndex.put("end-time", 		indexData.endTime);

                    jsonArrPlayIndex.put(jsonObjPlayIndex);
                }

                json.put("index-list", jsonArrPlayIndex);
            }

            json.put("ext-info", playData.extInfo);
            json.put("tcd", 		playData.tcd);

            json.put("drm-url", 	playData.drmURL);
            json.put("drm-time", 	playData.drmTime);

            json.put("file-id", 	playData.fileID);

            // URLEncoder uses form encoding, so spaces become + rather than %20. If any put
            // throws, encoded stays null and the URI is built without a query.
            encoded = URLEncoder.encode(json.toString(), "UTF-8");

        } catch (JSONException e) { e.printStackTrace();

        } catch (UnsupportedEncodingException e) { e.printStackTrace();
        }

        // 스키마 생성
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getString(R.string.scheme_kg)).authority(getString(R.string.host_download_play)).encodedQuery(encoded);

        // Intent 생성
        Intent intent = null;
        try {
            // Turns the custom-scheme URI into an ACTION_VIEW intent; on a syntax error intent
            // stays null and nothing is launched.
            intent = Intent.parseUri(builder.build().toString(), Intent.URI_INTENT_SCHEME);

        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        }

        // 인텐트 실행
        if (intent != null) {
            try {
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.putExtra("com.android.browser.application_id", getActivity().getPackageName());
                intent.setPackage(getActivity().getPackageName());
                startActivity(intent);

            } catch (ActivityNotFoundException e) {
                Uri uri = Uri.parse( getResources().getString(R.string.url_play_store) + intent.getPackage());
                Intent packageIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(packageIntent);
            }
        }
    }


    /**
     * Returns false when the file has no local certificate, or when the start of today in seconds
     * is at or past endDate. So a certificate whose endDate equals today's midnight already counts
     * as expired today.
     */
    private boolean isValidCert(String filePath) {


        LibZoneDRM zoneDRM = new LibZoneDRM(getContext());

        CertificateInfo localCertificateInfo = zoneDRM.getLocalCertificate(filePath);

        if (localCertificateInfo == null ) {

            return false;
        }

        if (getTodayZeroHour() >= localCertificateInfo.endDate) {

            // 인증 기간 만료
            return false;
        }

        return true;

    }

    /**
     * 오늘 날짜의 0시 0분 0초로 설정 후 에폭을 구함 <br/> - 인증서 만료일과 비교 시 사용
     *
     * @return 오늘 날짜의 0시 0분 0초의 epoch(에폭) 타임 값 반환
     */
    private long getTodayZeroHour() {

        // Uses the default time zone; for example, 15:42:10.500 local becomes 00:00:00.000 of the
        // same day. Milliseconds are cleared separately because the six-field set leaves them, and
        // the result is divided by 1000 to give epoch seconds, matching endDate.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.set(c.get( Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTimeInMillis()/1000L;
    }
}
