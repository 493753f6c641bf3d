/*
 * Shows one lecture material, built from intent extras into a single-row list, and opens or
 * downloads it when tapped. A tap first checks the file's web flag, then a remaining-download
 * count taken from the item. An existing copy in the app's external files directory is opened;
 * otherwise FileDownloadTask2 fetches it from the stored path plus the encoded file name. The
 * in-memory count is rebuilt from the item on each tap and lowered by one afterwards.
 */
package com.renvevex.ssamplusapp;

import app.model.PdsFile;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevex.ssamplusapp.adapter.SecondaryEscapedTextAdapter;
import com.renvevex.ssamplusapp.adapter.ResultCallback;
import com.renvevex.ssamplusapp.common.AppUtils;
import com.renvevex.ssamplusapp.common.BaseActivity2;
import com.renvevex.ssamplusapp.common.FileDownloadTask2;
import com.renvevex.ssamplusapp.common.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SuppPdsDetailActivity extends BaseActivity2 implements ResultCallback {

    ResultCallback listener;
    Context context;

    SecondaryEscapedTextAdapter fileAdapter;
    ArrayList<PdsFile> fileList;


    ListView fileListView;
    String unusedValue = "";
    int pdsSeq;
    int downloadCount;
    int lectureSeq;
    String reqDate;
    String webYn;
    String filePath, fileName;
    PdsFile selectedFile;
    int unusedInt;

    int unusedCount;


    /**
     * Rebuilt on every tap with one entry, the tapped item's downCount, so the decrement below
     * does not carry into the next tap.
     */
    ArrayList<Integer> remainingDownloads = new ArrayList<>();


    public void onResult(final int requestCode, final Object result) {

    }


    /**
     * Back closes through onBackPressed, and every click, back included, also goes to the
     * superclass handler.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        }
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = this;
        context = this;
        setContentView(R.layout.activity_pds_detail);


        Bundle extras = getIntent().getExtras();
        fileListView = findViewById(R.id.file_list);

        try {
            if (extras != null) {
                pdsSeq = extras.getInt("pds_seq");
                unusedValue = extras.getString("subject");
                filePath = extras.getString("filepath");
                fileName = extras.getString("filename");
                downloadCount = extras.getInt("down_cnt");
                lectureSeq = extras.getInt("lec_seq");
                reqDate = extras.getString("req_date");
                webYn = extras.getString("webyn");

                // The list always holds exactly this one item built from the extras, so position 0
                // is the only row.
                fileList = new ArrayList<>();
                fileList.clear();
                PdsFile pdsItem = new PdsFile();
                pdsItem.pdsSeq = pdsSeq;
                pdsItem.subject = unusedValue;
                pdsItem.filePath = filePath;
                pdsItem.fileName = fileName;
                pdsItem.downCount = downloadCount;
                pdsItem.docuDrmUseYn = webYn;
                fileList.add(pdsItem);
                fileAdapter = new SecondaryEscapedTextAdapter(context, fileList);
                fileListView.setAdapter(fileAdapter);
            }
            loadUserData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.material_title)).setText(unusedValue.replace("\\/", ""));

        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                File file;
                String completePath = null;

                selectedFile = fileList.get(position);

                remainingDownloads.clear();
                remainingDownloads.add(selectedFile.downCount);



                try {

                    // URLEncoder encodes spaces as "+", so "+" is swapped for %20. For example "a
                    // b.pdf" becomes "a%20b.pdf" in the URL; FileDownloadTask2 saves it under the
                    // plain name.
                    completePath = URLEncoder.encode(selectedFile.fileName, "UTF-8").replaceAll("\\+", "%20");//한글 파일명 인코딩
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The local copy is looked up in the app-specific external directory under the
                // plain, unencoded file name.
                File storagePath = getExternalFilesDir(null);

                String filePath = storagePath.toString() + "/" + selectedFile.fileName;
                // Escaped slashes in the stored path become plain ones before the encoded name is
                // appended. For example, files\/pds\/ with a b.pdf gives files/pds/a%20b.pdf.
                String fullPath = selectedFile.filePath.replace("\\/", "/") + completePath;

                new StringBuilder().append("fileurl=").append(fullPath);

                // Only N lets the file be fetched on mobile; any other value shows the use-a-PC
                // message.
                if (selectedFile.docuDrmUseYn.equals("N")) {

                    try {
                        new StringBuilder().append("pdscntListsize=").append(remainingDownloads.size()).append("&position=").append(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // With one entry, this holds only for position 0, which is the sole row.
                    if (remainingDownloads.size() > position) {
                        file = new File(filePath);
                        if (file.exists()) {
                            try {
                                // An existing copy opens only while downloads remain; at zero the
                                // limit message shows instead.
                                if (remainingDownloads.get(position) > 0) {
                                    FileUtils.openFile(context, file);
                                } else {
                                    AppUtils.showToast(context, "이용가능한 자료 다운로드 횟수를 모두 사용하셨습니다.");
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (remainingDownloads.get(position) > 0) {

                                new StringBuilder().append("filePath=").append(fullPath).append("&filename=").append(fileName);

                                // The task is keyed by lecture and material sequence and gets the
                                // full URL plus the encoded name.
                                new FileDownloadTask2(context, String.valueOf(lectureSeq), String.valueOf(selectedFile.pdsSeq))
                                        .execute(fullPath, completePath);
                            } else {
                                AppUtils.showToast(context, "이용가능한 자료 다운로드 횟수를 모두 사용하셨습니다.");
                            }
                        }

                        // Lowers the count after either branch, whether the file was opened or a
                        // download started, and never below zero; for example, 3 becomes 2.
                        int curCount = remainingDownloads.get(position);
                        if (curCount > 0) {
                            remainingDownloads.set(position, curCount - 1);    //남은 다운로드 횟수 체크/갱신
                        }
                    }
                } else {
                    AppUtils.showToast(context, "모바일에서 제공되지 않은 자료 입니다. PC를 이용해 주시기 바랍니다.");
                }
            }
        });
        ((ImageButton)findViewById(R.id.btn_back)).setImageResource(R.drawable.header_back_btn);
        ((TextView)findViewById(R.id.header_title)).setText("강의자료");
        ((ImageButton)findViewById(R.id.btn_back)).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // onCreate already calls loadUserData, so a fresh launch loads user data twice; later
        // resumes load it once.
        loadUserData();
        super.onResume();
    }
}
