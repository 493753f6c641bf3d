/*
 * Reads a site id and a user id from its arguments and inflates the course list layout. It can
 * also build an intent that asks the player for a course list, using the scheme from the scheme
 * string resource and pinned to this app's package. Results arriving through onResult are only
 * logged.
 */
package com.renvevex.ssamplusapp;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.model.LectureDetail;

import com.renvevex.ssamplusapp.adapter.ApiService;
import com.renvevex.ssamplusapp.adapter.DatabaseHelper;
import com.renvevex.ssamplusapp.adapter.LectureAdapter;
import com.renvevex.ssamplusapp.adapter.ResultCallback;
import com.renvevex.ssamplusapp.common.AppUtils;
import com.renvevex.ssamplusapp.common.BaseFragment;
import com.renvevex.ssamplusapp.zoonplayer.HomeRequestListener;
import kr.ixtevio.lib.zoneplayer.data.PlayerMessageKeys;
import kr.ixtevio.lib.zoneplayer.util.Logger;

import java.net.URISyntaxException;
import java.util.ArrayList;

public class CourseListFragment extends BaseFragment implements PlayerMessageKeys {

    /**
     * Argument keys read in onCreate: param1 carries the site id and param2 the user id.
     */
    private static final String PARAM1_KEY = "param1";
    private static final String PARAM2_KEY = "param2";

    private String siteId;
    private String userId;
    private HomeRequestListener zoonPlayer;


    ListView courseListView;
    LectureAdapter listAdapter;

    ApiService courseAdapter;
    SQLiteDatabase database;
    DatabaseHelper cursorAdapter;
    Context context;
    ResultCallback courseListener;
    ArrayList<LectureDetail> courseList;


    /**
     * 플레이어에 강의 목록을 요청하는 인텐트를 만든다.
     */
    private Intent buildCourseListIntent(String siteId, String userId, String flag) {
        // Example: site 72, user guest and flag Y give
        // <scheme>://course-list?site-id=72&user-id=guest&flag=Y, with query values
        // percent-encoded by the builder.
        Uri.Builder builder = new Uri.Builder().scheme(getString(R.string.scheme))
                .authority("course-list")
                .appendQueryParameter("site-id", siteId)
                .appendQueryParameter("user-id", userId)
                .appendQueryParameter("flag", flag);
        Logger.logDebug(builder.toString());

        // Stays null if the built string fails to parse, so a caller must check the returned
        // intent before starting it.
        Intent intent = null;
        try {
            // A URI without an #Intent; part becomes a VIEW intent whose data is the whole URI, so
            // the host and query reach the receiver intact.
            intent = Intent.parseUri(builder.toString(), Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // setPackage pins the intent to getActivity()'s package name, so it resolves only within
            // that package.
            intent.putExtra("com.android.browser.application_id", getActivity().getPackageName());
            intent.setPackage(getActivity().getPackageName());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments both ids stay null.
        if (getArguments() != null) {
            siteId = getArguments().getString(PARAM1_KEY);
            userId = getArguments().getString(PARAM2_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_list, container, false);
    }


    @Override
    public void onResult(int type, Object result) {
        // Every result type reaches the default branch and is only logged.
        switch (type){

            default:
                AppUtils.log("Login result    :   "+result);
                break;
        }
    }


    @Override
    public void onResume() {

        super.onResume();
    }
}
