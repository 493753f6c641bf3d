/*
 * Shows one lecture's header from intent extras: division, professor, photo, name, period, days
 * left and completion stamp. Below it sits a two-page pager: a download page for the lecture and a
 * materials page. The tab buttons move the pager, and the page change listener keeps tab selection
 * and the header download button in step with the shown page. That button toggles the download
 * page's edit mode. After setup, user and device details are attached to Crashlytics for later
 * crash reports.
 */
package com.renvevex.ssamplusapp;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.LectureDetail;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.loopj.android.image.SmartImageView;
import com.renvevex.ssamplusapp.common.AppUtils;
import com.renvevex.ssamplusapp.common.BaseActivity2;
import com.renvevex.ssamplusapp.common.AppConfig;
import kr.ixtevio.lib.zoneplayer.data.PlayerMessageKeys;

public class SuppLectureActivity extends BaseActivity2 implements PlayerMessageKeys, View.OnClickListener {

    public static final String GUEST_USER = "guest";
    public static final String SITE_ID = "72";
    public static final int CODE_1 = 1;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_21 = 21;
    public static final int CODE_31 = 31;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_30 = 30;
    /**
     * Pager positions; onClick, getItem and the page listener all key on them.
     */
    public static final int PAGE_LECTURE = 0;
    public static final int PAGE_MATERIAL = 1;
    public static final String KEY_INTENT = "intent";
    public static final String KEY_REQUEST_URL = "request-url";
    public static final String KEY_DELETE_URL = "delete-url";


    ViewPager viewPager;
    Button lectureTab, infoTab;
    SuppPdsFragment materialFragment;
    LectureDetail lectureFragment;
    LectureDownloadFragment infoFragment;

    /**
     * getCount returns this, so the pager has exactly two pages.
     */
    private int	pageCount	= 2;
    String cookie = "";
    boolean isToggled = false;           //헤더 버튼 토글 상태


    String reqDate, profName, divName, photoUrl, lectureName, lectureStartDate, lectureEndDate, contentMakeYn;
    int lectureSeq,unusedSeq,leftDays,reqSeq;
    String unusedText;


    /**
     * Sets the Crashlytics user id and custom keys: user id, Wi-Fi state, cookie, AppConfig.mno,
     * version code, build type, brand, model and class name. Called once at the end of onCreate.
     */
    public void reportDeviceInfo(){
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setUserId(AppConfig.userId);
        crashlytics.setCustomKey("userid",AppConfig.userId);
        crashlytics.setCustomKey("WIFI_check",AppUtils.isWifiConnected(this));
        crashlytics.setCustomKey("Cookie",cookie);
        crashlytics.setCustomKey("MNO", AppConfig.mno);
        crashlytics.setCustomKey("Version", BuildConfig.VERSION_CODE);
        crashlytics.setCustomKey("Mode",BuildConfig.BUILD_TYPE);
        crashlytics.setCustomKey("Build", Build.BRAND);
        crashlytics.setCustomKey("Model", Build.MODEL);
        crashlytics.setCustomKey("now_class", getClass().getSimpleName().trim());
    }

    public void onClick(View v){
        // The tab buttons only move the pager; their selected look is set in onPageSelected.
        switch (v.getId()){

            case R.id.left_button1:
                viewPager.setCurrentItem(PAGE_LECTURE);
                break;
            case R.id.left_button2:
                viewPager.setCurrentItem(PAGE_MATERIAL);
                break;
            case R.id.btn_back:
                finish();
                break;
            // Each press flips isToggled and passes it to the download page. If that page is not
            // known yet, a new fragment that the pager does not hold is stored instead, and the
            // flipped state is not handed to it.
            case R.id.btn_bookmark:
                isToggled = !isToggled;
                if(infoFragment != null) {
                    infoFragment.setEditMode(isToggled);
                } else {
                    infoFragment = new LectureDownloadFragment();
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecture);

        // Absent extras leave strings null and integers at their default of 0.
        try{
            Intent intent = getIntent();

            reqDate = intent.getStringExtra("req_date");
            lectureSeq = intent.getIntExtra("lec_seq",0);
            divName = intent.getStringExtra("div_name");
            profName = intent.getStringExtra("prof_name");
            photoUrl = intent.getStringExtra("photo_mobile");
            lectureName = intent.getStringExtra("lecture_name");
            lectureStartDate = intent.getStringExtra("lecture_sdate");
            lectureEndDate = intent.getStringExtra("lecture_edate");
            leftDays = intent.getIntExtra("left_day",0);
            reqSeq = intent.getIntExtra("req_seq",0);
            contentMakeYn = intent.getStringExtra("content_make_yn");


        }catch(Exception e){
            e.printStackTrace();
        }
        AppUtils.log("lec:"+lectureSeq+"&req_date="+reqDate+"&div_name="+divName+"&prof_name="+profName+"photo_mobile="+photoUrl+"&lecture_name="+lectureName+"&lecture_sdate="+lectureStartDate+"&lecture_edate="+lectureEndDate+"&left_day="+leftDays);

        // Any exception in view setup is printed and swallowed, so the rest of this block is
        // skipped but onCreate goes on.
        try {
            ((ImageButton)findViewById(R.id.btn_back)).setImageResource(R.drawable.header_back_btn);
            ((TextView)findViewById(R.id.header_title)).setText("강의수강");
            ((ImageButton)findViewById(R.id.btn_bookmark)).setImageResource(R.drawable.header_download_inactive_btn);

            ((ImageButton)findViewById(R.id.btn_back)).setOnClickListener(this);
            ((ImageButton)findViewById(R.id.btn_bookmark)).setVisibility(View.VISIBLE);
            ((ImageButton)findViewById(R.id.btn_bookmark)).setOnClickListener(this);

            viewPager = findViewById(R.id.pager);
            // reqDate, lectureSeq and reqSeq are read from the intent above, before the adapter
            // that copies them into page arguments is attached.
            viewPager.setAdapter(new LecturePagerAdapter(getSupportFragmentManager()));
            viewPager.setCurrentItem(PAGE_LECTURE);

            lectureTab = findViewById(R.id.left_button1);
            infoTab = findViewById(R.id.left_button2);

            lectureTab.setOnClickListener(this);
            infoTab.setOnClickListener(this);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Header filling shares one try, so an exception such as a null contentMakeYn at the
        // equals call skips the remaining views.
        try {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Both tabs are cleared first, so exactly one is selected for position 0 or 1.
                    lectureTab.setSelected(false);
                    infoTab.setSelected(false);

                    switch (position) {
                        // The download button shows only on the lecture page and is hidden on the
                        // materials page.
                        case PAGE_LECTURE:
                            ((ImageButton)findViewById(R.id.btn_bookmark)).setVisibility(View.VISIBLE);
                            lectureTab.setSelected(true);
                            break;
                        case PAGE_MATERIAL:
                            ((ImageButton)findViewById(R.id.btn_bookmark)).setVisibility(View.GONE);
                            infoTab.setSelected(true);
                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        // The listener was attached after setCurrentItem(PAGE_LECTURE), so the first tab's
        // selected state is set here directly.
        lectureTab.setSelected(true);
        ((TextView)findViewById(R.id.lc_div_prof)).setText(divName+" "+profName);
        ((SmartImageView)findViewById(R.id.lc_prof_img)).setImageUrl(photoUrl);
        ((TextView)findViewById(R.id.lc_l_name)).setText(lectureName);

            // Zero means the course ends today, negative means the period is over, and positive
            // shows the count. For example, 5 shows "5" in bold with its unit and period labels. A
            // missing left_day extra defaults to 0 and so shows the ends-today text.
            if(leftDays == 0){
                ((TextView)findViewById(R.id.lc_day)).setText("오늘 수강 종료");
                ((TextView)findViewById(R.id.lc_day)).setTextColor(getResources().getColor(R.color.list_badge_com_bg));
                ((TextView)findViewById(R.id.lc_day_tx)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.left_days)).setVisibility(View.GONE);
            }else if(leftDays < 0){
                ((TextView)findViewById(R.id.lc_day)).setText("수강 기간 종료");
                ((TextView)findViewById(R.id.lc_day)).setTextColor(getResources().getColor(R.color.finished_date_txt));
                ((TextView)findViewById(R.id.lc_day_tx)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.left_days)).setVisibility(View.GONE);
            }else{
                ((TextView)findViewById(R.id.lc_day)).setText(String.valueOf(leftDays));
                ((TextView)findViewById(R.id.lc_day)).setTextColor(getResources().getColor(R.color.list_badge_com_bg));
                ((TextView)findViewById(R.id.lc_day)).setTypeface(null, Typeface.BOLD);
                ((TextView)findViewById(R.id.lc_day_unit)).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.l_period)).setVisibility(View.VISIBLE);
            }

        ((TextView)findViewById(R.id.lc_period)).setText("("+lectureStartDate+" ~ "+lectureEndDate+")");
        AppUtils.log(contentMakeYn);
        // Y picks the coloured stamp; any other value picks the grey one.
        if(contentMakeYn.equals("Y")){
            ((ImageView)findViewById(R.id.finished_stamp)).setImageResource(R.drawable.finished_stamp);
        }else{
            ((ImageView)findViewById(R.id.finished_stamp)).setImageResource(R.drawable.finished_stamp_grey);
        }
        } catch (Exception e) {
        e.printStackTrace();
    }

        // Runs even if header setup failed, since each block above catches its own exceptions.
        reportDeviceInfo();
    }

    @Override
    protected void onResume() {
        // User data is reloaded on every return to the activity, before the superclass resume.
        loadUserData();
        super.onResume();
    }

    /**
     * getItem creates a new fragment on each call. infoFragment points to the download page the
     * pager holds, including a restored one, and materialFragment to the last instance created.
     */
    private class LecturePagerAdapter extends FragmentPagerAdapter {
        public LecturePagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            // Fixed at two, so getItem is asked only for positions 0 and 1.
            return pageCount;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // Position 0 is the download page, so the cast to LectureDownloadFragment holds there.
            if (position == PAGE_LECTURE) {
                infoFragment = (LectureDownloadFragment) item;
            }
            return item;
        }
        @Override
        public Fragment getItem(int position) {
            Bundle extra = new Bundle();
            switch(position) {
                case PAGE_LECTURE:
                    extra.clear();
                    // The download page gets req_date, lecture_seq and req_seq; the materials page
                    // below gets only the first two.
                    extra.putString("req_date",reqDate);
                    extra.putInt("lecture_seq", lectureSeq);
                    extra.putInt("req_seq",reqSeq);
                    infoFragment = new LectureDownloadFragment();
                    infoFragment.setArguments(extra);
                    return infoFragment;
                case PAGE_MATERIAL:
                    extra.clear();
                    extra.putString("req_date",reqDate);
                    extra.putInt("lecture_seq", lectureSeq);
                    materialFragment = new SuppPdsFragment();
                    materialFragment.setArguments(extra);
                    return materialFragment;
                // Not reached while getCount returns two.
                default:
                    return null;
            }
        }

    }
}
