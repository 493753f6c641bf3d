/*
 * Shows the signed-in user's lecture list and mirrors it into a local SQLite "lecture" table.
 * onCreateView loads user info, requests the list for CUser.mno through Adapter with the fragment
 * itself as callback, and wires row clicks to LectureActivity. onResponseReceived handles API code
 * 2: it passes the result to AdapterItemManager.AddLecList, then renders and stores the shared
 * StaticVars.myLectureItems list. The adapter and the click handler both read that list. A back
 * press leaves for WebViewActivity and finishes the host activity.
 */
package com.renvevex.ssamplusapp;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.renvevex.ssamplusapp.adapter.Adapter;
import com.renvevex.ssamplusapp.adapter.AdapterItemManager;
import com.renvevex.ssamplusapp.adapter.DBmanager;
import com.renvevex.ssamplusapp.adapter.HttpHelper;
import com.renvevex.ssamplusapp.adapter.MyLectureAdapter;
import com.renvevex.ssamplusapp.adapter.OnResponseListener;
import com.renvevex.ssamplusapp.common.CUser;
import com.renvevex.ssamplusapp.common.IntentModelFragment;
import com.renvevex.ssamplusapp.common.StaticVars;
import com.renvevex.ssamplusapp.common.Util;
import com.renvevex.ssamplusapp.common.WebViewActivity;
import com.renvevex.ssamplusapp.container.MyLectureInfo;
import com.renvevex.ssamplusapp.container.MyLectureItem;
import com.renvevex.ssamplusapp.zoonplayer.IBackPressedListener;

import java.util.ArrayList;
import java.util.List;

import kr.ixtevio.lib.zoneplayer.data.IntentDataDefine;

/**
 * A simple {@link Fragment} subclass.
 * create an instance of this fragment.
 */
public class LectureFragment extends IntentModelFragment implements OnResponseListener, IntentDataDefine, View.OnClickListener, IBackPressedListener {

    /**
     * Backing field for getInstance. It is separate from fragments made by newInstance or
     * recreated by the framework.
     */
    private static LectureFragment instance;

    /**
     * Argument keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onCreateView. Because callback is this fragment, API replies arrive in
     * onResponseReceived.
     */
    Adapter _api;
    Context context;
    OnResponseListener callback;

    /**
     * Built over the shared list before the request. It is attached to listView only after a
     * non-empty reply.
     */
    MyLectureAdapter lectureAdapter;
    ArrayList<MyLectureInfo> lecList;

    /**
     * Reopened on every lecture-list reply and closed after the rows are written.
     */
    DBmanager db_manager;
    SQLiteDatabase db;

    ListView listView;

    private Intent mIntent;


    HttpHelper hh = new HttpHelper();
    String get_cookie_string="";


    private String mFlag;

    public LectureFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment LectureFragment.
     */
    public static LectureFragment newInstance(String param1, String param2) {
        // Storing the values in the arguments Bundle lets them survive fragment recreation, and
        // onCreate restores them.
        LectureFragment fragment = new LectureFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the shared instance of this fragment, creating it on first use.
     *
     * @return The shared instance of fragment LectureFragment.
     */
    public static LectureFragment getInstance() {
        // Lazily creates one shared fragment. Later calls return that same object. It carries no
        // arguments, so onCreate leaves mParam1 and mParam2 null for it.
        if(instance == null){
            instance = new LectureFragment();
        }
        return instance;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are null when the fragment was made by the constructor or getInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.zoon_fragment_lecture, container, false);
        _api = new Adapter();
        context = getActivity();
        callback = this;

        // Runs before the list request below, which sends CUser.mno.
        loadUserInfo();

        // The list stays without an adapter until onResponseReceived confirms that there are
        // items.
        lectureAdapter = new MyLectureAdapter(context, StaticVars.myLectureItems);

        listView = (ListView) view.findViewById(R.id.listView);

        // The reply comes back through callback to onResponseReceived, tagged with apiCode 2.
        _api.MyLectureList(CUser.mno, context, callback);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

                // The position indexes StaticVars.myLectureItems, the same list the adapter shows,
                // so each row maps to its entry.
                MyLectureItem lectureItem = StaticVars.myLectureItems.get(position);
                Log.d("passone","lec_seq="+lectureItem.getLectureSeq()+"&lec_basket_seq="+lectureItem.getLecBasketSeq());

                try
                {
                    // Passes both sequence values that LectureActivity reads. A failed launch is
                    // only printed, and the user stays on the list.
                    getActivity().startActivity(new Intent(getActivity(), LectureActivity.class).putExtra("lec_seq", lectureItem.getLectureSeq()).putExtra("lec_basket_seq", lectureItem.getLecBasketSeq()));

                }catch(Exception e)
                {e.printStackTrace();}

            }
        });

        //@@@@@@@@@@@@@@@@@@@@ Crashlytics setting @@@@@@@@@@@@@@@@@@@@@@@@@@
        firebase_crashlytics();
        //@@@@@@@@@@@@@@@@@@@@ Crashlytics END @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@

        return view;
    }

    @Override
    public void onResponseReceived(int apiCode, Object result) {
        // Logs every reply, whatever its apiCode.
        Util.debug("Login result    :   " + result);

        // 2: my lecture list response
        if (apiCode == 2) {

            // A null result means the request failed, and the popup at the else branch reports it.
            if (result != null) {
                AdapterItemManager.AddLecList((List) result);

                // When the list is empty, only a toast is shown and the database is left
                // untouched.
                if (StaticVars.myLectureItems.size()>0) {

                    lectureAdapter.setList(StaticVars.myLectureItems);
                    listView.setAdapter(lectureAdapter);

                    // '''''''''''''''''''' DB part ''''''''''''''''''''''''''''

                    ContentValues contentValues = new ContentValues();

                    db_manager = new DBmanager(context, "UserInfo.db");


                    // Opened on each reply and closed at the end of the block, so no handle is
                    // held between replies.
                    db = db_manager.getWritableDatabase();

                    // One ContentValues is reused, and clear() drops the previous item's values
                    // before each fill.
                    for(MyLectureItem data : StaticVars.myLectureItems){

                        contentValues.clear();
                        contentValues.put("orderno", data.getOrderno());
                        contentValues.put("lec_basket_seq", data.getLecBasketSeq());
                        contentValues.put("lecture_seq", data.getLectureSeq());
                        contentValues.put("lec_package_seq", data.getLecPackSeq());
                        contentValues.put("div_cd", data.getDivCd());
                        contentValues.put("div_name", data.getDivName());
                        contentValues.put("prof_seq", data.getProfSeq());
                        contentValues.put("prof_name", data.getProfName());
                        contentValues.put("lecture_name", data.getLectureName());
                        contentValues.put("lecture_per", data.getLecturePer());
                        contentValues.put("left_day", data.getLeftDay());
                        contentValues.put("lecture_sdate", data.getLecSdate());
                        contentValues.put("lecture_sdate", data.getLecSdate());
                        contentValues.put("lecture_edate", data.getLecEdate());
                        contentValues.put("content_make_yn", data.getContentMake());
                        contentValues.put("open_date", data.getOpenDate());
                        contentValues.put("photo_mobile", data.getPhotoMobile());
                        contentValues.put("vod_widType", data.getVodWidType());
                        // mno is stored so that rows are kept per user and match the where clause
                        // of the update.
                        contentValues.put("mno", CUser.mno);

                        // This is an upsert keyed on (lec_basket_seq, lecture_seq, mno), and
                        // update returns the number of rows changed. For example, on the first
                        // sync of basket 10, lecture 5, it returns 0 and the row is inserted; on
                        // the next sync it returns 1 and there is no insert.
                        int result1 =db.update("lecture",contentValues, "lec_basket_seq=? and lecture_seq=? and mno=?",new String[]{String.valueOf(data.getLecBasketSeq()), String.valueOf(data.getLectureSeq()), String.valueOf(CUser.mno)});

                        Util.debug("update:"+result1);
                        if(result1==0) { // 기존 데이터가 없다면
                            db.insert("lecture", "", contentValues);
                        }

                    } // end for

                    // Closed only after every item has been written.
                    db.close();

                    // ++++++++++++++++++++ DB Part end ++++++++++++++++++++++++++++

                } else{

                    Util.ToastMessage(getActivity(), "수강중인 강의가 없습니다.");
                }

            } else {
                // Reached when a code-2 reply has a null result.
                Util.PopupMessage(getActivity(), getResources().getString(R.string.api_http_alert));
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back does not pop to a previous screen; it always goes to the web view.
        goMain();
    }






    public void goMain() {
        cookieManager = CookieManager.getInstance();

        hh.getCookies();

        Util.debug("uid=" + CUser.mno);

        // Finishing the host activity after the start keeps Back in the web view from returning
        // here.
        startActivity(new Intent(getActivity(), WebViewActivity.class));
        getActivity().finish();
    }


    /**
     * Attaches user and device keys to crash reports. It is called at the end of onCreateView
     * because Util.isWifiConnected needs context, which is set earlier there.
     */
    public void firebase_crashlytics() {

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        crashlytics.setUserId(CUser.userid);

        crashlytics.setCustomKey("userid", CUser.userid);
        crashlytics.setCustomKey("WIFI_check", Util.isWifiConnected(context)); //network check
        crashlytics.setCustomKey("Cookie", get_cookie_string); //Cookie
        crashlytics.setCustomKey("MNO", CUser.mno);//mno
        crashlytics.setCustomKey("Version", 221);//version
        crashlytics.setCustomKey("Mode", "release");//mode
        crashlytics.setCustomKey("Build", Build.BRAND);//Build
        crashlytics.setCustomKey("Model", Build.MODEL);//Model
        // Records the concrete fragment class, so subclasses report their own name.
        crashlytics.setCustomKey("now_class", this.getClass().getSimpleName().trim());//now_class

    }



}
