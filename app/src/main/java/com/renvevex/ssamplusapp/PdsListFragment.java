/*
 * Lists the ChapterPds items of one lecture and opens a detail screen for the tapped item.
 * onCreate reads the lecture number from the arguments. onCreateView sends a list request for that
 * lecture with itself as callback. onResult, under request code 4, copies the reply into pdsItems
 * and then either binds it or shows the empty layout. The click listener reads pdsItems, which
 * exists only after a reply, and rows can only be tapped once the adapter is set.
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

import com.renvevex.ssamplusapp.adapter.ApiService;
import com.renvevex.ssamplusapp.adapter.DatabaseHelper;
import com.renvevex.ssamplusapp.adapter.ResultCallback;
import com.renvevex.ssamplusapp.adapter.StringAdapter;
import com.renvevex.ssamplusapp.common.AppConfig;
import com.renvevex.ssamplusapp.common.AppUtils;
import com.renvevex.ssamplusapp.common.BaseFragment;

import app.model.ChapterPds;

import java.util.ArrayList;
import java.util.List;

public class PdsListFragment extends BaseFragment implements ResultCallback {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1Value;
    private String param2Value;
    /**
     * Holds the lecture number from the lecture_seq argument; Bundle.getInt gives 0 when the key
     * is missing.
     */
    int lectureSeq;

    /**
     * Stores only the two strings. For lectureSeq to be set, the caller must add lecture_seq to
     * the same bundle.
     */
    public static PdsListFragment newInstance(String param1, String param2) {
        PdsListFragment fragment = new PdsListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public PdsListFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1Value = getArguments().getString(ARG_PARAM1);
            param2Value = getArguments().getString(ARG_PARAM2);
            lectureSeq = getArguments().getInt("lecture_seq");
        }
    }

    Context context3;
    ApiService pdsAdapter;
    StringAdapter pdsListAdapter;
    LinearLayout emptyLayout;
    ArrayList<ChapterPds> pdsItems;
    ResultCallback callback;
    ListView listView;
    DatabaseHelper dbHelper9;
    SQLiteDatabase database8;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pds_list, container, false);

        pdsAdapter = new ApiService();
        context3 = getActivity();
        callback = this;

        loadUserData();
        emptyLayout = (LinearLayout) view.findViewById(R.id.lnEmptyLayout);
        listView = (ListView) view.findViewById(R.id.listView);

        // The lecture number is sent as a string, and the reply comes back through onResult as
        // request code 4.
        pdsAdapter.requestLectureList(AppConfig.mno,String.valueOf(lectureSeq),context3, callback);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes pdsItems, the same list the adapter was built from.
                ChapterPds pdsItem = pdsItems.get(position);

                // Passes the lecture number, the item's chLecPdsSeq and its subject to
                // PdsDetailActivity.
                getActivity().startActivity(new Intent(getActivity(), PdsDetailActivity.class).putExtra("lec_seq", lectureSeq).putExtra("ch_lecpds_seq", pdsItem.chLecPdsSeq).putExtra("subject", pdsItem.subject));
            }
        });

        return view;
    }

    @Override
    public void onResult(int requestCode, Object resultData) {
        AppUtils.log("Login result    :   " + resultData);

        switch (requestCode) {
            case 4:
                if (resultData != null) {
                    // A fresh list is built on each reply, so a repeated reply replaces the items
                    // rather than adding to them.
                    pdsItems = new ArrayList<>();
                    pdsItems.addAll((List<ChapterPds>) resultData);

                    // A non-empty list shows the list view and hides the empty layout; an empty
                    // list does the reverse.
                    if (pdsItems.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);

                        pdsListAdapter = new StringAdapter(context3, pdsItems);
                        listView.setAdapter(pdsListAdapter);
                    }
                    else {
                        listView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;

        }
    }
}
