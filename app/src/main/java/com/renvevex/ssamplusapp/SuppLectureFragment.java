/*
 * Shows the member's supplementary courses from the shared DataLists.listThree and opens the
 * lecture screen for a tapped course that is not expired. onResume requests the course list, and
 * onResult replaces the shared list and rebinds the adapter. The fragment also reports user and
 * device details to Crashlytics, and syncs stored HTTP cookies into the WebView cookie manager.
 * For locally saved player progress records (LmsData), it posts each one to its LMS URL and
 * deletes it from the local LmsDatabase once the server accepts it. onHomeRequested opens the web
 * view screen and finishes the host activity.
 */
package com.renvevex.ssamplusapp;

import app.model.BasketItem;
import app.model.LectureItem2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.renvevex.ssamplusapp.adapter.ApiService;
import com.renvevex.ssamplusapp.adapter.CourseListAdapter;
import com.renvevex.ssamplusapp.adapter.DatabaseHelper;
import com.renvevex.ssamplusapp.adapter.HttpHelper;
import com.renvevex.ssamplusapp.adapter.ResultCallback;
import com.renvevex.ssamplusapp.common.AppConfig;
import com.renvevex.ssamplusapp.common.AppUtils;
import com.renvevex.ssamplusapp.common.BaseFragment;
import com.renvevex.ssamplusapp.common.DataLists;
import com.renvevex.ssamplusapp.common.WebViewActivity;
import com.renvevex.ssamplusapp.zoonplayer.HomeRequestListener;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kr.ixtevio.lib.zoneplayer.data.ContextDownloader;
import kr.ixtevio.lib.zoneplayer.data.LmsData;
import kr.ixtevio.lib.zoneplayer.data.PlayerMessageKeys;
import kr.ixtevio.lib.zoneplayer.gui.download.BaseDownloader;
import kr.ixtevio.lib.zoneplayer.gui.download.LmsDatabase;
import kr.ixtevio.lib.zoneplayer.util.HttpClient;
import kr.ixtevio.lib.zoneplayer.util.HttpResponseData;
import kr.ixtevio.lib.zoneplayer.util.Logger;
import okhttp3.Cookie;

public class SuppLectureFragment extends BaseFragment implements ResultCallback, HomeRequestListener, PlayerMessageKeys {


    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String PARAM1_KEY = "param1";
    private static final String PARAM2_KEY = "param2";

    // TODO: Rename and change types of parameters
    private String param1Value;
    private String param2Value;

    ApiService loader;
    ArrayList<BasketItem> lectures;
    Context context;
    ListView listView;
    SQLiteDatabase database;
    DatabaseHelper dbHelper;
    ResultCallback listener;
    CourseListAdapter adapter;
    /**
     * Holds the single copy handed out by getInstance; newInstance does not touch it.
     */
    private static SuppLectureFragment instance;
    /**
     * Source of the HTTP cookies that sendProgressRecords copies into the WebView and sends with
     * progress posts.
     */
    HttpHelper cookieStore = HttpHelper.getInstance();
    /**
     * Empty until sendProgressRecords builds the cookie string; reportUserInfo only reports
     * whether it is non-empty.
     */
    String cookieHeader = "";

    public SuppLectureFragment() {
        // Required empty public constructor
    }

    /**
     * Lazily creates one shared fragment on first call and returns that same object afterwards; it
     * carries no arguments, so onCreate leaves the parameter fields null.
     */
    public static SuppLectureFragment getInstance() {
        if (instance == null) {
            instance = new SuppLectureFragment();
        }
        return instance;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SuppLectureFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static SuppLectureFragment newInstance(String param1, String param2) {
        SuppLectureFragment fragment = new SuppLectureFragment();
        Bundle args = new Bundle();
        args.putString(PARAM1_KEY, param1);
        args.putString(PARAM2_KEY, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1Value = getArguments().getString(PARAM1_KEY);
            param2Value = getArguments().getString(PARAM2_KEY);
        }
    }

    public void reportUserInfo() {
        // Attaches the user id and device and session details to crash reports, so a crash can be
        // tied to the member, network state and phone model.
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setUserId(AppConfig.userId);

        //사용자 정보 기록하기
        //앱을 동작중인 사용자의 아이디
        crashlytics.setCustomKey("userid", AppConfig.userId);

        //현재 와이파이에 접속되어 있는 상태인지 체크
        crashlytics.setCustomKey("WIFI_check", AppUtils.isWifiOn(context));

        //쿠키 정보
        crashlytics.setCustomKey("Cookie", !cookieHeader.isEmpty());

        // Called from onCreateView after context is assigned; AppUtils.isWifiOn above receives
        // that context, so calling this before onCreateView would pass null.
        crashlytics.setCustomKey("MNO", AppConfig.mno);

        //현재 설치된 버전
        crashlytics.setCustomKey("Version", 244);

        //빌드 모드 (release 로 고정)
        crashlytics.setCustomKey("Mode", "release");

        //현재 사용자 핸드폰의 제조사 기록
        crashlytics.setCustomKey("Build", Build.BRAND);

        //현재 사용자 핸드폰의 모델명 기록
        crashlytics.setCustomKey("Model", Build.MODEL);

        // 현재 클래스 이름
        crashlytics.setCustomKey("now_class", getClass().getSimpleName().trim());


    }


    //WebViewActivity를 띄우고 현재 액티비티를 종료하는 메소드
    public void openWebViewAfterLogin() {
        //쿠키 매니저를 가져온다
        cookieManager = CookieManager.getInstance();
        //현재 쿠키를 가져온다.
        cookieStore.getCookies();
        AppUtils.log("uid=" + AppConfig.mno);
        // Opens the web view screen and then finishes the host activity, so back navigation does
        // not return to this list; onHomeRequested is the path that calls this.
        startActivity(new Intent(getActivity(), WebViewActivity.class));

        //현재 액티비티를 종료 한다.
        getActivity().finish();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_supp_lecture, container, false);
        loader = new ApiService();
        context = getActivity();

        // The fragment itself receives ApiService replies through its own onResult.
        listener = this;
        loadUserData();

        listView = view.findViewById(R.id.list2);

        // 로그용 문자열만 만들고 출력하지 않음
        new StringBuilder().append("supp=").append(DataLists.listThree.size());


        new StringBuilder().append("supp=11").append(DataLists.listThree.size());

        // The adapter is created here but only attached in onResult, so the list is empty until
        // the first course reply arrives.
        adapter = new CourseListAdapter(context);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Rows come from the shared static list that onResult gives the adapter, so
                // positions line up as long as no other screen replaces that list in between.
                LectureItem2 item = DataLists.listThree.get(position);
                // A negative leftDay means the course period is over; only a toast is shown and no
                // screen opens.
                if (item.leftDay < 0) {
                    AppUtils.showToast(context, getString(R.string.suppcourse_expired));
                } else {

                    String bosedate = null;

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


                    try {
                        // The end date here is the start date plus lectureDays, e.g. a start on
                        // the 25th of a 30-day month plus 10 days gives the 5th of the next month;
                        // if the start date does not parse, bosedate stays null and is sent as
                        // null.
                        Date date = dateFormat.parse(item.lectureSdate);

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        calendar.add(Calendar.DATE, item.lectureDays);

                        bosedate = dateFormat.format(calendar.getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // 로그용 문자열만 만들고 출력하지 않음
                    new StringBuilder().append("bosedate=").append(bosedate).append("&lec_seq=").append(item.lectureSeq)
                            .append("&req_date=").append(item.reqDate).append("&div_name=").append(item.divName)
                            .append("&prof_name").append(item.profName).append("&photo_mobile=").append(item.photoMobile)
                            .append("&lecture_name=").append(item.lectureName).append("&lecture_sdate=").append(item.lectureSdate)
                            .append("&left_day=").append(item.leftDay).append("&lecture_edate=").append(bosedate);
                    try {

                        // The replace turns escaped slashes into plain ones, e.g. "img\/a.jpg"
                        // becomes "img/a.jpg"; any failure while building or starting the intent
                        // is caught, so the tap then does nothing.
                        getActivity().startActivity(new Intent(getActivity(), SuppLectureActivity.class)

                                .putExtra("lec_seq", item.lectureSeq)
                                .putExtra("req_date", item.reqDate)
                                .putExtra("div_name", item.divName)
                                .putExtra("prof_name", item.profName)

                                .putExtra("photo_mobile", item.photoMobile.replace("\\/", "/"))

                                .putExtra("lecture_name", item.lectureName)
                                .putExtra("lecture_sdate", item.lectureSdate)
                                .putExtra("left_day", item.leftDay)
                                .putExtra("lecture_edate", bosedate)
                                .putExtra("req_seq", item.reqSeq)
                                .putExtra("content_make_yn", item.contentMakeYn)
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Runs last so the report sees the context assigned above.
        reportUserInfo();
        return view;
    }


    void logDownloadList() {
        // Each of these helpers starts a ContextDownloader query with a null argument and works on
        // the LmsData list it returns in the callback.
        ContextDownloader downloader = new ContextDownloader(getContext());

        downloader.startDownload(null, new BaseDownloader.ResultCallback<LmsData>() {
            @Override
            public void onResult(List<LmsData> result) {
                Logger.log(result.toString());
                Logger.log("size: " + result.size());


                for (LmsData lms : result) {
                    // Every returned record is deleted from the local store, and each delete
                    // result is logged.
                    LmsDatabase db = LmsDatabase.getInstance(getContext());

                    int ret = db.delete(lms);

                    Logger.log("ret: " + ret);
                }

            }
        });
    }


    void retryFirstDownload() {
        ContextDownloader downloader = new ContextDownloader(getContext());

        downloader.startDownload(null, new BaseDownloader.ResultCallback<LmsData>() {
            @Override
            public void onResult(List<LmsData> result) {
                Logger.log(result.toString());

                // Only the first record is deleted, so the list must hold at least one item; on an
                // empty list get(0) throws inside the callback.
                int ret = LmsDatabase.getInstance(getContext()).delete(result.get(0));

                Logger.log("ret: " + ret);

            }
        });
    }


    void startPlayerIfDownloaded() {
        ContextDownloader downloader = new ContextDownloader(getContext());

        downloader.startDownload(null, new BaseDownloader.ResultCallback<LmsData>() {
            @Override
            public void onResult(List<LmsData> result) {
                Logger.log(result.toString() + "/" + result.size());

                // The upload runs only when at least one stored record exists; sendProgressRecords
                // then starts its own query.
                if (result.size() != 0) {
                    sendProgressRecords();
                }
            }
        });
    }


    void sendProgressRecords() {

        ContextDownloader downloader = new ContextDownloader(getContext());

        downloader.startDownload(null, new BaseDownloader.ResultCallback<LmsData>() {
            @SuppressLint("HandlerLeak")
            @Override
            public void onResult(List<LmsData> result) {
                cookieManager = CookieManager.getInstance();
                //쿠키를 가져온다.
                List<Cookie> cookies = cookieStore.getCookies();


                // The cookie string starts with a fixed pair and appends each stored cookie, e.g.
                // cookies a=1 and b=2 give "kgeduone=1;a=1;b=2".
                String cookieRepository = "kgeduone=1";
                // Each pass sets "kgeduone=1" and that cookie's own pair on its domain.
                for (Cookie cookie : cookies) {
                    cookieRepository += ";" + cookie.name() + "=" + cookie.value();
                    AppUtils.log("cookie=" + cookie.name());

                    //쿠키를 WebView에 설정해준다.
                    cookieManager.setCookie(cookie.domain(), "kgeduone=1");
                    cookieManager.setCookie(cookie.domain(), cookie.name() + "=" + cookie.value());
                    // Flushing after each cookie writes the WebView cookies to persistent storage
                    // straight away.
                    CookieManager.getInstance().flush();
                }

                // Kept so the next reportUserInfo call reports whether a cookie string exists;
                // until this runs it stays empty.
                cookieHeader = cookieRepository;


                CookieManager.getInstance().flush();
                Logger.log(result.toString());

                // One POST per stored record; records are sent independently, so one failure does
                // not stop the others.
                for (LmsData lms : result) {

                    HashMap<String, String> postData = new HashMap<String, String>();

                    HashMap<String, String> postData2 = new HashMap<String, String>();


                    try {
                        postData.put("site-id", "72");
                        postData.put("user-id", lms.getUserId());
                        postData.put("course-id", lms.getCourseId());
                        postData.put("lecture-id", lms.getLectureId());
                        // ext-info is URL-encoded in EUC-KR before sending, while the other fields
                        // go as plain strings; the integer times are turned into decimal text.
                        postData.put("ext-info", java.net.URLEncoder.encode(lms.getExtInfo(), "EUC-KR"));
                        postData.put("duration-time", Integer.toString(lms.getDurationTime()));
                        postData.put("play-cur-time", Integer.toString(lms.getCurrentTime()));
                        postData.put("progress-time", Integer.toString(lms.getProgressTime()));
                        postData.put("normal-time", Integer.toString(lms.getNormalTime()));
                        postData.put("rate-time", Integer.toString(lms.getRateTime()));
                        postData.put("bookmark-list", lms.getBookmarkList());
                        postData.put("device-info", lms.getDeviceInfo());
                        postData.put("mode", lms.getMode());

                        // The second map carries the cookie string built above, so every post goes
                        // out with the same session cookies.
                        postData2.put("cookie",cookieRepository);


                    } catch (UnsupportedEncodingException e) {
                        // If encoding fails, the map keeps only the fields already set and the
                        // cookie entry is never added, but the request below is still sent.
                        e.printStackTrace();
                    }


                    HttpClient.getInstance().requestAsync(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // Success means a status below 400 and a parsed response body;
                            // anything else leaves the record stored, so a later call sends it
                            // again.
                            if (msg.arg1 < 400 && msg.getData() != null &&
                                    msg.getData().getParcelable("http-util.async.result") != null) {
                                Logger.log("response:" +
                                        ((HttpResponseData) msg.getData().getParcelable("http-util.async.result")).getBodyString()
                                );

                                // 전송 완료됐으면 삭제
                                LmsDatabase.getInstance(getContext()).delete(lms);
                            }
                        }
                    }, lms.getLmsUrl(), postData2, postData, null);
                }
            }
        });
    }


    @Override
    public void onHomeRequested() {
        // The home action from the player side opens the web view screen and ends the current
        // activity.
        openWebViewAfterLogin();
    }

    @Override
    public void onResult(int requestCode, Object result) {

        AppUtils.log("Login result    :   " + result);

        // Code 12 is the reply to requestMemberCourses; other codes are ignored.
        if (requestCode == 12) {

            //결과가 있는 경우
            if (result != null) {

                // The old shared list is emptied before being swapped out, so any other holder of
                // that same list object sees it go empty.
                DataLists.listThree.clear();
                DataLists.listThree = (ArrayList<LectureItem2>) result;


                // An empty result shows an empty list; only a null result shows the error
                // message.
                adapter.setItems(DataLists.listThree);
                listView.setAdapter(adapter);

            } else {
                // A null reply means the request failed, and an error dialog is shown instead of
                // updating the list.
                AppUtils.showMessage(getActivity(), getResources().getString(R.string.service_error_ssampongmessage));
            }
        }

    }

    @Override
    public void onResume() {

        // The course list is refreshed each time the list shows, and the reply arrives through onResult.
        loader.requestMemberCourses(AppConfig.mno, context, listener);

        super.onResume();
    }

}
