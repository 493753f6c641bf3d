/*
 * Shows the pds entries of one lecture, chosen by the "lecture_seq" integer argument. onCreateView
 * requests the list for CUser.mno and that lecture through Adapter, with the fragment as callback.
 * onResponseReceived handles API code 4 by copying the result into pdsList and switching between
 * the list and a no-data layout. Tapping a row opens PdsDetailActivity with the lecture number and
 * the row's sequence and subject.
 */
package com.renvevex.ssamplusapp;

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

import com.renvevex.ssamplusapp.adapter.Adapter;
import com.renvevex.ssamplusapp.adapter.DBmanager;
import com.renvevex.ssamplusapp.adapter.MyPdsAdapter;
import com.renvevex.ssamplusapp.adapter.OnResponseListener;
import com.renvevex.ssamplusapp.common.CUser;
import com.renvevex.ssamplusapp.common.IntentModelFragment;
import com.renvevex.ssamplusapp.common.Util;
import com.renvevex.ssamplusapp.container.MyPdsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * create an instance of this fragment.
 */
public class LecturePdsFragment extends IntentModelFragment implements OnResponseListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    Adapter _api;
    Context context;
    OnResponseListener callback;

    MyPdsAdapter pdsAdapter;
    ArrayList<MyPdsInfo> pdsList;

    /**
     * Stays 0 when there are no arguments or no "lecture_seq" key. newInstance alone does not set
     * this key.
     */
    int lecture_seq;

    DBmanager db_manager;
    SQLiteDatabase db;

    LinearLayout layout_no_data;
    ListView listView;

    public LecturePdsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LecturePdsFragment.
     */
    public static LecturePdsFragment newInstance(String param1, String param2) {
        LecturePdsFragment fragment = new LecturePdsFragment();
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
            // getInt returns 0 when the key is absent, so the request would then ask for lecture
            // 0.
            lecture_seq = getArguments().getInt("lecture_seq");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_lecture, container, false);
        _api = new Adapter();
        context = getActivity();
        callback = this;

        loadUserInfo();

        layout_no_data = (LinearLayout) view.findViewById(R.id.ly_no_data);
        listView = (ListView) view.findViewById(R.id.listView);

        // The lecture number is sent as text; for example, 37 becomes "37". The reply arrives in
        // onResponseReceived with apiCode 4.
        _api.MyPdsList(CUser.mno, String.valueOf(lecture_seq), context, callback);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

                // pdsList is null until a code-4 reply arrives. Rows exist only after the adapter
                // is set, and that happens after pdsList is filled, so a clicked position always
                // has an entry.
                MyPdsInfo pdsInfo = pdsList.get(position);

                getActivity().startActivity(new Intent(getActivity(), com.renvevex.ssamplusapp.PdsDetailActivity.class).putExtra("lec_seq", lecture_seq).putExtra("ch_lecpds_seq", pdsInfo.ch_lecPds_seq).putExtra("subject", pdsInfo.subject));

            }
        });

        return view;
    }


    @Override
    public void onResponseReceived(int apiCode, Object result) {
        Util.debug("Login result    :   " + result);

        // 4: lecture pds list response
        if (apiCode != 4) return;
        // Unlike the lecture list, a null result here is ignored without a message, and the views
        // keep their current state.
        if (result == null) return;

        // Each reply builds a fresh list, which replaces the earlier list and its adapter.
        pdsList = new ArrayList<>();
        pdsList.addAll((List) result);


        // An empty reply hides the list and shows ly_no_data; a non-empty one does the reverse.
        if (pdsList.size()>0) {
            listView.setVisibility(View.VISIBLE);
            layout_no_data.setVisibility(View.GONE);

            pdsAdapter = new MyPdsAdapter(context, pdsList);
            listView.setAdapter(pdsAdapter);

        } else{

            listView.setVisibility(View.GONE);
            layout_no_data.setVisibility(View.VISIBLE);
        }

    }
}
