/*
 * A list of the member's supplementary courses, narrowed to those that have a downloaded entry in
 * the local database; tapping a row opens the download detail screen. onResume asks ApiService for
 * the member's courses with this fragment as the callback. onResult stores the full reply in the
 * shared DataLists.listThree, keeps only items with a matching downloaded row, and hands that
 * subset to the adapter. The click handler reads the same filtered list, so list positions and
 * data stay aligned.
 */
package com.renvevex.ssamplusapp;

import app.model.LectureItem2;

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

import com.renvevex.ssamplusapp.adapter.ApiService;
import com.renvevex.ssamplusapp.adapter.CourseListAdapter;
import com.renvevex.ssamplusapp.adapter.DatabaseHelper;
import com.renvevex.ssamplusapp.adapter.ResultCallback;
import com.renvevex.ssamplusapp.common.AppConfig;
import com.renvevex.ssamplusapp.common.AppUtils;
import com.renvevex.ssamplusapp.common.BaseFragment;
import com.renvevex.ssamplusapp.common.DataLists;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SuppDownloadFragment extends BaseFragment {

    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String PARAM1_KEY = "param1";
    private static final String PARAM2_KEY = "param2";

    // TODO: Rename and change types of parameters
    private String param1Value;
    private String param2Value;


    ApiService loader;
    /**
     * Only the courses that passed the downloaded-row check in onResult; the adapter shows this
     * list, so a clicked position indexes into it directly.
     */
    ArrayList<LectureItem2> lectures;
    Context context;
    SQLiteDatabase database;
    DatabaseHelper dbHelper;
    ListView listView;
    /**
     * Set to the fragment itself in onCreateView, so ApiService replies come back through this
     * class's onResult.
     */
    ResultCallback listener;
    CourseListAdapter adapter;

    public SuppDownloadFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SuppDownloadFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static SuppDownloadFragment newInstance(String param1, String param2) {
        SuppDownloadFragment fragment = new SuppDownloadFragment();
        // The two strings travel in the argument bundle so they survive re-creation of the
        // fragment; onCreate reads them back under the same keys.
        Bundle args = new Bundle();
        args.putString(PARAM1_KEY, param1);
        args.putString(PARAM2_KEY, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the plain constructor instead of
        // newInstance, so both fields then stay null.
        if (getArguments() != null) {
            param1Value = getArguments().getString(PARAM1_KEY);
            param2Value = getArguments().getString(PARAM2_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        loadUserData();

        View view = inflater.inflate(R.layout.fragment_supp_down, container, false);
        // loader and context are set here, before onResume uses them, because onCreateView runs
        // before onResume in the fragment lifecycle.
        loader = new ApiService();
        context = getActivity();

        listener = this;
        loadUserData();

        // Starts empty; it stays empty until the first onResult with a non-empty reply, so there
        // is nothing to click before then.
        lectures = new ArrayList<>();
        adapter = new CourseListAdapter(context);

        listView = view.findViewById(R.id.list2);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                LectureItem2 item = lectures.get(position);
                // A negative day count means the course has expired and only a toast is shown;
                // zero or more opens the detail screen.
                if (item.leftDay < 0) {
                     AppUtils.showToast(context, getString(R.string.suppcourse_expired));
                } else {

                    String bosedate = null;

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


                    try {
                        // The end date is today plus leftDay calendar days, rolling over
                        // month ends; a leftDay of 10 gives the day ten days after today.
                        // If parsing fails, bosedate stays null and lecture_edate is sent as null.
                        Date date = dateFormat.parse(item.lectureSdate);

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new Date());
                        calendar.add(Calendar.DATE, item.leftDay);

                        bosedate = dateFormat.format(calendar.getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    try {

                        // The replace turns escaped slashes from the server into plain ones, e.g.
                        // "img\/a.jpg" becomes "img/a.jpg"; a null photoMobile throws there and is
                        // caught below, so no screen opens.
                        getActivity().startActivity(new Intent(getActivity(), SuppDownloadDetailActivity.class)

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
                    } catch (Exception e) { e.printStackTrace();
                    }
                }

            }
        });

        return view;

    }


    @Override
    public void onResult(int requestCode, Object result) {

        AppUtils.log("Login result    :   " + result);

        // Code 12 is the reply to requestMemberCourses; other request codes are ignored here.
        if (requestCode == 12) {

            if (result != null) {

                // The unfiltered reply goes into the shared static list, which SuppLectureFragment
                // also reads and replaces.
                DataLists.listThree = (ArrayList<LectureItem2>) result;

                // If the reply is empty, the block is skipped and the list on screen keeps
                // whatever it showed before.
                if (DataLists.listThree.size() > 0) {   // 여기에 DB에서 읽어와서 있는 것으로...

                    lectures.clear();
                    dbHelper = new DatabaseHelper(context, "UserInfo.db");
                    database = dbHelper.getWritableDatabase();
                    for (LectureItem2 item : DataLists.listThree) {
                        // One query per course checks for a row with the current member, this
                        // lecture and request date, and an isdown value above zero.
                        Cursor downcursor = database.query("supplecture_detail", new String[]{"isdown"},
                                "mem_seq=? and lecture_seq=? and isdown>0 and req_date=?",
                                new String[]{AppConfig.mno, String.valueOf(item.lectureSeq), item.reqDate}, null, null, null);

                        // Any matching row is enough; e.g. of five courses with rows for two of
                        // them, only those two are shown.
                        if (downcursor.getCount() > 0) {
                            lectures.add(item);
                        }

                        // Each cursor is closed inside the loop so cursors do not pile up across
                        // many courses.
                        downcursor.close();

                    }

                    if (database.isOpen()) {
                        database.close();
                    }


                    // The adapter is attached again after each refresh so the list redraws with
                    // the new filtered items.
                    adapter.setItems(lectures);
                    listView.setAdapter(adapter);
                }

            }

        }

    }

    @Override
    public void onResume() {
        // The course list is requested each time the fragment shows; the reply comes back through
        // onResult on this fragment.
        loader.requestMemberCourses(AppConfig.mno, context, listener);

        super.onResume();
    }

}
