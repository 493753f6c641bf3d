/*
 * Downloads one file over HTTP into a local folder on a background thread while a horizontal
 * progress dialog shows the percent done. The caller runs execute with the source URL, a
 * URL-encoded file name and the target folder path, in that order. onPreExecute builds and shows
 * the dialog on the UI thread, doInBackground streams the bytes and publishes percentages, and
 * onPostExecute closes the dialog and reports the outcome. The result travels through the
 * errorCode and downloadedFilePath fields, not through the return value.
 */
package com.renvevex.ssamplusapp.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.renvevex.ssamplusapp.adapter.LoadingDialog;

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

public class FileDownloadTask extends AsyncTask<String, String, String> {
	ProgressDialog progressDialog;
	LoadingDialog adapter;
	/**
	 * 0 means success, 404 means the source or target could not be opened, and -1 means any other
	 * I/O failure or an interrupt; onPostExecute reads it.
	 */
	private int errorCode = 0;
	/**
	 * Full local path of the written file; it is set before the copy starts and read again in
	 * onPostExecute for the media scan.
	 */
	String downloadedFilePath = "";
	private Context context;
	String fileLabel;
	String message;
	String dialogTitle;

	public FileDownloadTask(Context context, String label, String dialogTitle, String text) {
		this.context = context;
		this.dialogTitle = dialogTitle;
		this.fileLabel = label;
		this.message = text;
	}

	@Override
	protected String doInBackground(String... param) {
		String siteUrl = "";

		siteUrl = AppConfig2.mobileBaseUrl;

		new StringBuilder().append(this.getClass().getSimpleName().trim()).append("{  doInBcackground }:").append(param[0].toString()).append("//").append(param[1].toString()).append("//").append(param[2].toString());


		int count;
		try {
			Thread.sleep(100);
			URL url = new URL(param[0].toString());

			URLConnection conection = url.openConnection();
			conection.connect();
			// param[2] is the destination folder; File.mkdir creates only its last level, so the
			// parent folders must already exist.
			File mFolderFile = new File(param[2].toString());
			if (!mFolderFile.exists()) {
				mFolderFile.mkdir();
			}

			new StringBuilder().append("getHeaderFields of file: ").append(conection.getHeaderFields());
			int lenghtOfFile = conection.getContentLength();
			new StringBuilder().append("Lenght of file: ").append(lenghtOfFile);
			// param[1] arrives URL-encoded and is decoded into the local name, so "a%20b.pdf" is
			// saved as "a b.pdf" inside the folder.
			downloadedFilePath = mFolderFile + "/" + URLDecoder.decode(param[1], "UTF-8");
			AppUtils.log("file path:" + downloadedFilePath);
			AppUtils.log("file path - url-params[1] : " + param[1]);
			AppUtils.log("file path - url-URLDecoder : " + URLDecoder.decode(param[1], "UTF-8"));


			// The body is read from a second stream opened on the same URL; the connection above
			// is used only for its headers and content length.
			InputStream input = new BufferedInputStream(url.openStream());
			AppUtils.log("file url:" + param[0].toString() + "//" + downloadedFilePath);
			OutputStream output = new FileOutputStream(downloadedFilePath);

			byte data[] = new byte[1024];
			long total = 0;

			// Copies in 1 KB chunks until read returns -1; total is a long, so total * 100 cannot
			// overflow for files of several gigabytes.
			while ((count = input.read(data)) != -1) {
				total += count;
				AppUtils.log("파일 다운로드 진행률: " + (int) ((total * 100) / lenghtOfFile) + " % ");

				// Publishes a whole percentage, for example 512 of 2048 bytes gives "25".
				publishProgress("" + (int) ((total * 100) / lenghtOfFile));
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();

			// Registers the finished file with the media scanner so other apps can see it; the
			// callback does no work.
			MediaScannerConnection.scanFile(context,
					new String[]{downloadedFilePath}, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							new StringBuilder().append("Scanned ").append(path).append(":");
							new StringBuilder().append("-> uri=").append(uri);
						}
					});

		} catch (FileNotFoundException e) {
			new StringBuilder().append("FileNotFoundException : ").append(e.getMessage());
			// FileNotFoundException is caught before IOException, its superclass, so the not-found
			// case gets its own code.
			errorCode = 404;
			e.printStackTrace();
		} catch (InterruptedException e) {
			new StringBuilder().append("InterruptedException : ").append(e.getMessage());
			errorCode = -1;
			e.printStackTrace();
		} catch (IOException e) {
			new StringBuilder().append("IOException : ").append(e.getMessage());
			errorCode = -1;
			e.printStackTrace();
		}
		// Always null; callers learn the outcome from errorCode.
		return null;
	}

	/**
	 * Runs on the UI thread after doInBackground and relies on onPreExecute having created the
	 * dialog.
	 */
	protected void onPostExecute(String file_url) {
		progressDialog.dismiss();

		// A -1 error closes the dialog without any message; only success and not-found show a
		// toast.
		if (errorCode == 0) {
			Toast.makeText(context, "파일 다운로드 완료", Toast.LENGTH_SHORT).show();
			try {
				new StringBuilder().append("모여:").append(downloadedFilePath);
				FileUtils.scanFile(context, new File(downloadedFilePath));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (errorCode == 404) {
			Toast.makeText(context, "다운로드할 파일이 존재하지 않습니다.", Toast.LENGTH_SHORT).show();
		}

	}

	protected void onProgressUpdate(String... progress) {
		// The first value is taken as the whole percentage sent by doInBackground.
		progressDialog.setProgress(Integer.parseInt(progress[0]));
		if (progress[0].equals("progress")) {
			progressDialog.setProgress(Integer.parseInt(progress[1]));
			progressDialog.setMessage(progress[2]);
		} else if (progress[0].equals("max")) {
			progressDialog.setMax(Integer.parseInt(progress[1]));
		}

	}

	/**
	 * The dialog must exist before doInBackground starts, since onProgressUpdate and onPostExecute
	 * both use it.
	 */
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("파일 다운로드 \n\n" + message);
		progressDialog.show();
		super.onPreExecute();
	}
}
