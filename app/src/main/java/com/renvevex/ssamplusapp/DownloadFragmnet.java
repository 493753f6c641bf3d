package com.renvevex.ssamplusapp;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renvevex.ssamplusapp.adapter.Adapter;
import com.renvevex.ssamplusapp.adapter.DBmanager;
import com.renvevex.ssamplusapp.adapter.MyLectureAdapter;
import com.renvevex.ssamplusapp.adapter.OnResponseListener;
import com.renvevex.ssamplusapp.common.IntentModelFragment;
import com.renvevex.ssamplusapp.common.Util;
import com.renvevex.ssamplusapp.container.MyLectureItem;
import com.renvevex.ssamplusapp.zoonplayer.IBackPressedListener;

import java.net.URISyntaxException;
import java.util.ArrayList;

import kr.ixtevio.lib.zoneplayer.data.IntentDataDefine;
import kr.ixtevio.lib.zoneplayer.util.Lib;

/**
 * Shows the download screen layout. Network replies are only logged.
 */
public class DownloadFragmnet  extends IntentModelFragment implements IntentDataDefine {


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    SQLiteDatabase db;
    DBmanager db_manager;

    OnResponseListener callback;
    Adapter _api;

    Context context;
    ListView listView;
    MyLectureAdapter lectureAdapter;
    ArrayList<MyLectureItem> lecList;


    private IBackPressedListener mBackPressedListener;

    private String mParam1;
    private String mParam2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional, and without them both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.zoonplayer_activity_download, container, false);
    }

    @Override
    public void onResponseReceived(int requestId, Object response) {
        Util.debug("Login result    :   "+response);
    }

    /**
     * Builds a URI with the app's own scheme, authority "course-list" and the query keys site-id,
     * user-id and flag, filled in argument order. It then turns the URI into an Intent and returns
     * null if the URI cannot be parsed.
     */
    private Intent makeCourseIntent(String channelId, String courseId, String entityId) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getString(R.string.scheme_kg)).authority("course-list")
                .appendQueryParameter("site-id", channelId)
                .appendQueryParameter("user-id", courseId)
                .appendQueryParameter("flag", entityId);

        Lib.log(builder.toString());
        Intent intent = null;
        try {
            intent = Intent.parseUri(builder.toString(), Intent.URI_INTENT_SCHEME);
            // BROWSABLE plus setPackage limit the Intent to components of this package that accept
            // browsable links.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // This needs an attached activity, because getActivity() is null after the fragment
            // detaches.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());
            intent.setPackage(getActivity().getPackageName());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return intent;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
