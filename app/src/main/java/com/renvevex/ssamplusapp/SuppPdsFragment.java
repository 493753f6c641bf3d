/*
 * A list of downloadable files for one supplementary lecture, shown as soon as the view is
 * created. onCreate reads the lecture number and request date from the fragment arguments;
 * onCreateView uses them to request the file list, with this fragment as the callback. onResult
 * fills pdsItems and either shows the list through EscapedTextAdapter or shows an empty-state
 * view. Tapping a row opens the file detail screen with that file's fields plus the lecture number
 * and request date.
 */
package com.renvevex.ssamplusapp;

import app.model.PdsFile;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renvevex.ssamplusapp.adapter.ApiService;
import com.renvevex.ssamplusapp.adapter.DatabaseHelper;
import com.renvevex.ssamplusapp.adapter.EscapedTextAdapter;
import com.renvevex.ssamplusapp.adapter.ResultCallback;
import com.renvevex.ssamplusapp.common.AppConfig;
import com.renvevex.ssamplusapp.common.AppUtils;
import com.renvevex.ssamplusapp.common.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class SuppPdsFragment extends BaseFragment implements ResultCallback {


    private static final String PARAM1_KEY = "param1";
    private static final String PARAM2_KEY = "param2";


    private String param1Value;
    private String param2Value;
    /**
     * Read from the "lecture_seq" argument; getInt gives 0 if the key is missing.
     */
    int lectureSeq;

    /**
     * Read from the "req_date" argument; null if the key is missing.
     */
    String reqDate;


    ApiService loader;
    /**
     * Null until the first reply with code 17 arrives; no adapter is attached before then, so no
     * click can reach it early.
     */
    ArrayList<PdsFile> pdsItems;
    Context context;
    SQLiteDatabase database;
    DatabaseHelper dbHelper;
    ListView listView;
    ResultCallback listener;
    EscapedTextAdapter adapter;
    /**
     * Shown instead of the list when the server returns no files.
     */
    LinearLayout emptyView;

    public SuppPdsFragment() {
        // Required empty public constructor
    }


    public static SuppPdsFragment newInstance(String param1, String param2) {
        SuppPdsFragment fragment = new SuppPdsFragment();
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
            // These two keys are not written by newInstance, so the caller has to put them into
            // the argument bundle itself.
            lectureSeq = getArguments().getInt("lecture_seq");
            reqDate = getArguments().getString("req_date");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_supp_down, container, false);
        loader = new ApiService();
        context = getActivity();

        listener = this;
        loadUserData();

        emptyView = (LinearLayout)view.findViewById(R.id.pds_empty);

        listView = view.findViewById(R.id.list2);

        // The request is made once per view creation, not on every resume, so returning to this
        // screen does not reload the files.
        loader.requestScheduledRequest(AppConfig.mno, String.valueOf(lectureSeq), reqDate, context, listener);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions index pdsItems, the same list given to the adapter in onResult.
                PdsFile item = pdsItems.get(position);

                try {
                    // 로그용 문자열만 만들고 출력하지 않음
                    new StringBuilder().append("filePath=").append(item.filePath);
                    // The lecture number and request date go along with the file fields so the
                    // detail screen can work on the same lecture.
                    getActivity().startActivity(new Intent(getActivity(), SuppPdsDetailActivity.class)
                            .putExtra("pds_seq", item.pdsSeq)
                            .putExtra("subject", item.subject)
                            .putExtra("filepath", item.filePath)
                            .putExtra("filename", item.fileName)
                            .putExtra("down_cnt", item.downCount)
                            .putExtra("lec_seq", lectureSeq)
                            .putExtra("req_date", reqDate)
                            .putExtra("webyn", item.docuDrmUseYn)
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;



    }






    @Override
    public void onResult(int requestCode, Object result) {

        AppUtils.log("Login result    :   " + result);


        // Code 17 is the reply to requestScheduledRequest; other codes are ignored.
        if (requestCode == 17) {


            //결과가 있는 경우
            if (result != null) {
                // A fresh list is built from each reply, so an earlier reply's items never mix
                // with the new ones.
                pdsItems = new ArrayList<>();
                pdsItems.addAll((List<PdsFile>) result);


                if (pdsItems.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);

                    adapter = new EscapedTextAdapter(context, pdsItems);
                    listView.setAdapter(adapter);

                } else {
                    // An empty reply hides the list and shows the empty view; a null reply changes
                    // nothing on screen.
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }


            }

        }

    }



}
