/*
 * Lists the files attached to one supplementary lecture and opens a detail screen for the chosen
 * file. onCreate reads lecture_seq and req_date from the arguments, and onCreateView requests the
 * file list through Adapter.SuppPdsList with this fragment as listener. onResponseReceived with
 * code 17 fills pdsList and shows either the list or the no-data layout. A tap passes the file's
 * fields, plus lecture_seq and req_date, to SuppPdsDetailActivity.
 */
package com.renvevex.ssamplusapp;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renvevex.ssamplusapp.adapter.Adapter;
import com.renvevex.ssamplusapp.adapter.DBmanager;
import com.renvevex.ssamplusapp.adapter.OnResponseListener;
import com.renvevex.ssamplusapp.adapter.SuppPdsAdapter;
import com.renvevex.ssamplusapp.common.CUser;
import com.renvevex.ssamplusapp.common.IntentModelFragment;
import com.renvevex.ssamplusapp.common.Util;
import com.renvevex.ssamplusapp.container.SuppPdsInfo;

import java.util.ArrayList;
import java.util.List;

public class SuppLecturePdsFragment extends IntentModelFragment implements OnResponseListener {
    Context context;
    ListView listView;
    SuppPdsAdapter pdsAdapter;
    LinearLayout layout_no_data;
    Adapter _api;
    OnResponseListener callback;
    /**
     * Stays null until the first code-17 response; tap positions index into it.
     */
    ArrayList<SuppPdsInfo> pdsList;
    int lecture_seq;
    String req_date;
    DBmanager db_manager;
    SQLiteDatabase db;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public SuppLecturePdsFragment() {
        // Required empty public constructor
    }
    /**
     * Sets only the two param strings; the "lecture_seq" and "req_date" keys read in onCreate must
     * be put into the arguments by the caller.
     */
    public static SuppLecturePdsFragment newInstance(String param1, String param2) {
        SuppLecturePdsFragment fragment = new SuppLecturePdsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

            // getInt yields 0 and getString yields null when the key is absent, and those values
            // then go into the request and the detail intent.
            lecture_seq = getArguments().getInt("lecture_seq");
            req_date = getArguments().getString("req_date");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lecture, container, false);
        _api = new Adapter();
        context = getActivity();
        callback = this;
        loadUserInfo();

        layout_no_data = (LinearLayout)view.findViewById(R.id.ly_no_data);
        listView = (ListView)view.findViewById(R.id.listView);
        // The request is sent after both views are looked up, so onResponseReceived can toggle
        // listView and layout_no_data.
        _api.SuppPdsList(CUser.mno, String.valueOf(lecture_seq), req_date, context, callback);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // pdsList is the same list given to pdsAdapter, so the tapped position selects the
                // matching file.
                final SuppPdsInfo item = pdsList.get(position);

                try {
                    Log.d("passone", "filePath="+ item.filepath);

                    // The file's own fields travel with this fragment's lecture_seq and req_date,
                    // so the detail screen receives both the file and its lecture; web_yn is sent
                    // under the key "webyn".
                    getActivity().startActivity(new Intent(getActivity(), SuppPdsDetailActivity.class)
                            .putExtra("pds_seq", item.pds_seq)
                            .putExtra("subject", item.subject)
                            .putExtra("filepath", item.filepath)
                            .putExtra("filename", item.filename)
                            .putExtra("down_cnt", item.down_cnt)
                            .putExtra("lec_seq", lecture_seq)
                            .putExtra("req_date", req_date)
                            .putExtra("webyn", item.web_yn)
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    @Override
    public void onResponseReceived(int requestCode, Object result) {
        Util.debug("Login result    :   " + result);
        switch (requestCode){
            // Code 17 answers the SuppPdsList request made in onCreateView.
            case 17 : {
                if (result != null) {
                    // A fresh list is built on each response, and a new SuppPdsAdapter is made for
                    // it rather than updating the old one.
                    pdsList = new ArrayList<>();
                    pdsList.addAll((List<SuppPdsInfo>) result);

                    // For example, three files show the list and hide ly_no_data, and zero files
                    // do the reverse; a null result changes neither view.
                    if (pdsList.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        layout_no_data.setVisibility(View.GONE);

                        pdsAdapter = new SuppPdsAdapter(context, pdsList);
                        listView.setAdapter(pdsAdapter);
                    }else{
                        listView.setVisibility(View.GONE);
                        layout_no_data.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
        }
    }
}
