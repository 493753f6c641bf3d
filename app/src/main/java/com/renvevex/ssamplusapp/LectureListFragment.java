/*
 * Shows the signed-in member's lectures in a list and copies them into a local SQLite table.
 * onCreateView builds the list view and adapter, then sends a member-info request with itself as
 * the ResultCallback. The reply comes back through onResult with request code 2, which caches the
 * items, binds the adapter to the shared DataLists.listOne and upserts each row into the lecture
 * table of UserInfo.db. Tapping a row opens LectureActivity for that lecture, and a home request
 * opens WebViewActivity and finishes the host activity. onResult uses listView and
 * lectureListAdapter, so it can only work after onCreateView has set them.
 */
package com.renvevex.ssamplusapp;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.renvevex.ssamplusapp.adapter.ApiService;
import com.renvevex.ssamplusapp.adapter.CacheFiller;
import com.renvevex.ssamplusapp.adapter.DatabaseHelper;
import com.renvevex.ssamplusapp.adapter.HttpHelper;
import com.renvevex.ssamplusapp.adapter.LectureAdapter;
import com.renvevex.ssamplusapp.adapter.ResultCallback;
import com.renvevex.ssamplusapp.common.AppConfig;
import com.renvevex.ssamplusapp.common.AppUtils;
import com.renvevex.ssamplusapp.common.BaseFragment;
import com.renvevex.ssamplusapp.common.DataLists;
import com.renvevex.ssamplusapp.common.WebViewActivity;
import com.renvevex.ssamplusapp.zoonplayer.HomeRequestListener;

import app.model.BasketItem;
import app.model.LectureDetail;

import kr.ixtevio.lib.zoneplayer.data.PlayerMessageKeys;

import java.util.ArrayList;
import java.util.List;

public class LectureListFragment extends BaseFragment implements ResultCallback, PlayerMessageKeys, View.OnClickListener, HomeRequestListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1Value;
    private String param2Value;

    /**
     * Shared instance handed out by getInstance. It is created on the first call and has no
     * arguments bundle, unlike the fragments that newInstance builds.
     */
    private static LectureListFragment instance;

    public static LectureListFragment getInstance() {
        if (instance == null) {
            instance = new LectureListFragment();
        }
        return instance;
    }

    /**
     * Packs the two strings into the arguments bundle, which the framework keeps when it recreates
     * the fragment; onCreate reads them back under the same keys.
     */
    public static LectureListFragment newInstance(String param1, String param2) {
        LectureListFragment fragment = new LectureListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so setup values
     * travel in the arguments instead.
     */
    public LectureListFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment came from getInstance or the bare constructor, so
        // both params then stay null.
        if (getArguments() != null) {
            param1Value = getArguments().getString(ARG_PARAM1);
            param2Value = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Set to the host activity in onCreateView. reportCrashKeys and the database writes in
     * onResult both use it, so both depend on onCreateView having run.
     */
    Context context2;
    ApiService lectureAdapter;
    private Intent intent;
    HttpHelper manager = HttpHelper.getInstance();
    LectureAdapter lectureListAdapter;
    ArrayList<BasketItem> lectures;
    private String pendingValue;
    ResultCallback callback;
    ListView listView;
    DatabaseHelper dbHelper8;
    SQLiteDatabase database7;
    String cookie = "";

    /**
     * Tags Crashlytics reports with the member id, Wi-Fi state, the cookie field, mno, device
     * brand and model, and this class's simple name. Crashes that happen after this screen opens
     * can then be traced to a user and a device. It reads context2, so it is called at the end of
     * onCreateView.
     */
    public void reportCrashKeys() {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        crashlytics.setUserId(AppConfig.userId);
        crashlytics.setCustomKey("userid", AppConfig.userId);
        crashlytics.setCustomKey("WIFI_check", AppUtils.isWifiConnected(context2));
        crashlytics.setCustomKey("Cookie", cookie);
        crashlytics.setCustomKey("MNO", AppConfig.mno);
        // A fixed version number and mode label are recorded with each report.
        crashlytics.setCustomKey("Version", 244);
        crashlytics.setCustomKey("Mode", "release");
        crashlytics.setCustomKey("Build", android.os.Build.BRAND);
        crashlytics.setCustomKey("Model", android.os.Build.MODEL);
        crashlytics.setCustomKey("now_class", this.getClass().getSimpleName().trim());
    }

    /**
     * Opens the web view screen and finishes the host activity, so pressing back does not return
     * to this list.
     */
    public void openWebView() {
        cookieManager = CookieManager.getInstance();
        manager.getCookies();
        AppUtils.log("uid=" + AppConfig.mno);
        startActivity(new Intent(getActivity(), WebViewActivity.class));
        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lecture_list, container, false);

        // A new ApiService is made on each view creation, and callback is this fragment, so
        // replies land in onResult.
        lectureAdapter = new ApiService();
        context2 = getActivity();
        callback = this;

        loadUserData();
        // The adapter wraps the shared DataLists.listOne, but it is only attached to listView once
        // onResult has data.
        lectureListAdapter = new LectureAdapter(context2, DataLists.listOne);

        listView = (ListView) view.findViewById(R.id.listView);

        // The reply is handled in onResult under request code 2.
        lectureAdapter.requestMemberInfo(AppConfig.mno,context2, callback);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes DataLists.listOne directly, which is the same list the
                // adapter shows.
                LectureDetail lectureDetail = DataLists.listOne.get(position);

                    new StringBuilder().append("lec_seq=").append(lectureDetail.getLectureSeq()).append("&lec_basket_seq=").append(lectureDetail.getLecBasketSeq());
                    // Any failure while starting LectureActivity, such as a null getActivity()
                    // after the fragment is detached, is printed instead of thrown.
                    try {
                        getActivity().startActivity(new Intent(getActivity(), LectureActivity.class).putExtra("lec_seq", lectureDetail.getLectureSeq()).putExtra("lec_basket_seq", lectureDetail.getLecBasketSeq()));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

            }
        });

        reportCrashKeys();
        return view;
    }

    @Override
    public void onHomeRequested() {
        openWebView();
    }

    @Override
    public void onResult(int requestCode, Object resultData) {
        AppUtils.log("Login result    :   " + resultData);

        switch (requestCode) {
            case 2:
                    if (resultData != null) {
                        // The reply is cast to a BasketItem list and cached. The lines after this
                        // read DataLists.listOne as the lecture list, not resultData.
                        CacheFiller.cacheContentList((List<BasketItem>) resultData);

                        lectureListAdapter.setItems(DataLists.listOne);

                        // The adapter is set here rather than in onCreateView, so the list stays
                        // empty until data arrives.
                        listView.setAdapter(lectureListAdapter);
                        if (DataLists.listOne.size() > 0) {
                            // A single ContentValues is reused for every row, so it is cleared at
                            // the top of each pass.
                            ContentValues cv = new ContentValues();
                            // UserInfo.db is opened for writing only when there is at least one
                            // lecture to store, and it is closed after the loop.
                            dbHelper8 = new DatabaseHelper(context2, "UserInfo.db");
                            database7 = dbHelper8.getWritableDatabase();

                            for (LectureDetail items : DataLists.listOne) {
                                cv.clear();

                                cv.put("orderno",items.getOrderNo());
                                cv.put("lec_basket_seq",items.getLecBasketSeq());
                                cv.put("lecture_seq",items.getLectureSeq());
                                cv.put("lec_package_seq",items.getLecPackageSeq());
                                cv.put("div_cd",items.getDivCd());
                                cv.put("div_name",items.getDivName());
                                cv.put("prof_seq",items.getProfSeq());
                                cv.put("prof_name",items.getSubTitle());
                                cv.put("lecture_name",items.getLectureName());
                                cv.put("lecture_per",items.getLecturePer());
                                cv.put("left_day",items.getLeftDay());
                                cv.put("lecture_sdate",items.getLectureSdate());
                                cv.put("lecture_sdate",items.getLectureSdate());
                                cv.put("lecture_edate",items.getLectureEdate());
                                cv.put("content_make_yn",items.getContentMakeYn());
                                cv.put("open_date",items.getOpenDate());
                                cv.put("photo_mobile",items.getPhotoMobile());
                                cv.put("vod_widType",items.getVodWidType());
                                cv.put("mno", AppConfig.mno);

                                // Upsert keyed by basket seq, lecture seq and mno. The update
                                // returns the number of matched rows, and the row is inserted only
                                // when that count is 0. For example, the first sync of basket 5
                                // and lecture 12 matches nothing and inserts; the next sync
                                // updates that row with count 1.
                                int count = database7.update("lecture", cv, "lec_basket_seq=? and lecture_seq=? and mno=?", new String[]{String.valueOf(items.getLecBasketSeq()), String.valueOf(items.getLectureSeq()), String.valueOf(AppConfig.mno)});
                                AppUtils.log("update:" + count);

                                if(count==0) {
                                    database7.insert("lecture", "", cv);
                                }
                            }
                            database7.close();
                            } else {
                                // An empty list is shown along with a message, while the screen is still shown.
                                if (isAdded()) AppUtils.showMessage(getActivity(), "수강중인 강의가 없습니다.");
                            }
                    } else {
                        // A null reply shows the API-unavailable error. isAdded guards getActivity
                        // and getResources, which need an attached fragment.
                        if (isAdded()) AppUtils.showError(getActivity(), getResources().getString(R.string.API_Not_Available));
                    }
                break;

        }
    }
}
