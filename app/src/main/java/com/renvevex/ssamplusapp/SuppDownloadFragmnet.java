/*
 * Shows the member's supplementary lectures whose content has been downloaded on this device, and
 * opens a detail screen for one of them. Each onResume asks Adapter for the lecture list with this
 * fragment as listener. onResponseReceived with code 12 stores that list in StaticVars, keeps only
 * the items that have a matching downloaded row in the local UserInfo.db, and binds them to the
 * ListView. A tap either shows an expiry toast or starts SuppDownloadDetailActivity with the
 * item's fields.
 */
package com.renvevex.ssamplusapp;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvevex.ssamplusapp.adapter.Adapter;
import com.renvevex.ssamplusapp.adapter.DBmanager;
import com.renvevex.ssamplusapp.adapter.OnResponseListener;
import com.renvevex.ssamplusapp.adapter.SuppLectureAdapter;
import com.renvevex.ssamplusapp.common.CUser;
import com.renvevex.ssamplusapp.common.IntentModelFragment;
import com.renvevex.ssamplusapp.common.StaticVars;
import com.renvevex.ssamplusapp.common.Util;
import com.renvevex.ssamplusapp.container.SuppLecture;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SuppDownloadFragmnet extends IntentModelFragment {
    Context context;
    ListView listView;
    SuppLectureAdapter lectureAdapter;
    Adapter _api;
    OnResponseListener callback;
    /**
     * Holds the filtered items; tap positions index into it, so it must match the list handed to
     * lectureAdapter.
     */
    ArrayList<SuppLecture> lecList;
    DBmanager db_manager;
    SQLiteDatabase db;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    public SuppDownloadFragmnet() {

    }
    /**
     * Packs the two strings into the arguments Bundle under ARG_PARAM1 and ARG_PARAM2, where
     * onCreate reads them back, so they survive the system recreating the fragment.
     */
    public static SuppDownloadFragmnet newInstance(String param1, String param2) {
        SuppDownloadFragmnet fragment = new SuppDownloadFragmnet();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadUserInfo();
        View view = inflater.inflate(R.layout.fragment_lecture, container, false);
        _api = new Adapter();
        context = getActivity();
        // callback is this fragment, so the list request made in onResume reports back to
        // onResponseReceived below.
        callback = this;
        loadUserInfo();

        // The list starts empty and stays empty until a code-12 response arrives; the adapter is
        // not attached to the ListView here.
        lecList = new ArrayList<>();
        lectureAdapter = new SuppLectureAdapter(context);
        listView = (ListView)view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final SuppLecture item = lecList.get(position);
                // Only a negative left_day counts as expired: with left_day -1 a toast is shown,
                // while 0 still opens the detail screen with today as the end date.
                if(item.left_day < 0){
                    Util.ToastMessage(context, getString(R.string.expired_day));
                }else{
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String lec_enddate = null;

                    try{
                        // The end date is today plus left_day days. For example, left_day 5
                        // gives the date five days from today, in the same yyyy-MM-dd form.
                        Date d =  dateFormat.parse(item.bosdate);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date());
                        cal.add(Calendar.DATE, item.left_day);
                        lec_enddate = dateFormat.format(cal.getTime());
                    }catch (ParseException e){
                        e.printStackTrace();
                    }
                    try {
                        // Every "\/" in photo_mobile is turned into "/" before it is sent; any
                        // exception while building or starting the intent is printed and
                        // swallowed, so the tap then does nothing visible.
                        getActivity().startActivity(new Intent(getActivity(), SuppDownloadDetailActivity.class)
                                .putExtra("lec_seq", item.on_lecture_seq)
                                .putExtra("req_date", item.miss_class_date)
                                .putExtra("div_name", item.div_name)
                                .putExtra("prof_name", item.prof_name)
                                .putExtra("photo_mobile", item.photo_mobile.replace("\\/","/"))
                                .putExtra("lecture_name", item.lecture_name)
                                .putExtra("lecture_sdate", item.bosdate)
                                .putExtra("left_day", item.left_day)
                                .putExtra("lecture_edate", lec_enddate)
                                .putExtra("req_seq", item.boreq_seq)
                                .putExtra("content_make_yn", item.content_make_yn)
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }
        });

        return view;
    }

    @Override
    public void onResponseReceived(int requestCode, Object result) {
        Util.debug("Login result    :   " + result);
        switch (requestCode){
            // Code 12 answers the getSuppLectureList request made in onResume.
            case 12 : {
                if (result != null) {
                    StaticVars.mSuppLectureItems = (ArrayList<SuppLecture>) result;
                    // An empty list skips everything below, so lecList and the adapter keep
                    // whatever they showed before.
                    if (StaticVars.mSuppLectureItems.size() > 0) {
                        lecList.clear();

                        // keep only lectures that have downloaded content for this member
                        db_manager = new DBmanager(context, "UserInfo.db");
                        // The database is opened once per response, shared by every query in the
                        // loop, and closed afterwards.
                        db = db_manager.getWritableDatabase();
                        for(SuppLecture item : StaticVars.mSuppLectureItems){
                            // An item is kept only when some supplecture_detail row matches
                            // CUser.mno, the item's on_lecture_seq and its miss_class_date with
                            // isdown above zero; a lecture with no such row is left out.
                            Cursor cursor = db.query("supplecture_detail", new String[]{"isdown"}, "mem_seq=? and lecture_seq=? and isdown>0 and req_date=?", new String[]{CUser.mno, String.valueOf(item.on_lecture_seq), item.miss_class_date}, null, null, null);
                            if(cursor.getCount() > 0){
                                lecList.add(item);
                            }
                            cursor.close();
                        }
                        if(db.isOpen()){
                            db.close();
                        }

                        // The filtered list goes to the adapter, and the adapter is set on the
                        // ListView again so the new items are shown.
                        lectureAdapter.setList(lecList);
                        listView.setAdapter(lectureAdapter);
                    }

                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        // Requesting in onResume reloads the list each time the fragment becomes visible again,
        // such as after returning from the detail screen.
        _api.getSuppLectureList(CUser.mno, context, callback);

        super.onResume();
    }
}
