/*
 * Shows one lecture's detail screen. onCreate reads basket and lecture sequence numbers from the
 * launching intent and loads the matching row from the local lecture table into fields. It then
 * fills the header views from those fields and sets up a two-page pager (details and materials)
 * whose tab buttons follow the current page. onResume uploads the player's locally stored progress
 * records to each record's LMS URL and deletes those the server accepts. It also requests VOD
 * info, whose result arrives in onResult(18, ...) and fills the time badge views. The loaded
 * fields are shared with the pager adapter, which hands them to the fragments as arguments.
 */
package com.renvevex.ssamplusapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.LectureDetail;
import app.model.UserTime;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.loopj.android.image.SmartImageView;
import com.renvevex.ssamplusapp.adapter.DatabaseHelper;
import com.renvevex.ssamplusapp.adapter.HttpHelper;
import com.renvevex.ssamplusapp.adapter.ResultCallback;
import com.renvevex.ssamplusapp.common.AppConfig;
import com.renvevex.ssamplusapp.common.AppUtils;
import com.renvevex.ssamplusapp.common.BaseActivity2;
import kr.ixtevio.lib.zoneplayer.ZonePlayerApplication;
import kr.ixtevio.lib.zoneplayer.data.ContextDownloader;
import kr.ixtevio.lib.zoneplayer.data.LmsData;
import kr.ixtevio.lib.zoneplayer.data.PlayerMessageKeys;
import kr.ixtevio.lib.zoneplayer.gui.download.BaseDownloader;
import kr.ixtevio.lib.zoneplayer.gui.download.LmsDatabase;
import kr.ixtevio.lib.zoneplayer.util.HttpClient;
import kr.ixtevio.lib.zoneplayer.util.HttpResponseData;
import kr.ixtevio.lib.zoneplayer.util.Logger;
import okhttp3.Cookie;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener for the header and tab buttons, and as the ResultCallback passed
 * to requestVodInfo in onResume.
 */
public class LectureActivity extends BaseActivity2 implements PlayerMessageKeys, View.OnClickListener, ResultCallback {
    Button infoTab, materialTab;
    ViewPager viewPager;
    /**
     * Number of pager pages. getItem handles only positions 0 and 1, named by PAGE_INFO and
     * PAGE_MATERIAL, and returns null for any other.
     */
    private int pageCount = 2;
    public static final int PAGE_INFO = 0;
    public static final int PAGE_MATERIAL = 1;

    LectureDetailFragment lectureInfoFragment;
    PdsListFragment materialFragment;
    /**
     * Set to this in onCreate and passed to requestVodInfo, so the VOD result comes back through
     * this class's onResult.
     */
    ResultCallback loginCallback;

    /**
     * basketSeq and lectureSeq come from the intent and key the database query; the other fields
     * are filled by loadLectureFromDb and keep their defaults when no row matches.
     */
    int basketSeq, lectureSeq, progressPercent, leftDay;
    String profName, lectureName, lectureStartDate, lectureEndDate, contentMakeYn, photoUrl, divName, vodWidType;

    LinearLayout sessionBadgeLayout, noticeLayout;
    /**
     * The login fields hold the values from the latest onResult(18) call, while cookieHeader is
     * written only inside sendWatchProgress's callback.
     */
    String loginNameText = "", loginIdText = "", loginExtraText = "", loginFlag = "", loginNotice = "", cookieHeader = "";
    TextView extraInfoView, subtitleView, titleView, dateView;
    LectureDetail sessionData;
    /**
     * Flipped by the bookmark button and passed to the detail fragment as its edit mode; it starts
     * false, matching the icn_bookmark_off icon set in onCreate.
     */
    boolean bookmarkOn = false;
    /**
     * Cookie source whose cookies sendWatchProgress copies both into the WebView CookieManager and
     * into the upload header.
     */
    HttpHelper cookieJar = HttpHelper.getInstance();

    /**
     * Attaches user and device context to Crashlytics reports, with fixed version and mode values.
     * It runs at the end of onCreate, before the sync callback has assigned cookieHeader, so on
     * first creation the Cookie key holds the field's initial value.
     */
    public void reportDeviceInfo() {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setUserId(AppConfig.userId);
        crashlytics.setCustomKey("userid", AppConfig.userId);
        crashlytics.setCustomKey("WIFI_check", AppUtils.isWifiConnected(this));
        crashlytics.setCustomKey("Cookie", cookieHeader);
        crashlytics.setCustomKey("MNO", AppConfig.mno);
        crashlytics.setCustomKey("Version", 244);
        crashlytics.setCustomKey("Mode", "release");
        crashlytics.setCustomKey("Build", Build.BRAND);
        crashlytics.setCustomKey("Model", Build.MODEL);
        crashlytics.setCustomKey("now_class", this.getClass().getSimpleName().trim());
    }

    /**
     * Copies the lecture row for basketSeq, lectureSeq and the current AppConfig.mno from
     * UserInfo.db into fields. onCreate calls it before filling the header views, which read those
     * fields.
     */
    public void loadLectureFromDb() {
        DatabaseHelper dbHelper = new DatabaseHelper(this, "UserInfo.db");
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // The column order in this array fixes the indexes 0 to 11 read in the loop below.
        Cursor cursor = db.query("lecture",
                new String[]{"lec_basket_seq", "lecture_seq", "div_name", "prof_name", "lecture_name", "lecture_per", "lecture_sdate", "lecture_edate", "content_make_yn", "photo_mobile", "left_day", "vod_widType"},
                "lec_basket_seq=? and lecture_seq=? and mno=?",
                new String[]{String.valueOf(basketSeq), String.valueOf(lectureSeq), String.valueOf(AppConfig.mno)},
                null, null, null);

        // Each matching row overwrites the same fields, so with duplicate rows the last one wins.
        // With no rows the fields keep their earlier values.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                basketSeq = cursor.getInt(0);
                lectureSeq = cursor.getInt(1);
                divName = cursor.getString(2);
                profName = cursor.getString(3);
                lectureName = cursor.getString(4);
                progressPercent = cursor.getInt(5);
                lectureStartDate = cursor.getString(6);
                lectureEndDate = cursor.getString(7);
                contentMakeYn = cursor.getString(8);
                photoUrl = cursor.getString(9);
                leftDay = cursor.getInt(10);
                vodWidType = cursor.getString(11);

                StringBuilder sb = new StringBuilder();
                sb.append("lec_basket_seq=").append(basketSeq).append("&lecture_seq=").append(lectureSeq)
                        .append("&div_name=").append(divName).append("&prof_name=").append(profName)
                        .append("&lecture_name=").append(lectureName).append("&lecture_per=").append(progressPercent)
                        .append("&lecture_sdate=").append(lectureStartDate).append("&lecture_edate=").append(lectureEndDate)
                        .append("&content_make_yn=").append(contentMakeYn).append("&photo_mobile=").append(photoUrl);

                StringBuilder sb2 = new StringBuilder();
                sb2.append("left_day=").append(leftDay).append("&vod_widType=").append(vodWidType);

                cursor.moveToNext();
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("db count=").append(cursor.getCount());
        // The cursor and database are closed here because everything needed later already lives in
        // fields.
        cursor.close();
        db.close();
    }

    /**
     * Fetches the player's stored records, logs them and toasts their count. It then deletes every
     * record from LmsDatabase, logging each delete's return value.
     */
    void logDownloadList() {
        new ContextDownloader(ZonePlayerApplication.getAppContext()).startDownload(
                null,
                new BaseDownloader.ResultCallback<LmsData>() {
                    @Override
                    public void onResult(List<LmsData> downloads) {
                        Logger.log(downloads.toString());
                        Logger.showToast(ZonePlayerApplication.getAppContext(), String.valueOf(downloads.size()));

                        for (LmsData download : downloads) {
                            int status = LmsDatabase.getInstance(ZonePlayerApplication.getAppContext()).delete(download);
                            Logger.log("ret: " + status);
                        }
                    }
                });
    }

    /**
     * Performs the same fetch but deletes only the first record and toasts the return value.
     * downloads.get(0) throws IndexOutOfBoundsException when the list is empty.
     */
    void logFirstDownloadItem() {
        new ContextDownloader(ZonePlayerApplication.getAppContext()).startDownload(
                null,
                new BaseDownloader.ResultCallback<LmsData>() {
                    @Override
                    public void onResult(List<LmsData> downloads) {
                        Logger.log(downloads.toString());
                        LmsData download = downloads.get(0);
                        int status = LmsDatabase.getInstance(ZonePlayerApplication.getAppContext()).delete(download);
                        Logger.showToast(ZonePlayerApplication.getAppContext(), "ret: " + status);
                    }
                });
    }

    /**
     * Called from onResume. It starts the upload only when at least one stored record exists, and
     * sendWatchProgress fetches the list again itself rather than reusing this one.
     */
    void syncDownloadsIfAny() {
        new ContextDownloader(ZonePlayerApplication.getAppContext()).startDownload(
                null,
                new BaseDownloader.ResultCallback<LmsData>() {
                    @Override
                    public void onResult(List<LmsData> downloads) {
                        Logger.log(downloads.toString() + "/" + downloads.size());
                        if (downloads.size() != 0) sendWatchProgress();
                    }
                });
    }

    // Sends locally stored watch progress to the LMS and deletes each record once the server accepts it.
    void sendWatchProgress() {
        new ContextDownloader(ZonePlayerApplication.getAppContext()).startDownload(
                null,
                new BaseDownloader.ResultCallback<LmsData>() {
                    @SuppressLint("HandlerLeak")
                    @Override
                    public void onResult(List<LmsData> downloads) {
                        // Assigns the WebView CookieManager singleton to the inherited
                        // cookieManager field before the cookies are copied into it.
                        cookieManager = CookieManager.getInstance();
                        // The header accumulates every pair, while each domain is given
                        // "kgeduone=1" and the current cookie's own pair.
                        String cookieHeader2 = "kgeduone=1";
                        // For example, with cookies a=1 and b=2 the header ends up as
                        // kgeduone=1;a=1;b=2. With no cookies it stays kgeduone=1.
                        for (Cookie cookie : LectureActivity.this.cookieJar.getCookies()) {
                            cookieHeader2 += ";" + cookie.name() + "=" + cookie.value();
                            cookieManager.setCookie(cookie.domain(), "kgeduone=1");
                            cookieManager.setCookie(cookie.domain(), cookie.name() + "=" + cookie.value());
                            CookieManager.getInstance().flush();
                        }
                        // Saving the header to the field lets later calls to reportDeviceInfo
                        // report the last header used.
                        cookieHeader = cookieHeader2;
                        CookieManager.getInstance().flush();
                        Logger.log(downloads.toString());

                        // Sends one asynchronous request per record, each with its own parameter
                        // and header maps. The handler captures its final record so that only that
                        // record is deleted.
                        for (final LmsData download : downloads) {
                            HashMap<String, String> syncParams = new HashMap<String, String>();
                            HashMap<String, String> syncHeaders = new HashMap<String, String>();
                            try {
                                // If the EUC-KR encoding of ext-info threw
                                // UnsupportedEncodingException, the catch would skip every later
                                // put, including the cookie header, but the request below would
                                // still be sent.
                                syncParams.put("site-id", "72");
                                syncParams.put("user-id", download.getUserId());
                                syncParams.put("course-id", download.getCourseId());
                                syncParams.put("lecture-id", download.getLectureId());
                                syncParams.put("ext-info", URLEncoder.encode(download.getExtInfo(), "EUC-KR"));
                                syncParams.put("duration-time", Integer.toString(download.getDurationTime()));
                                syncParams.put("play-cur-time", Integer.toString(download.getCurrentTime()));
                                syncParams.put("progress-time", Integer.toString(download.getProgressTime()));
                                syncParams.put("normal-time", Integer.toString(download.getNormalTime()));
                                syncParams.put("rate-time", Integer.toString(download.getRateTime()));
                                syncParams.put("bookmark-list", download.getBookmarkList());
                                syncParams.put("device-info", download.getDeviceInfo());
                                syncParams.put("mode", download.getMode());

                                // The same cookie string goes both into the header map and into
                                // the last requestAsync argument.
                                syncHeaders.put("cookie", cookieHeader2);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            HttpClient.getInstance().requestAsync(
                                    new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            // A record counts as uploaded only when arg1 is below
                                            // 400 and the message carries a parsed result.
                                            // Otherwise it stays in LmsDatabase and is sent again
                                            // on the next onResume that finds records.
                                            if (msg.arg1 < 400) {
                                                if (msg.getData() != null && msg.getData().getParcelable("http-util.async.result") != null) {
                                                    Logger.log("response:" + ((HttpResponseData) msg.getData().getParcelable("http-util.async.result")).getBodyString());
                                                    LmsDatabase.getInstance(ZonePlayerApplication.getAppContext()).delete(download);
                                                }
                                            }
                                        }
                                    },
                                    download.getLmsUrl(), syncHeaders, syncParams, cookieHeader2);
                        }
                    }
                });
    }

    @Override
    public void onResult(int request, Object result) {
        AppUtils.log("Login result    :   " + result);
        if (request == 18) {
            try {
                // A result of another type, or a null timeDetailDisplayYn, throws inside the try.
                // The user then sees a retry message instead of a crash.
                UserTime sessionData = (UserTime) result;
                loginNameText = sessionData.fullTime;
                loginIdText = sessionData.usedTime;
                loginExtraText = sessionData.restTime;
                loginNotice = sessionData.timeText;
                loginFlag = sessionData.timeDetailDisplayYn;
                sessionBadgeLayout = (LinearLayout) findViewById(R.id.badge_layout);

                // The badge layout is shown only when the flag is exactly Y; any other value hides
                // it.
                if (loginFlag.equals("Y")) {
                    sessionBadgeLayout.setVisibility(View.VISIBLE);
                } else {
                    sessionBadgeLayout.setVisibility(View.GONE);
                }

                TextView tv = (TextView) findViewById(R.id.time_text);
                tv.setText(loginNameText);

                tv = (TextView) findViewById(R.id.remain_text);
                tv.setText(loginIdText);

                TextView rv = (TextView) findViewById(R.id.remain_limit);
                rv.setText(loginExtraText);

                extraInfoView = (TextView) findViewById(R.id.remain_text2);
                noticeLayout = (LinearLayout) findViewById(R.id.expire_layout);
                // The constant-first equals keeps a null timeText from throwing; null counts as
                // non-empty and shows the expire row.
                if ("".equals(loginNotice)) {
                    noticeLayout.setVisibility(View.GONE);
                } else {
                    noticeLayout.setVisibility(View.VISIBLE);
                    TextView ttv = (TextView) findViewById(R.id.remain_text2);
                    ttv.setText(loginNotice);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showMessage(this, "다시 시도해주세요.");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // btn_more_view is also registered with this listener but has no case here, so its
            // clicks fall through without effect.
            case R.id.btn_goback_sec:
                finish();
                break;
            case R.id.btn_infotab:
                viewPager.setCurrentItem(PAGE_INFO);
                break;
            case R.id.btn_materialtab:
                viewPager.setCurrentItem(PAGE_MATERIAL);
                break;
            case R.id.btn_rightbtn_sec:
                // Flips the flag and passes it to the detail fragment. When the field is still
                // null, the new fragment is only stored in the field: it receives neither the flag
                // nor arguments, and instantiateItem later replaces it with the pager's instance.
                bookmarkOn = !bookmarkOn;
                if (lectureInfoFragment != null) {
                    lectureInfoFragment.setEditMode(bookmarkOn);
                } else {
                    lectureInfoFragment = new LectureDetailFragment();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any of the findViewById lookups below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lecture_detail);

        try {
            Intent i = getIntent();
            // Missing extras yield 0 for both keys, and those zeros are then used as the query
            // keys in loadLectureFromDb.
            basketSeq = i.getIntExtra("lec_basket_seq", 0);
            lectureSeq = i.getIntExtra("lec_seq", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppUtils.log("lec:" + lectureSeq + " " + basketSeq);

        ImageButton btn = (ImageButton) findViewById(R.id.btn_goback_sec);
        btn.setImageResource(R.drawable.icn_back_02);
        TextView textView = (TextView) findViewById(R.id.title_second);
        textView.setText("강의수강");

        textView = (TextView) findViewById(R.id.btn_more_view);
        textView.setOnClickListener(this);

        btn = (ImageButton) findViewById(R.id.btn_rightbtn_sec);
        btn.setImageResource(R.drawable.icn_bookmark_off);

        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_goback_sec);
        btn_back.setOnClickListener(this);

        ImageButton btn_edit = (ImageButton) findViewById(R.id.btn_rightbtn_sec);
        btn_edit.setVisibility(View.VISIBLE);
        btn_edit.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.lecture_pager);
        // getItem copies basketSeq, lectureSeq and vodWidType at the moment the pager asks for
        // each page.
        LecturePagerAdapter adapter = new LecturePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(PAGE_INFO);

        infoTab = (Button) findViewById(R.id.btn_infotab);
        infoTab.setOnClickListener(this);

        materialTab = (Button) findViewById(R.id.btn_materialtab);
        materialTab.setOnClickListener(this);

        loginCallback = this;

        // Keeps the tab selection and the bookmark button's visibility in step with swipes as well
        // as tab taps. The bookmark button shows only on the detail page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                infoTab.setSelected(false);
                materialTab.setSelected(false);

                switch (position) {
                    case PAGE_INFO:
                        ((ImageButton) findViewById(R.id.btn_rightbtn_sec)).setVisibility(View.VISIBLE);
                        infoTab.setSelected(true);
                        break;
                    case PAGE_MATERIAL:
                        ((ImageButton) findViewById(R.id.btn_rightbtn_sec)).setVisibility(View.GONE);
                        materialTab.setSelected(true);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The listener was registered after setCurrentItem(PAGE_INFO), so the first tab's selected
        // state is set here by hand.
        infoTab.setSelected(true);
        // Must run before the header block below, which reads the fields this call fills.
        loadLectureFromDb();

        try {
            TextView subtitle = (TextView) findViewById(R.id.principal_name);
            subtitle.setText(divName + " " + profName);
            SmartImageView principalImg = (SmartImageView) findViewById(R.id.principal_img);
            principalImg.setImageUrl(photoUrl);

            TextView title = (TextView) findViewById(R.id.lecture_title);
            title.setText(lectureName);

            TextView percentView = (TextView) findViewById(R.id.textView_progress);
            // One value drives both views; for example, 45 shows the label 45% and sets the bar's
            // progress to 45.
            percentView.setText(progressPercent + "%");
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.lecture_progressbar);
            progressBar.setProgress(progressPercent);

            Date nowDate = new Date();
            // The start date is parsed as yy/MM/dd, which yields midnight of that day, so a
            // lecture starting today counts as started. A null or unparsable date throws into the
            // catch, leaving the date range and play icon below unset.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yy/MM/dd");

            Date startDate = dateFormat.parse(lectureStartDate);
            if (startDate.before(nowDate)) {
                // When leftDay is 0 the ends-today text shows in blue. A negative value shows the
                // period-ended text in gray. A positive value shows leftDay + 1 in bold blue (3
                // shows 4) with the surrounding labels visible.
                if (leftDay == 0) {
                    TextView dateView = (TextView) findViewById(R.id.left_days);
                    dateView.setText("오늘 수강 종료");
                    dateView.setTextColor(getResources().getColor(R.color.blue));

                    TextView leftText = (TextView) findViewById(R.id.left_text);
                    leftText.setVisibility(View.GONE);

                    TextView suffixText = (TextView) findViewById(R.id.suffix_date);
                    suffixText.setVisibility(View.GONE);
                } else if (leftDay < 0) {
                    TextView dateView = (TextView) findViewById(R.id.left_days);
                    dateView.setText("수강 기간 종료");
                    dateView.setTextColor(getResources().getColor(R.color.gray));

                    TextView leftText = (TextView) findViewById(R.id.left_text);
                    leftText.setVisibility(View.GONE);

                    TextView suffixText = (TextView) findViewById(R.id.suffix_date);
                    suffixText.setVisibility(View.GONE);
                } else {
                    TextView dateView = (TextView) findViewById(R.id.left_days);
                    dateView.setText(String.valueOf(leftDay + 1));
                    dateView.setTextColor(getResources().getColor(R.color.blue));
                    dateView.setTypeface(null, Typeface.BOLD);

                    TextView leftText = (TextView) findViewById(R.id.left_text);
                    leftText.setVisibility(View.VISIBLE);

                    TextView suffixText = (TextView) findViewById(R.id.suffix_date);
                    suffixText.setVisibility(View.VISIBLE);
                }
            } else {
                // Before the start date, leftDay is not consulted: the view shows the start date
                // and hides the surrounding labels.
                TextView dateView = (TextView) findViewById(R.id.left_days);
                dateView.setText("수강전(개강:" + lectureStartDate + ")");
                dateView.setTextColor(getResources().getColor(R.color.blue));

                TextView leftText = (TextView) findViewById(R.id.left_text);
                leftText.setVisibility(View.GONE);

                TextView suffixText = (TextView) findViewById(R.id.suffix_date);
                suffixText.setVisibility(View.GONE);
            }

            TextView dateText = (TextView) findViewById(R.id.lecture_dates);
            // The range uses the stored start and end strings exactly as loaded from the database.
            dateText.setText("(" + lectureStartDate + " ~ " + lectureEndDate + ")");

            AppUtils.log(contentMakeYn);
            ImageView btnPlay = (ImageView) findViewById(R.id.btn_play);
            // A value of Y selects the play icon and anything else the stop icon; a null value
            // throws into the catch.
            if (contentMakeYn.equals("Y")) {
                btnPlay.setImageResource(R.drawable.btn_play);
            } else {
                btnPlay.setImageResource(R.drawable.btn_stop);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sits outside the try block, so it runs even when the header setup above failed partway.
        reportDeviceInfo();
    }

    @Override
    protected void onResume() {
        // After the inherited loadUserData, it starts the progress upload and requests VOD info,
        // so the time badges refresh from onResult(18) on every resume.
        loadUserData();
        syncDownloadsIfAny();
        // vodWidType here is the value loadLectureFromDb read in onCreate; it stays null if no row
        // matched.
        sharedRequestSender.requestVodInfo(AppConfig.mno, String.valueOf(lectureSeq), String.valueOf(basketSeq), vodWidType, this, loginCallback);
        super.onResume();
    }

    /**
     * Each call to the fragment factory builds a new fragment and overwrites the field, and
     * instantiateItem stores restored instances too, so the fields point to the pager's instance.
     */
    private class LecturePagerAdapter extends FragmentPagerAdapter {
        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Only the detail fragment is captured here; materialFragment is assigned only when
            // getItem builds a new one.
            Object item = super.instantiateItem(container, position);
            if (item instanceof LectureDetailFragment) lectureInfoFragment = (LectureDetailFragment) item;
            return item;
        }

        public LecturePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int tabPosition) {
            Bundle args = new Bundle();
            Fragment fragment = null;
            switch (tabPosition) {
                case PAGE_INFO:
                    args.clear();
                    args.putInt("lec_basket_seq", basketSeq);
                    args.putInt("lecture_seq", lectureSeq);
                    args.putString("vod_widType", vodWidType);
                    lectureInfoFragment = new LectureDetailFragment();
                    lectureInfoFragment.setArguments(args);
                    fragment = lectureInfoFragment;
                    break;
                case PAGE_MATERIAL:
                    args.clear();
                    args.putInt("lecture_seq", lectureSeq);
                    materialFragment = new PdsListFragment();
                    materialFragment.setArguments(args);
                    fragment = materialFragment;
                    break;
            }
            return fragment;
        }
    }
}
