/*
 * Downloads one file on a background thread into the app's external files directory while a
 * loading dialog is shown. Back on the UI thread, it reports the outcome with a toast; on success
 * it also calls requestPdsInfo for the file id and scans the saved file. execute takes the source
 * URL and the URL-encoded file name. errorCode carries the outcome from doInBackground to
 * onPostExecute: 0 for success, 404 for a missing file or rejected path, and -1 for other I/O or
 * interruption errors.
 */
package com.renvevex.ssamplusapp.common;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.renvevex.ssamplusapp.adapter.ApiService;
import com.renvevex.ssamplusapp.adapter.LoadingDialog;
import com.renvevex.ssamplusapp.adapter.ResultCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

public class FileDownloadTask2 extends AsyncTask<String, String, String> {
    private int errorCode = 0;
    private Context context;
    String fileName, fileId;
    String filePath = "";
    LoadingDialog progressDialog;
    protected ApiService requestSender = new ApiService();

    public FileDownloadTask2(Context context, String fileName, String fileId) {
        this.context = context;
        this.fileId = fileId;
        this.fileName = fileName;
    }

    protected String doInBackground(String... parameterArray) {
        try {
            Thread.sleep(100);

            URL url = new URL(parameterArray[0].toString());

            URLConnection conexion = url.openConnection();
            conexion.connect();

            int lenghtOfFile = conexion.getContentLength();
            StringBuilder append = new StringBuilder().append("Lenght of file: ").append(lenghtOfFile);

            File baseDir = context.getExternalFilesDir(null);
            // The name is URL-decoded before joining, so "a%20b.pdf" is saved as "a b.pdf".
            filePath = baseDir.toString() + "/" + URLDecoder.decode(parameterArray[1], "UTF-8");
            AppUtils.log(("file path:" + filePath));
            String basePath = baseDir.getCanonicalPath() + File.separator;
            // Rejects names that resolve outside the base directory: "..%2Fx" decodes to "../x",
            // canonicalises outside, and ends as errorCode 404.
            if (!new File(filePath).getCanonicalPath().startsWith(basePath)) {
                throw new FileNotFoundException(filePath);
            }
            // Opens a second connection for the body; the first was used only to read the content
            // length.
            InputStream input = new BufferedInputStream(url.openStream());
            AppUtils.log(("file url:" + parameterArray[0].toString()));

            append = new StringBuilder().append("다운로드 파일패스:").append(filePath);

            OutputStream output = new FileOutputStream(filePath);
            byte[] data = new byte[1024];

            long total = 0;

            while (true) {
                int count = input.read(data);
                if (count == -1) {

                    output.flush();


                    output.close();
                    input.close();
                    break;
                }
                total += count;

                // Percentage is only logged, never published: 5120 of 10240 bytes gives 50.
                int value = (int) (total * 100 / lenghtOfFile);
                AppUtils.log("value" + value);

                output.write(data, 0, count);
            }
        } catch (FileNotFoundException e) {
            errorCode = 404;
        } catch (InterruptedException e) {
            errorCode = -1;
            e.printStackTrace();
        } catch (IOException e) {
            errorCode = -1;
            e.printStackTrace();
        }
        return null;
    }

    protected void onProgressUpdate(String... progress) {
    }

    /**
     * With errorCode -1, only the dialog is dismissed and no message is shown.
     */
    protected void onPostExecute(String unused) {
        progressDialog.dismiss();
        if (errorCode == 0) {
            Toast.makeText(context, "파일 다운로드 완료", Toast.LENGTH_SHORT).show();
            // The cast requires the Context given to the constructor to implement ResultCallback.
            // Code 11 counts the download against the file's downloads left.
            requestSender.requestPdsInfo(AppConfig.mno, String.valueOf(fileId), context, (ResultCallback) context);
            try {
                FileUtils.scanFile(context, new File((filePath)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (errorCode == 404) {
            Toast.makeText(context, "다운로드할 파일이 존재하지 않습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    protected void onPreExecute() {
        progressDialog = LoadingDialog.show(context, "", "");
        super.onPreExecute();
    }
}
