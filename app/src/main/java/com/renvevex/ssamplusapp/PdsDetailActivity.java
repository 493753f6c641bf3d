/*
 * Reads the lecture and material numbers from the extras, requests the material's files and fills
 * the list when the reply arrives in onResult. A tap on a row goes to openOrDownload with the
 * matching PdsItem. The header shows a fixed title, and the subject is shown with any escaped
 * slashes undone.
 */
package com.renvevex.ssamplusapp;

import app.model.PdsItem;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevex.ssamplusapp.adapter.ApiService;
import com.renvevex.ssamplusapp.adapter.ItemNameAdapter;
import com.renvevex.ssamplusapp.adapter.ResultCallback;
import com.renvevex.ssamplusapp.common.AppConfig;
import com.renvevex.ssamplusapp.common.AppUtils;
import com.renvevex.ssamplusapp.common.BaseActivity2;
import com.renvevex.ssamplusapp.common.FileDownloadTask2;
import com.renvevex.ssamplusapp.common.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files of one material of a lecture (code 5), started by PdsListFragment with the extras
 * "lec_seq", "ch_lecpds_seq" and "subject". A tapped file opens when it is already on the device,
 * otherwise it is downloaded while downloads are left.
 */
public class PdsDetailActivity extends BaseActivity2 implements ResultCallback {

    /**
     * Holds this activity, so the loader reports back to onResult.
     */
    ResultCallback listener;
    Context context;
    ApiService loader;

    ItemNameAdapter fileAdapter;
    ArrayList<PdsItem> fileList = new ArrayList<>();
    ListView fileListView;

    /**
     * Stays 0 when the extras are missing, and that 0 is still sent in the request.
     */
    int lectureSeq;
    int chLecPdsSeq;
    String subject = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = this;
        context = this;
        loader = new ApiService();
        setContentView(R.layout.activity_pds_detail);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lectureSeq = extras.getInt("lec_seq");
            chLecPdsSeq = extras.getInt("ch_lecpds_seq");
            subject = extras.getString("subject", "");
        }
        loadUserData();

        fileListView = findViewById(R.id.file_list);
        fileAdapter = new ItemNameAdapter(context, fileList);
        fileListView.setAdapter(fileAdapter);
        ((TextView) findViewById(R.id.material_title)).setText(subject.replace("\\/", "/"));

        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes fileList, the same list the adapter shows.
                openOrDownload(fileList.get(position));
            }
        });
        ((ImageButton) findViewById(R.id.btn_back)).setImageResource(R.drawable.header_back_btn);
        ((TextView) findViewById(R.id.header_title)).setText("강의자료");
        ((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(this);

        // The reply arrives in onResult under request code 5.
        loader.requestPdsLecture(AppConfig.mno, String.valueOf(lectureSeq), String.valueOf(chLecPdsSeq), context, listener);
    }

    /**
     * The name is URL-encoded (spaces as %20) for both the download URL and the local file, as
     * SuppPdsDetailActivity does.
     */
    void openOrDownload(PdsItem item) {
        String encodedName;
        try {
            // URLEncoder uses form encoding, which writes spaces as "+"; replacing them gives %20,
            // so "my file.pdf" becomes "my%20file.pdf". UTF-8 is always supported, so the catch is
            // not reached in practice.
            encodedName = URLEncoder.encode(item.fileName, "UTF-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        // The existence check uses the raw fileName in the app's external files directory, not the
        // encoded name.
        File file = new File(getExternalFilesDir(null), item.fileName);
        // A file already on the device opens. Otherwise it downloads only while downCount is above
        // 0, and at 0 a toast is shown instead.
        if (file.exists()) {
            try {
                FileUtils.openFile(context, file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (item.downCount > 0) {
            // Escaped slashes in the path are undone before the encoded name is appended, so
            // "h\/d\/" with "a%20b.pdf" gives "h/d/a%20b.pdf".
            String fullPath = item.filePath.replace("\\/", "/") + encodedName;
            // The lecture and file numbers go to the task as strings.
            new FileDownloadTask2(context, String.valueOf(lectureSeq), String.valueOf(item.lecPdsSeq))
                    .execute(fullPath, encodedName);
        } else {
            AppUtils.showToast(context, "이용가능한 자료 다운로드 횟수를 모두 사용하셨습니다.");
        }
    }

    @Override
    public void onResult(int requestCode, Object result) {
        // Other codes and a null result leave the current list as it is.
        if (requestCode == 5 && result != null) {
            fileList.clear();
            // For code 5 the result must be a List of PdsItem; any other type fails this cast.
            fileList.addAll((List<PdsItem>) result);
            fileAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick still runs for every click, the back button included.
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        }
        super.onClick(v);
    }
}
