/*
 * Runs a bound Android foreground service that downloads one media item at a time and reports to
 * two audiences: the item's own listener and the registered DownloadServiceCallback clients. The
 * item is held in the static currentItem. Clients set the item through the binder and then call
 * start or resume; the main-thread handler then launches DownloadTask, or DrmTask for
 * MSG_START_DRM, on the AsyncTask thread pool. Items with flag 1 first save a DRM certificate
 * through LibZoneDRM and then fetch from a certificate server; other items resume a plain HTTP
 * download with a Range header. After a successful download, the attachments and the title2 file
 * are fetched, the item is saved in DownloadDatabase and an optional callback URL is requested.
 * The static isRunning flag is shared by all threads: tasks set it, stop clears it, and every copy
 * loop checks it per chunk to end early.
 */
package kr.ixtevio.lib.zoneplayer.gui.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Calendar;

import net.jalvovia.WebFetcher;
import kr.co.ixtevio.lib.zonedrm.LibZoneDRM;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.data.ZonePlayerConstants;
import kr.ixtevio.lib.zoneplayer.interfaces.ContentInfo;
import kr.ixtevio.lib.zoneplayer.interfaces.DownloadService;
import kr.ixtevio.lib.zoneplayer.interfaces.DownloadServiceCallback;
import kr.ixtevio.lib.zoneplayer.interfaces.IDownloadItemListener;
import kr.ixtevio.lib.zoneplayer.interfaces.MediaInfo;
import kr.ixtevio.lib.zoneplayer.interfaces.PlayerStateParcelable;
import kr.ixtevio.lib.zoneplayer.util.Logger;
import kr.ixtevio.lib.zoneplayer.util.StringUtils;
import kr.ixtevio.lib.zoneplayer.util.ThumbnailFiles;
import kr.ixtevio.lib.zoneplayer.util.WeakHandler;

public class DownloadService4 extends Service implements ZonePlayerConstants, DownloadConstants {
	/**
	 * Returns the static item, so any code in the process can read what the service is working on;
	 * it is null between tasks because broadcastState clears it.
	 */
	public static PlayerStateParcelable getCurrentItem() {
		return currentItem;
	}

	/**
	 * Connect timeout in milliseconds for every HttpURLConnection here; it bounds only connecting,
	 * and read timeouts stay at the connection default.
	 */
	private final int CONNECT_TIMEOUT = 5000;
	/**
	 * Chunk size for every copy loop and buffered stream; progress callbacks fire once per chunk
	 * read, so at most every 1024 bytes.
	 */
	private final int BUFFER_SIZE = 1024;

	/**
	 * Header names sent to the content and certificate servers; which state field fills each one
	 * is decided where the request is built.
	 */
	private final String HEADER_CLIENT_ID = "Client-Id";
	private final String HEADER_USER_ID = "User-Id";
	private final String HEADER_USER_PW = "User-Pw";
	private final String HEADER_USER_KEY = "User-Key";
	private final String HEADER_FILENAME = "Filename";
	private final String HEADER_ETC_INFO = "Etcinfo";
	private final String HEADER_DEVICE_INFO = "Device-Info";
	private final String HEADER_APPLICATION = "Application";
	private final String HEADER_AUTH_VERSION = "Auth-Version";

	/**
	 * Message codes handled by ServiceHandler; each one runs its action on the main thread.
	 */
	private static final int MSG_START_DRM = 1;
	private static final int MSG_STOP = 2;
	private static final int MSG_START_DOWNLOAD = 3;
	private static final int MSG_CALLBACK = 4;

	/**
	 * Bundle keys that carry the callback parameters from a background task to the MSG_CALLBACK
	 * handling.
	 */
	private static final String KEY_CALLBACK_URL = "key-callback-url";
	private static final String KEY_CALLBACK_SITE_ID = "key-callback-site-id";
	private static final String KEY_CALLBACK_USER_ID = "key-callback-user-id";
	private static final String KEY_CALLBACK_EXT_INFO = "key-callback-ext-info";

	/**
	 * Created when the service object is built, so it is tied to the main looper; messages sent
	 * from binder threads and background tasks are handled on the main thread.
	 */
	private final Handler handler = new ServiceHandler(this);
	/**
	 * Also on the main looper; only showToast posts to it.
	 */
	private Handler mainHandler = new Handler();

	/**
	 * Created in onCreate; authenticate calls it, so no task may start before onCreate has run.
	 */
	private LibZoneDRM drmClient;

	private Toast toast;

	/**
	 * Shared by binder threads, the main thread and the task thread, and kept across service
	 * instances in one process. It is set in onPreExecute and cleared by stopTask and
	 * broadcastState; every long step re-checks it.
	 */
	private static boolean isRunning;
	/**
	 * The last task started, which is the one stopTask cancels.
	 */
	private static AsyncTask currentTask;
	/**
	 * Set by setCurrentTask from a client and cleared by broadcastState when a task ends.
	 */
	private static PlayerStateParcelable currentItem;
	private static int pendingCount;
	private static Notification foregroundNotification;

	/**
	 * RemoteCallbackList drops entries whose process has died; broadcastState is the only place
	 * the list is walked.
	 */
	private static RemoteCallbackList<DownloadServiceCallback> callbacks = new RemoteCallbackList<DownloadServiceCallback>();

	/**
	 * Routes the four message codes to the service's methods on the main thread.
	 */
	private static class ServiceHandler extends WeakHandler<DownloadService4> {
		ServiceHandler(DownloadService4 owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			DownloadService4 activity = getReferent();
			// When getReferent returns null there is no service to act on, so the message is
			// ignored.
			if (activity == null) {
				return;
			}

			// UI Thread
			switch (msg.what) {
			case MSG_START_DRM:
				activity.startDrmTask();
				break;
			case MSG_STOP:
				activity.stopTask();
				break;
			case MSG_START_DOWNLOAD:
				activity.startDownloadTask();
				break;
			case MSG_CALLBACK:
				// Unpacks the four strings that doInBackground put in the Bundle; a missing key
				// gives null, and buildCallbackUrl yields no URL when url or extInfo is null.
				activity.sendCallback(msg.getData().getString(KEY_CALLBACK_URL), msg.getData().getString(KEY_CALLBACK_SITE_ID),
						msg.getData().getString(KEY_CALLBACK_USER_ID), msg.getData().getString(KEY_CALLBACK_EXT_INFO));
				break;
			}
		}
	}

	/**
	 * Fetches the file named by the item's title2 URL into the item's cache directory, named after
	 * the URL's last path segment, and records its path in note. Every failure just returns, so a
	 * problem here never changes the outcome of the main download; a blank title2 or a stopped
	 * task skips the fetch entirely.
	 */
	private void downloadFile(PlayerStateParcelable itemState) {
		if (StringUtils.isBlank(itemState.state.title2)) {
			return;
		}

		if (!isRunning) {
			return;
		}

		HttpURLConnection con;

		try {
			URL url = new URL(itemState.state.title2);
			con = (HttpURLConnection) url.openConnection();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		if (con == null) {
			return;
		}

		try {
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setRequestMethod("GET");
		} catch (ProtocolException e) {
			e.printStackTrace();
			return;
		}

		// getContentLength gives -1 when the header is missing or too large for an int, and such a
		// response is skipped without reading its body.
		long length = con.getContentLength();

		if (length < 0) {
			return;
		}

		byte[] b = new byte[BUFFER_SIZE];
		File baseDir = StorageManager2.getInstance(this).getCacheDir(itemState.state.contentId, itemState.state.contentPath, itemState.state.language);
		BufferedInputStream is = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;

		try {
			File out = new File(baseDir, Uri.parse(itemState.state.title2).getLastPathSegment());

			// Rejects a name that resolves outside baseDir, such as one with ".." parts; the
			// IOException is caught below, so the file is simply not written.
			if (!isWithinDir(baseDir, out)) {
				throw new IOException("Invalid file name: " + out.getName());
			}

			// Set before writing, so note names the file even when the copy later fails or is cut
			// short.
			itemState.state.note = out.getPath();

			// false truncates any earlier copy, so each run writes the file from byte 0.
			fos = new FileOutputStream(out, false);

			is = new BufferedInputStream(con.getInputStream());
			bos = new BufferedOutputStream(fos, BUFFER_SIZE);

			int i = -1;

			while ((i = is.read(b, 0, BUFFER_SIZE)) != -1) {
				// Checked per chunk so that stopTask ends the copy between reads; the partial file
				// stays on disk.
				if (!isRunning) {// task is cancelled?
					break;
				}

				bos.write(b, 0, i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Flushing bos writes its last buffered chunk before the streams close; closing bos
			// also closes fos.
			try {
				if (null != bos) {
					bos.flush();
					bos.close();
				}

				if (null != fos) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends the rest of the content from the server to the local file, starting at the bytes already saved.
	 *
	 * @return 0 on success, -1 on failure
	 */
	private int downloadSegment(String serverUrl, PlayerStateParcelable playerState) {
		// A stop before any work sets the pair 3 and 2, the same pair every method here uses for a
		// stopped task.
		if (!isRunning) {
			playerState.state.startPosition = 3;
			playerState.state.endPosition = 2;
			return -1;
		}

		final File contentDir = StorageManager2.getInstance(this).getCacheDir(playerState.state.contentId, playerState.state.contentPath, playerState.state.language);
		final File baseDir = contentDir;

		// The file may already hold bytes from an earlier run; they are kept and the rest is
		// appended after them.
		File file = StorageManager2.getInstance(this).createFileSafe(baseDir, playerState.state.saveDir, StorageManager2.getInstance(this).extractFileName(playerState.state.sourceUrl, true),
				playerState.state.thumbnailUrl, false);

		if (null == file) {// failed to create file
			playerState.state.startPosition = 3;
			playerState.state.endPosition = 1;
			playerState.state.mimeType = "파일 생성 오류";
			return -1;
		}

		RandomAccessFile out = null;
		long offset;

		try {
			out = new RandomAccessFile(file, "rw");

			// Seeking to the current length makes new bytes append, e.g. 4000 bytes on disk give
			// offset 4000 and a request for bytes=4000-.
			offset = out.length();

			out.seek(offset);
		} catch (IOException e) {
			e.printStackTrace();

			playerState.state.startPosition = 3;
			playerState.state.endPosition = 1;
			playerState.state.mimeType = "파일 생성 오류";
			return -1;
		}

		// Checked again after the file is opened, before any network work starts.
		if (!isRunning) {
			playerState.state.startPosition = 3;
			playerState.state.endPosition = 2;
			return -1;
		}

		// Joins the server base and sourceUrl and turns spaces into %20 so the request line
		// accepts them; other characters pass through unchanged.
		final String urlStr = (serverUrl + playerState.state.sourceUrl).replaceAll(" ", "%20");
		final HttpURLConnection con;

		try {
			final URL url = new URL(urlStr);
			con = (HttpURLConnection) url.openConnection();
		} catch (Exception e) {
			e.printStackTrace();
			playerState.state.startPosition = 3;
			playerState.state.endPosition = 1;
			playerState.state.mimeType = "콘텐츠 주소 오류";
			return -1;
		}

		if (con == null) {
			playerState.state.startPosition = 3;
			playerState.state.endPosition = 1;
			playerState.state.mimeType = "네트워크 오류";
			return -1;
		}

		try {
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setRequestMethod("GET");
			// The request headers reuse state fields: contentId as Client-Id, contentPath as
			// User-Id, title as User-Key and subtitle as Etcinfo, with an empty password.
			con.setRequestProperty(HEADER_CLIENT_ID, playerState.state.contentId);
			con.setRequestProperty(HEADER_USER_ID, playerState.state.contentPath);
			con.setRequestProperty(HEADER_USER_PW, "");
			con.setRequestProperty(HEADER_FILENAME, playerState.state.sourceUrl);
			con.setRequestProperty(HEADER_USER_KEY, playerState.state.title);
			con.setRequestProperty(HEADER_ETC_INFO, playerState.state.subtitle);
			con.setRequestProperty(HEADER_DEVICE_INFO, Logger.getDeviceInfo(getApplicationContext()));

			try {
				// Application is "android/<sdk>/<package>/<versionCode>/<system info>"; if the
				// package lookup fails, the header is left out and the request still goes ahead.
				con.setRequestProperty(HEADER_APPLICATION, "android/" + Build.VERSION.SDK_INT + "/" + getPackageName() + "/" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + "/" + Logger.getSystemInfo());
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			con.setRequestProperty(HEADER_AUTH_VERSION, "1");
			// Asks only for bytes from offset onward; with offset 0 this is "bytes=0-", the whole
			// file.
			con.setRequestProperty("Range", "bytes=" + String.valueOf(offset) + "-");
		} catch (ProtocolException e) {
			e.printStackTrace();
			playerState.state.startPosition = 3;
			playerState.state.endPosition = 1;
			playerState.state.mimeType = "네트워크 오류";
			return -1;
		}

		// Sends the request; when the server ignores Range and answers 200, offsetOfBody truncates
		// the file and returns 0, so old bytes cannot end up in front of a full new body.
		offset = offsetOfBody(con, out, offset, playerState);
		if (offset < 0) {
			return -1;
		}

		// Content-Length of this response, so only the bytes still to come; -1 when the header is
		// missing.
		final long length = getContentLengthHeader(con);

		// Expected final size: 4000 bytes on disk plus a 206 reply of 6000 give 10000; a 200 reply
		// of 10000 after truncation also gives 10000.
		final long fileSize = length + offset;

		// totalBytes and endTime both carry the expected full size to the client.
		playerState.state.totalBytes = fileSize;
		playerState.state.endTime = fileSize;

		playerState.state.startPosition = 3;
		playerState.state.endPosition = 4;

		try {
			// The listener is given the remaining length here, not the full size.
			playerState.listener.onDownloadProgress(playerState.state.mediaType, playerState.state.startPosition, playerState.state.endPosition, length, -1L, -1L, -1L);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		if (length > 0) {
			byte[] b = new byte[BUFFER_SIZE];
			long downloaded = offset;

			try {
				final BufferedInputStream is = new BufferedInputStream(con.getInputStream());

				int i = -1;

				while ((i = is.read(b, 0, BUFFER_SIZE)) != -1) {
					if (!isRunning) {// task is cancelled?
						break;
					}

					// out is positioned at offset, so each chunk lands directly after the bytes
					// already on disk.
					out.write(b, 0, i);

					downloaded += i;

					try {
						// Reports the expected size and the running total after each chunk, using
						// onDownloadComplete as the progress call.
						playerState.listener.onDownloadComplete(playerState.state.mediaType, fileSize, downloaded);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				// A read error closes the file and keeps what was written, so the next attempt
				// resumes from there.
				try {
					out.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				e.printStackTrace();

				playerState.state.startPosition = 3;
				playerState.state.endPosition = 1;
				playerState.state.mimeType = "네트워크 오류";
				return -1;
			}

			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// A short body, or a loop ended by a stop, leaves downloaded below fileSize; stopping
			// at 7000 of 10000 returns -1 with a save error, and the task then reports nothing
			// because isRunning is already false.
			if (fileSize != downloaded) {
				playerState.state.startPosition = 3;
				playerState.state.endPosition = 1;
				playerState.state.mimeType = "파일 저장 오류";
				return -1;
			}
		} else {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// With no body to read, success needs fileSize equal to offset: a Content-Length of 0
			// passes, while a missing header (-1) makes fileSize offset minus 1 and fails.
			if (fileSize != offset) {
				playerState.state.startPosition = 3;
				playerState.state.endPosition = 1;
				playerState.state.mimeType = "네트워크 오류";
				return -1;
			}

			playerState.state.startPosition = 3;
			playerState.state.endPosition = 4;
			playerState.state.mimeType = "";
		}

		return 0;
	}

	/**
	 * Fetches sourceUrl as given, with no extra headers and no Range, into a fresh file, and
	 * records its path in filePath. The expected size comes from Content-Length, and the call
	 * succeeds only when the copied byte count equals it, so a response without the header (-1)
	 * always fails.
	 */
	private int downloadFullFile(PlayerStateParcelable playerState) {
		if (!isRunning) {
			playerState.state.startPosition = 3;
			playerState.state.endPosition = 2;
			return -1;
		}

		final HttpURLConnection con;

		try {
			final URL url = new URL(playerState.state.sourceUrl);
			con = (HttpURLConnection) url.openConnection();
		} catch (Exception e) {
			e.printStackTrace();
			playerState.state.startPosition = 3;
			playerState.state.endPosition = 1;
			playerState.state.mimeType = "콘텐츠 주소 오류";
			return -1;
		}

		if (con == null) {
			playerState.state.startPosition = 3;
			playerState.state.endPosition = 1;
			playerState.state.mimeType = "네트워크 오류";
			return -1;
		}

		try {
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setRequestMethod("GET");
		} catch (ProtocolException e) {
			e.printStackTrace();
			playerState.state.startPosition = 3;
			playerState.state.endPosition = 1;
			playerState.state.mimeType = "네트워크 오류";
			return -1;
		}

		final long length = getContentLengthHeader(con);

		playerState.state.totalBytes = length;
		playerState.state.startPosition = 3;
		playerState.state.endPosition = 4;

		try {
			playerState.listener.onDownloadProgress(playerState.state.mediaType, playerState.state.startPosition, playerState.state.endPosition, length, -1L, -1L, -1L);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		final File baseDir = StorageManager2.getInstance(this).getCacheDir(playerState.state.contentId, playerState.state.contentPath, playerState.state.language);

		long downloaded = 0L;

		byte[] b = new byte[BUFFER_SIZE];
		BufferedInputStream is = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;

		try {
			File out = StorageManager2.getInstance(this).createFileSafe(baseDir, playerState.state.saveDir, StorageManager2.getInstance(this).extractFileName(playerState.state.sourceUrl, false),
					playerState.state.thumbnailUrl, true);

			if (null == out) {// failed to create file
				playerState.state.startPosition = 3;
				playerState.state.endPosition = 1;
				playerState.state.mimeType = "파일 생성 오류";
				return -1;
			}

			playerState.state.filePath = out.getPath();

			// Truncates the file, so an earlier partial copy is discarded and the count starts at
			// 0.
			fos = new FileOutputStream(out, false);

			is = new BufferedInputStream(con.getInputStream());
			bos = new BufferedOutputStream(fos, BUFFER_SIZE);

			int i = -1;

			while ((i = is.read(b, 0, BUFFER_SIZE)) != -1) {
				if (!isRunning) {// task is cancelled?
					break;
				}

				bos.write(b, 0, i);

				downloaded += i;

				try {
					playerState.listener.onDownloadComplete(playerState.state.mediaType, length, downloaded);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			// Marks the state failed but falls through to the checks below, which then set the
			// error text or the stopped pair.
			e.printStackTrace();

			playerState.state.startPosition = 3;
			playerState.state.endPosition = 1;
		} finally {
			try {
				if (null != bos) {
					bos.flush();
					bos.close();
				}

				if (null != fos) {
					fos.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// A stop overrides any other outcome and sets the stopped pair, even if the copy had
		// already finished.
		if (!isRunning) {
			playerState.state.startPosition = 3;
			playerState.state.endPosition = 2;
			return -1;
		}

		if (length != downloaded) {
			playerState.state.startPosition = 3;
			playerState.state.endPosition = 1;
			playerState.state.mimeType = "네트워크 오류";
			return -1;
		}

		return 0;
	}

	/**
	 * Resolves both paths canonically, which removes ".." parts and follows symbolic links, then
	 * compares them by prefix. The added trailing separator makes "/x/ab" fail for base "/x/a",
	 * and it also means the base directory itself does not count as within. A null baseDir is
	 * compared as the working directory.
	 */
	private static boolean isWithinDir(File baseDir, File file) throws IOException {
		String base = (baseDir != null ? baseDir : new File("")).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Reads Content-Length as a long, so it handles sizes beyond the int range of
	 * getContentLength; a missing, empty or non-numeric header gives -1. Calling getHeaderField
	 * also sends the request if it has not been sent yet.
	 */
	private long getContentLengthHeader(HttpURLConnection con) {
		long length = -1L;

		if (con != null) {
			final String lengthStr = con.getHeaderField("content-length");
			if (StringUtils.hasText(lengthStr)) {
				try {
					length = Long.parseLong(lengthStr);
				} catch (NumberFormatException e) {
					length = -1L;
				}
			}

		}
		return length;
	}

	@SuppressLint("DefaultLocale")
	private String getTimestampString() {
		Calendar date = Calendar.getInstance();
		return String.format("%04d%02d%02d%02d", date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.HOUR_OF_DAY));
	}

	/**
	 * Sends the authenticated request for serverUrl plus sourceUrl and returns the URL the
	 * connection ended at, which is the final address after any redirects HttpURLConnection
	 * followed. Returns null when the task is stopped, on an address or setup error, or for a
	 * status of 400 or more.
	 */
	private String resolveUrl(String serverUrl, PlayerStateParcelable playerState) {
		if (!isRunning) {
			playerState.state.startPosition = 3;
			playerState.state.endPosition = 2;
			return null;
		}

		final HttpURLConnection con;
		try {
			final URL url = new URL(serverUrl + playerState.state.sourceUrl);
			con = (HttpURLConnection) url.openConnection();
		} catch (Exception e) {
			e.printStackTrace();
			playerState.state.startPosition = 3;
			playerState.state.endPosition = 1;
			playerState.state.mimeType = "콘텐츠 주소 오류";
			return null;
		}

		if (con == null) {
			playerState.state.startPosition = 3;
			playerState.state.endPosition = 1;
			playerState.state.mimeType = "네트워크 오류";
			return null;
		}

		int code = 0;

		try {
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setRequestMethod("GET");
			con.setRequestProperty(HEADER_CLIENT_ID, playerState.state.contentId);
			con.setRequestProperty(HEADER_USER_ID, playerState.state.contentPath);
			con.setRequestProperty(HEADER_USER_PW, "");
			con.setRequestProperty(HEADER_FILENAME, playerState.state.sourceUrl);
			con.setRequestProperty(HEADER_USER_KEY, playerState.state.title);
			con.setRequestProperty(HEADER_ETC_INFO, playerState.state.subtitle);
			con.setRequestProperty(HEADER_DEVICE_INFO, Logger.getDeviceInfo(getApplicationContext()));

			try {
				con.setRequestProperty(HEADER_APPLICATION, "android/" + Build.VERSION.SDK_INT + "/" + getPackageName() + "/" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			con.setRequestProperty(HEADER_AUTH_VERSION, "1");
		} catch (ProtocolException e) {
			e.printStackTrace();
			playerState.state.startPosition = 3;
			playerState.state.endPosition = 1;
			playerState.state.mimeType = "네트워크 오류";
			return null;
		}

		try {
			// If the request throws, code stays 0, and the check below still returns the URL.
			code = con.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Any status under 400 counts as resolved, including a 3xx that was not followed.
		if (code < HttpURLConnection.HTTP_BAD_REQUEST) {
			return con.getURL().toString();
		}

		return null;
	}

	/**
	 * Downloads the whole certificate-server response for sourceUrl into a fresh file, sending the
	 * same headers as downloadSegment but no Range. Like downloadFullFile, it returns 0 only when
	 * the byte count matches Content-Length and no stop came, and -1 with the state set otherwise;
	 * unlike downloadFullFile, it does not record the file path.
	 */
	private int fetchCertificateFile(String serverUrl, PlayerStateParcelable playerState) {
		if (!isRunning) {
			playerState.state.startPosition = 3;
			playerState.state.endPosition = 2;
			return -1;
		}

		final HttpURLConnection con;

		try {
			final URL url = new URL(serverUrl + playerState.state.sourceUrl);
			con = (HttpURLConnection) url.openConnection();
		} catch (Exception e) {
			e.printStackTrace();
			playerState.state.startPosition = 3;
			playerState.state.endPosition = 1;
			playerState.state.mimeType = "콘텐츠 주소 오류";
			return -1;
		}

		if (con == null) {
			playerState.state.startPosition = 3;
			playerState.state.endPosition = 1;
			playerState.state.mimeType = "네트워크 오류";
			return -1;
		}

		try {
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setRequestMethod("GET");
			con.setRequestProperty(HEADER_CLIENT_ID, playerState.state.contentId);
			con.setRequestProperty(HEADER_USER_ID, playerState.state.contentPath);
			con.setRequestProperty(HEADER_USER_PW, "");
			con.setRequestProperty(HEADER_FILENAME, playerState.state.sourceUrl);
			con.setRequestProperty(HEADER_USER_KEY, playerState.state.title);
			con.setRequestProperty(HEADER_ETC_INFO, playerState.state.subtitle);
			con.setRequestProperty(HEADER_DEVICE_INFO, Logger.getDeviceInfo(getApplicationContext()));

			try {
				con.setRequestProperty(HEADER_APPLICATION, "android/" + Build.VERSION.SDK_INT + "/" + getPackageName() + "/" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			con.setRequestProperty(HEADER_AUTH_VERSION, "1");
		} catch (ProtocolException e) {
			e.printStackTrace();
			playerState.state.startPosition = 3;
			playerState.state.endPosition = 1;
			playerState.state.mimeType = "네트워크 오류";
			return -1;
		}

		final long length = getContentLengthHeader(con);

		playerState.state.totalBytes = length;
		playerState.state.startPosition = 3;
		playerState.state.endPosition = 4;

		try {
			playerState.listener.onDownloadProgress(playerState.state.mediaType, playerState.state.startPosition, playerState.state.endPosition, length, -1L, -1L, -1L);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		final File contentDir = StorageManager2.getInstance(this).getCacheDir(playerState.state.contentId, playerState.state.contentPath, playerState.state.language);
		final File baseDir = contentDir;

		long downloaded = 0L;

		byte[] b = new byte[1024];
		BufferedInputStream is = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;

		try {
			File out = StorageManager2.getInstance(this).createFileSafe(baseDir, playerState.state.saveDir, StorageManager2.getInstance(this).extractFileName(playerState.state.sourceUrl, true),
					playerState.state.thumbnailUrl, true);

			if (null == out) {// failed to create file
				playerState.state.startPosition = 3;
				playerState.state.endPosition = 1;
				playerState.state.mimeType = "파일 생성 오류";
				return -1;
			}

			fos = new FileOutputStream(out, false);

			is = new BufferedInputStream(con.getInputStream());
			bos = new BufferedOutputStream(fos, BUFFER_SIZE);

			int i = -1;

			while ((i = is.read(b, 0, 1024)) != -1) {
				if (!isRunning) {// task is cancelled?
					break;
				}

				bos.write(b, 0, i);

				downloaded += i;

				try {
					playerState.listener.onDownloadComplete(playerState.state.mediaType, length, downloaded);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			// Marks the failure without an error text; the length check below adds the network
			// error text unless a stop came first.
			e.printStackTrace();

			playerState.state.startPosition = 3;
			playerState.state.endPosition = 1;
		} finally {
			try {
				if (null != bos) {
					bos.flush();
					bos.close();
				}

				if (null != fos) {
					fos.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (!isRunning) {
			playerState.state.startPosition = 3;
			playerState.state.endPosition = 2;
			return -1;
		}

		if (length != downloaded) {
			playerState.state.startPosition = 3;
			playerState.state.endPosition = 1;
			playerState.state.mimeType = "네트워크 오류";
			return -1;
		}

		return 0;
	}

	/**
	 * Fetches each URL in the item's pages into the cache directory under the URL's last path
	 * segment, and stores the local path on that page. A page whose connection, setup or length
	 * check fails is skipped and the loop moves on, so one bad page does not block the rest.
	 * isRunning is checked once at the start and then per chunk inside each copy.
	 */
	private void downloadAttachments(PlayerStateParcelable playerState) {
		if (!isRunning) {
			return;
		}

		for (int i = 0; i < playerState.state.pages.size(); i++) {
			HttpURLConnection con;

			try {
				URL url = new URL(playerState.state.pages.get(i).url);
				con = (HttpURLConnection) url.openConnection();

				if (con == null) {
					continue;
				}
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}

			try {
				con.setConnectTimeout(CONNECT_TIMEOUT);
				con.setRequestMethod("GET");
			} catch (ProtocolException e) {
				e.printStackTrace();
				continue;
			}

			// A length of -1, from a missing header, skips the page without creating a file.
			long length = con.getContentLength();

			if (length < 0) {
				continue;
			}

			File baseDir = StorageManager2.getInstance(this).getCacheDir(playerState.state.contentId, playerState.state.contentPath, playerState.state.language);
			byte[] b = new byte[BUFFER_SIZE];
			BufferedInputStream is = null;
			FileOutputStream fos = null;
			BufferedOutputStream bos = null;

			try {
				File out = new File(baseDir, Uri.parse(playerState.state.pages.get(i).url).getLastPathSegment());

				if (!isWithinDir(baseDir, out)) {
					throw new IOException("Invalid file name: " + out.getName());
				}

				// The path is set before the copy, so a page whose copy fails still points at its
				// possibly partial file.
				playerState.state.pages.get(i).path = out.getPath();

				fos = new FileOutputStream(out, false);

				is = new BufferedInputStream(con.getInputStream());
				bos = new BufferedOutputStream(fos, BUFFER_SIZE);

				int j = -1;

				while ((j = is.read(b, 0, BUFFER_SIZE)) != -1) {
					if (!isRunning) {// task is cancelled?
						break;
					}

					bos.write(b, 0, j);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (null != bos) {
						bos.flush();
						bos.close();
					}

					if (null != fos) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fetches serverUrl plus sourceUrl with the request headers and stores the body as the
	 * thumbnail file given by ThumbnailFiles, keyed by contentId and the connection's final URL.
	 * Unlike the other fetches, it never checks isRunning, and a failed read deletes the partial
	 * file.
	 */
	private void downloadToCache(String serverUrl, PlayerStateParcelable playerState) {
		final HttpURLConnection con;

		try {
			final URL url = new URL(serverUrl + playerState.state.sourceUrl);
			con = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		if (con == null) {
			return;
		}

		try {
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setRequestMethod("GET");
		} catch (ProtocolException e) {
			e.printStackTrace();
			return;
		}

		try {
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setRequestMethod("GET");
			con.setRequestProperty(HEADER_CLIENT_ID, playerState.state.contentId);
			con.setRequestProperty(HEADER_USER_ID, playerState.state.contentPath);
			con.setRequestProperty(HEADER_USER_PW, "");
			con.setRequestProperty(HEADER_FILENAME, playerState.state.sourceUrl);
			con.setRequestProperty(HEADER_USER_KEY, playerState.state.title);
			con.setRequestProperty(HEADER_ETC_INFO, playerState.state.subtitle);
			con.setRequestProperty(HEADER_DEVICE_INFO, Logger.getDeviceInfo(getApplicationContext()));

			try {
				con.setRequestProperty(HEADER_APPLICATION, "android/" + Build.VERSION.SDK_INT + "/" + getPackageName() + "/" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
				return;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return;
			}

			con.setRequestProperty(HEADER_AUTH_VERSION, "1");
		} catch (ProtocolException e) {
			e.printStackTrace();
			return;
		}

		// Reading the length sends the request, so the URL read two lines below is the one after
		// any redirect.
		long length = con.getContentLength();

		if (length < 0) {
			return;
		}

		final File imageFile = ThumbnailFiles.getThumbnailFile(getApplicationContext(), playerState.state.contentId, con.getURL().toString());

		byte[] b = new byte[BUFFER_SIZE];
		BufferedInputStream is = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;

		try {
			fos = new FileOutputStream(imageFile, false);
			is = new BufferedInputStream(con.getInputStream());
			bos = new BufferedOutputStream(fos, BUFFER_SIZE);

			int i = -1;

			while ((i = is.read(b, 0, BUFFER_SIZE)) != -1) {
				bos.write(b, 0, i);
			}
		} catch (IOException e) {
			e.printStackTrace();

			// Deletes the partial image so that a half-written thumbnail is not left behind.
			ThumbnailFiles.deleteFile(imageFile);
		} finally {
			try {
				if (null != bos) {
					bos.flush();
					bos.close();
				}

				if (null != fos) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends site-id, ext-info and device-info as query parameters, joined by "&" when url
	 * already has a "?" and by "?" otherwise, e.g. "…/done" becomes
	 * "…/done?site-id=S&ext-info=E&device-info=D". Values are appended as given, so a null siteId
	 * appears as "null". Returns null when url or extInfo has no text.
	 */
	private String buildCallbackUrl(String url, String siteId, String extInfo) {
		if (!StringUtils.hasText(url) || !StringUtils.hasText(extInfo)) {
			return null;
		}

		final StringBuilder callbackUrl = new StringBuilder(url);

		callbackUrl.append(StringUtils.containsText(url, "?") ? "&" : "?").append("site-id=").append(siteId).append("&ext-info=").append(extInfo).append("&device-info=")
				.append(Logger.getDeviceInfo(getApplicationContext()));

		return callbackUrl.toString();
	}

	private void startDownloadTask() {
		// Runs on the main thread for MSG_START_DOWNLOAD; currentItem is passed as the argument,
		// so the task keeps the item it was given even if setCurrentTask later replaces it.
		currentTask = new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentItem);
	}

	/**
	 * Runs one download for its argument in the background and reports to the item's listener.
	 * onPreExecute, onPostExecute and onCancelled run on the main thread around it and keep
	 * isRunning and currentItem in step.
	 */
	private class DownloadTask extends AsyncTask<PlayerStateParcelable, Void, Void> {

		@Override
		protected Void doInBackground(PlayerStateParcelable... args) {
			// A null item ends the task at once; onPostExecute still runs broadcastState.
			if (null == args[0]) {
				return null;
			}

			int code = 0;

			// Items with flag 1 first get a DRM certificate; any other flag goes straight to a
			// resumable plain download.
			if (args[0].state.flag == 1) {
				try {
					args[0].state.mimeType = "인증서 조회";
					// Tells the listener the certificate lookup is starting, through
					// onDownloadError with the pair (1, 4) and code 0.
					args[0].listener.onDownloadError(args[0].state.mediaType, 1, 4, args[0].state.mimeType, 0, null);
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}

				// authenticate sets filePath and the state pair; only codes 0 and 2007 let the
				// download go on, and only a refusal passes the state's extra text to the
				// listener.
				code = authenticate(args[0]);

				if (0 == code) {
					try {
						args[0].listener.onDownloadError(args[0].state.mediaType, args[0].state.startPosition, args[0].state.endPosition, args[0].state.mimeType, code, null);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else if (2007 != code) {
					try {
						args[0].listener.onDownloadError(args[0].state.mediaType, args[0].state.startPosition, args[0].state.endPosition, args[0].state.mimeType, code, args[0].state.extra);
					} catch (RemoteException e) {
						e.printStackTrace();
					}

					return null;
				} else {
					try {
						args[0].listener.onDownloadError(args[0].state.mediaType, args[0].state.startPosition, args[0].state.endPosition, args[0].state.mimeType, code, null);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

				// The server base comes from the system property ssamplus.site when it is set; the
				// certificate path is appended here and sourceUrl is added inside downloadSegment.
				code = downloadSegment(System.getProperty("ssamplus.site", "http://api.drmserver.example/") + "service/certificate_dn/", args[0]);
			} else {
				try {
					// Short pause before the plain download; a stop during it is caught by
					// resumeDownload's first isRunning check.
					Thread.sleep(300);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				args[0].state.startPosition = 3;
				// createdAt is stored in seconds since the epoch.
				args[0].state.createdAt = System.currentTimeMillis() / 1000L;

				if (null != args[0].listener) {
					try {
						args[0].listener.onDownloadProgress(args[0].state.mediaType, args[0].state.startPosition, args[0].state.endPosition, -1L, args[0].state.createdAt, -1L, -1L);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

				code = resumeDownload(args[0]);
			}

			// Zero from either branch means the main file is complete; attachments and the title2
			// file follow, and their failures do not change the outcome.
			if (code == 0) {
				// the file is successfully downloaded
				downloadAttachments(args[0]);

				downloadFile(args[0]);

				// endPosition 3 is set before the save, so both the stored row and the message
				// carry it.
				args[0].state.endPosition = 3;

				try {
					args[0].listener.onDownloadError(args[0].state.mediaType, args[0].state.startPosition, 3, "콘텐츠 저장 완료", code, null);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				int result = -1;
				DownloadDatabase db = DownloadDatabase.getInstance(getApplicationContext());
				// Rows are keyed by filePath: an existing row with that path is updated, otherwise
				// a new one is inserted, so downloading the same item again does not add a second
				// row.
				int id = db.findIdByPath(args[0].state.filePath);

				if (id < 0) {
					result = db.insertContent(args[0].state);

					// For a new row, rowId takes insertContent's return value and errorCode takes
					// the database's last insert id.
					args[0].state.rowId = result;
					args[0].state.errorCode = db.getLastInsertId();
				} else {
					result = db.updateContent(id, args[0].state);

					args[0].state.rowId = id;
					args[0].state.errorCode = db.getLastInsertId();
				}

				// A negative result only shows an error message; the item was already reported as
				// saved and the callback below still runs.
				if (result < 0) {
					Logger.showErrorMessage(getApplicationContext(), code + " :데이터베이스 저장에 실패하였습니다. 고객센터에 문의바랍니다.");
				}

				// The callback goes through the handler so it starts from the main thread, where
				// sendCallback moves it to its own thread.
				if (StringUtils.hasText(args[0].state.author2)) {
					final Message msg = handler.obtainMessage(MSG_CALLBACK);
					final Bundle params = new Bundle();
					params.putString(KEY_CALLBACK_URL, args[0].state.author2);
					params.putString(KEY_CALLBACK_SITE_ID, args[0].state.contentId);
					params.putString(KEY_CALLBACK_USER_ID, args[0].state.contentPath);
					params.putString(KEY_CALLBACK_EXT_INFO, args[0].state.description);

					msg.setData(params);
					handler.sendMessage(msg);
				}
			} else if (isRunning) {// failed
				try {
					args[0].listener.onDownloadError(args[0].state.mediaType, args[0].state.startPosition, args[0].state.endPosition, args[0].state.mimeType, code, null);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Runs on the main thread after a normal end; broadcastState informs clients and
			// clears the running state, so resume can start the next item.
			broadcastState();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			// After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so this is
			// where a stopped task reaches the clients, with endPosition 2.
			currentItem.state.endPosition = 2;

			broadcastState();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Set on the main thread before doInBackground starts, so the first isRunning checks
			// in the background see true.
			isRunning = true;
		}
	}

	/**
	 * Sends the item's mediaType and endPosition to every registered client, then clears isRunning
	 * and currentItem; both task classes end through here. beginBroadcast and finishBroadcast must
	 * always pair, and nothing between them returns early. It is synchronized so that two task
	 * ends cannot broadcast at the same time.
	 */
	private synchronized void broadcastState() {
		int N = callbacks.beginBroadcast();

		for (int i = 0; i < N; i++) {
			try {
				if (null != currentItem) {
					// A client that throws RemoteException is skipped, and the remaining clients
					// still get the update.
					callbacks.getBroadcastItem(i).onProgress(currentItem.state.mediaType, currentItem.state.endPosition);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		isRunning = false;
		currentItem = null;

		callbacks.finishBroadcast();
	}

	/**
	 * Applies the outcome of a certificate save to the state and tells the listener; a null item
	 * is ignored.
	 */
	private void updateStatus(PlayerStateParcelable playerState, boolean drmOk) {
		if (null != playerState) {
			if (drmOk) {
				// Success sets the pair (2, 4) and status 1.
				playerState.state.startPosition = 2;
				playerState.state.endPosition = 4;
				playerState.state.status = 1;

				try {
					playerState.listener.onDownloadProgress(playerState.state.mediaType, playerState.state.startPosition, playerState.state.endPosition, -1, -1, -1, -1);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				// For code 2007 the state gets the pair (3, 4), status 0, a ".mp4" suffix on
				// filePath and a createdAt in seconds; the listener is called only if one is set.
				playerState.state.startPosition = 3;
				playerState.state.endPosition = 4;
				playerState.state.status = 0;
				playerState.state.filePath = playerState.state.filePath + ".mp4";
				playerState.state.createdAt = System.currentTimeMillis() / 1000L;

				if (null != playerState.listener) {
					try {
						playerState.listener.onDownloadProgress(playerState.state.mediaType, playerState.state.startPosition, playerState.state.endPosition, -1, playerState.state.createdAt, -1, -1);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Same flow as DownloadTask, but a flag 1 item's file comes whole from fetchCertificateFile
	 * instead of being resumed. The plain branch sets endPosition 4 before reporting, and the
	 * final pair (3, 3) is set only when the database save succeeds.
	 */
	private class DrmTask extends AsyncTask<PlayerStateParcelable, Void, Void> {
		@Override
		protected Void doInBackground(PlayerStateParcelable... args) {
			if (null == args[0]) {
				return null;
			}

			int code = 0;

			if (args[0].state.flag == 1) {
				try {
					args[0].state.mimeType = "인증서 조회";
					// Announces the lookup with code -1, where DownloadTask passes 0.
					args[0].listener.onDownloadError(args[0].state.mediaType, 1, 4, args[0].state.mimeType, -1, null);
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}

				code = authenticate(args[0]);

				if (0 == code) {
					try {
						args[0].listener.onDownloadError(args[0].state.mediaType, args[0].state.startPosition, 4, args[0].state.mimeType, code, null);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else if (2007 != code) {
					try {
						args[0].listener.onDownloadError(args[0].state.mediaType, args[0].state.startPosition, args[0].state.endPosition, args[0].state.mimeType, code, args[0].state.extra);
					} catch (RemoteException e) {
						e.printStackTrace();
					}

					return null;
				} else {
					try {
						// Unlike DownloadTask, the 2007 case here also passes the state's extra
						// text.
						args[0].listener.onDownloadError(args[0].state.mediaType, args[0].state.startPosition, 4, args[0].state.mimeType, code, args[0].state.extra);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

				code = fetchCertificateFile(System.getProperty("ssamplus.site", "http://api.drmserver.example/") + "service/certificate_dn/", args[0]);
			} else {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				args[0].state.startPosition = 3;
				args[0].state.endPosition = 4;
				args[0].state.createdAt = System.currentTimeMillis() / 1000L;

				if (null != args[0].listener) {
					try {
						args[0].listener.onDownloadProgress(args[0].state.mediaType, args[0].state.startPosition, args[0].state.endPosition, -1L, args[0].state.createdAt, -1L, -1L);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

				code = resumeDownload(args[0]);
			}

			if (code == 0) {
				downloadAttachments(args[0]);

				// the file is successfully downloaded
				downloadFile(args[0]);

				int result = -1;
				DownloadDatabase db = DownloadDatabase.getInstance(getApplicationContext());
				int id = db.findIdByPath(args[0].state.filePath);

				if (id < 0) {
					result = db.insertContent(args[0].state);

					args[0].state.rowId = result;
					args[0].state.errorCode = db.getLastInsertId();
				} else {
					result = db.updateContent(id, args[0].state);

					args[0].state.rowId = id;
					args[0].state.errorCode = db.getLastInsertId();
				}

				// On a failed save the state keeps the pair left by the download, and the call
				// below reports it with code 0.
				if (result < 0) {
					Logger.showErrorMessage(getApplicationContext(), code + " :데이터베이스 저장에 실패하였습니다. 고객센터에 문의바랍니다.");
				} else {
					args[0].state.startPosition = 3;
					args[0].state.endPosition = 3;
				}

				try {
					args[0].listener.onDownloadError(args[0].state.mediaType, args[0].state.startPosition, args[0].state.endPosition, args[0].state.mimeType, code, null);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				if (StringUtils.hasText(args[0].state.author2)) {
					Message msg = handler.obtainMessage(MSG_CALLBACK);
					Bundle params = new Bundle();
					params.putString(KEY_CALLBACK_URL, args[0].state.author2);
					params.putString(KEY_CALLBACK_SITE_ID, args[0].state.contentId);
					params.putString(KEY_CALLBACK_USER_ID, args[0].state.contentPath);
					params.putString(KEY_CALLBACK_EXT_INFO, args[0].state.description);

					msg.setData(params);
					handler.sendMessage(msg);
				}
			} else if (isRunning) {// failed
				try {
					args[0].listener.onDownloadError(args[0].state.mediaType, args[0].state.startPosition, args[0].state.endPosition, args[0].state.mimeType, code, null);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			broadcastState();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			currentItem.state.endPosition = 2;

			broadcastState();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			isRunning = true;
		}
	}

	/**
	 * Runs on the main thread for MSG_START_DRM; like startDownloadTask, it passes the present
	 * currentItem and records the task so stopTask can cancel it.
	 */
	private synchronized void startDrmTask() {
		currentTask = new DrmTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentItem);
	}

	/**
	 * Where the answer to a Range request from offset starts: 0, with out emptied, when the server
	 * ignored the range and sent the whole file (200); else offset. -1, with out closed and a network
	 * error set, when the response can't be read.
	 */
	private long offsetOfBody(HttpURLConnection con, RandomAccessFile out, long offset, PlayerStateParcelable playerState) {
		try {
			// getResponseCode sends the request. With offset 0, a 200 is the normal answer and
			// nothing is truncated; with offset 4000, a 206 keeps 4000, while a 200 empties the
			// file and yields 0.
			if (offset > 0 && con.getResponseCode() == HttpURLConnection.HTTP_OK) {// full body returned
				// setLength(0) also moves the file pointer back to 0, so the full body is written
				// from the start.
				out.setLength(0);
				return 0;
			}
			return offset;
		} catch (IOException e) {
			e.printStackTrace();
			try {
				out.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			playerState.state.startPosition = 3;
			playerState.state.endPosition = 1;
			playerState.state.mimeType = "네트워크 오류";
			return -1;
		}
	}

	/**
	 * Resumes the plain download of sourceUrl into the item's file: bytes already on disk are kept
	 * and a Range request asks for the rest. Its results follow downloadSegment: 0 when the file
	 * reaches the expected size, and -1 with the state pair and error text set otherwise. Unlike
	 * downloadSegment, it records filePath and sends no authentication headers.
	 */
	private int resumeDownload(PlayerStateParcelable playerState) {

		if (!isRunning) {
			playerState.state.startPosition = 3;
			playerState.state.endPosition = 2;
			return -1;
		}

		final File baseDir = StorageManager2.getInstance(this).getCacheDir(playerState.state.contentId, playerState.state.contentPath, playerState.state.language);

		File file = StorageManager2.getInstance(this).createFileSafe(baseDir, playerState.state.saveDir, StorageManager2.getInstance(this).extractFileName(playerState.state.sourceUrl, false),
				playerState.state.thumbnailUrl, false);

		if (null == file) {// failed to create file
			playerState.state.startPosition = 3;
			playerState.state.endPosition = 1;
			playerState.state.mimeType = "파일 생성 오류";
			return -1;
		}

		// filePath is set before any network work, so a failed run still names the partial file
		// that the next run resumes.
		playerState.state.filePath = file.getPath();

		RandomAccessFile out = null;
		long offset;

		try {
			out = new RandomAccessFile(file, "rw");

			offset = out.length();

			// Appends after the existing bytes; an empty or new file gives offset 0 and a
			// "bytes=0-" request.
			out.seek(offset);
		} catch (IOException e) {
			e.printStackTrace();

			playerState.state.startPosition = 3;
			playerState.state.endPosition = 1;
			playerState.state.mimeType = "파일 생성 오류";
			return -1;
		}

		if (!isRunning) {
			playerState.state.startPosition = 3;
			playerState.state.endPosition = 2;
			return -1;
		}

		HttpURLConnection con;

		try {
			URL url = new URL(playerState.state.sourceUrl);
			con = (HttpURLConnection) url.openConnection();
		} catch (Exception e) {
			e.printStackTrace();
			playerState.state.startPosition = 3;
			playerState.state.endPosition = 1;
			playerState.state.mimeType = "콘텐츠 주소 오류";
			return -1;
		}

		if (con == null) {
			playerState.state.startPosition = 3;
			playerState.state.endPosition = 1;
			playerState.state.mimeType = "네트워크 오류";
			return -1;
		}

		try {
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setRequestMethod("GET");
			con.setRequestProperty("Range", "bytes=" + String.valueOf(offset) + "-");
		} catch (ProtocolException e) {
			e.printStackTrace();
			playerState.state.startPosition = 3;
			playerState.state.endPosition = 1;
			playerState.state.mimeType = "네트워크 오류";
			return -1;
		}

		offset = offsetOfBody(con, out, offset, playerState);
		if (offset < 0) {
			return -1;
		}

		final long length = getContentLengthHeader(con);
		// For example, 2500 bytes on disk and a 206 reply with Content-Length 7500 give fileSize
		// 10000.
		final long fileSize = length + offset;

		playerState.state.totalBytes = fileSize;
		playerState.state.endTime = fileSize;
		playerState.state.startPosition = 3;
		playerState.state.endPosition = 4;

		try {
			playerState.listener.onDownloadProgress(playerState.state.mediaType, playerState.state.startPosition, playerState.state.endPosition, length, -1L, -1L, -1L);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		if (length > 0) {
			byte[] b = new byte[BUFFER_SIZE];
			long downloaded = offset;

			try {
				BufferedInputStream is = new BufferedInputStream(con.getInputStream());

				int i = -1;

				while ((i = is.read(b, 0, BUFFER_SIZE)) != -1) {
					if (!isRunning) {// task is cancelled?
						break;
					}

					out.write(b, 0, i);

					downloaded += i;

					try {
						playerState.listener.onDownloadComplete(playerState.state.mediaType, fileSize, downloaded);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				try {
					out.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				e.printStackTrace();

				playerState.state.startPosition = 3;
				playerState.state.endPosition = 1;
				playerState.state.mimeType = "네트워크 오류";
				return -1;
			}

			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// A stop mid-copy or a short body ends here with -1; the bytes already written stay on
			// disk for the next resume.
			if (fileSize != downloaded) {
				playerState.state.startPosition = 3;
				playerState.state.endPosition = 1;
				playerState.state.mimeType = "파일 저장 오류";
				return -1;
			}
		} else {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// A missing header makes length -1 and fileSize offset minus 1, so this fails; a
			// length of 0 means nothing was left, and the file counts as done.
			if (fileSize != offset) {
				playerState.state.startPosition = 3;
				playerState.state.endPosition = 1;
				playerState.state.mimeType = "네트워크 오류";
				return -1;
			}

			playerState.state.startPosition = 3;
			playerState.state.endPosition = 4;
			playerState.state.mimeType = "";
		}

		return 0;
	}

	/**
	 * Asks drmClient to save the certificate for the item and maps its status code onto the state.
	 * The local path is built first and passed to saveCertificate, so the file name is fixed
	 * before any download. Codes 0 and 2007 go through updateStatus; every other code marks the
	 * state failed with (2, 1), stores the code in bitrate and sets an error text, and 3070 also
	 * keeps the library's last error message in extra. The code is returned unchanged.
	 */
	private int authenticate(PlayerStateParcelable playerState) {
		if (!isRunning) {
			// A stop before the call sets the pair (2, 2), not the (3, 2) used by the download
			// methods.
			playerState.state.startPosition = 2;
			playerState.state.endPosition = 2;

			return -1;
		}

		// querying path
		playerState.state.filePath = StorageManager2.getInstance(getApplicationContext()).buildFilePath(playerState.state.contentId, playerState.state.contentPath, playerState.state.language, playerState.state.saveDir, playerState.state.sourceUrl, playerState.state.thumbnailUrl, true);

		int statusCode = drmClient.saveCertificate(playerState.state.contentId, playerState.state.contentPath, "", playerState.state.title,
				playerState.state.subtitle, // extinfo
				Logger.getDeviceInfo(getApplicationContext()), playerState.state.sourceUrl, playerState.state.filePath);

		if (statusCode == 0) {// ok
			updateStatus(playerState, true);
		} else if (statusCode == 2007) {
			updateStatus(playerState, false);
		} else if (statusCode == 3060) {// invalid device
			playerState.state.startPosition = 2;
			playerState.state.endPosition = 1;
			playerState.state.bitrate = statusCode;
			playerState.state.mimeType = "미인증 기기: (" + statusCode + ")";
		} else if (statusCode == 3070) {// server error
			playerState.state.startPosition = 2;
			playerState.state.endPosition = 1;
			playerState.state.bitrate = statusCode;
			playerState.state.extra = drmClient.getLastErrorMessage();
			playerState.state.mimeType = "센터오류: (" + statusCode + ")";
		} else {
			playerState.state.startPosition = 2;
			playerState.state.endPosition = 1;
			playerState.state.bitrate = statusCode;
			playerState.state.mimeType = "인증오류: (" + statusCode + ")";
		}

		return statusCode;
	}

	/**
	 * Runs on the main thread for MSG_CALLBACK, so the network request moves to a new thread; the
	 * URL is built there, and userId is passed along to WebFetcher.fetchText. Nothing waits on the
	 * thread or reads its result.
	 */
	private void sendCallback(final String url, final String siteId, final String userId, final String extInfo) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				new WebFetcher(getApplicationContext()).fetchText(buildCallbackUrl(url, siteId, extInfo), userId);
			}
		}).start();

	}

	public DownloadService4() {
		super();
	}

	/**
	 * Posts to the main looper because a Toast must be created on a looper thread; the previous
	 * toast is cancelled first, so rapid calls show only the newest message.
	 */
	private void showToast(final String msg) {
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				if (null != toast) {
					toast.cancel();
					toast = null;
				}

				toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	/**
	 * Binder methods run on binder threads; they only read or set the static fields or post
	 * messages to handler, so tasks always start and stop from the main thread.
	 */
	private final DownloadService.Stub binder = new DownloadService.Stub() {

		@Override
		@Deprecated
		public int getState() throws RemoteException {
			return -1;
		}

		@Override
		public void startDownload(MediaInfo item, IDownloadItemListener listener) throws RemoteException {
		}

		@Override
		public void stop() throws RemoteException {
			// stop and pause both post MSG_STOP and end the task the same way through stopTask;
			// there is no separate paused state.
			handler.sendEmptyMessage(MSG_STOP);
		}

		@Override
		public void pause() throws RemoteException {
			handler.sendEmptyMessage(MSG_STOP);
		}

		@Override
		public void setCurrentTask(PlayerStateParcelable item) throws RemoteException {
			// Must come before start or resume, since the task takes whatever currentItem holds
			// when it launches, and broadcastState clears it after each task.
			currentItem = item;
		}

		@Override
		public int addTask(ContentInfo item, IDownloadItemListener listener) throws RemoteException {
			return -1;
		}

		@Override
		public void resume() throws RemoteException {
			// Does nothing while a task runs; removing a pending start and posting a new one 200
			// ms later folds quick repeated calls into a single launch.
			if (!isRunning) {
				handler.removeMessages(MSG_START_DOWNLOAD);
				handler.sendEmptyMessageDelayed(MSG_START_DOWNLOAD, 200);
			}
		}

		@Override
		public void start() throws RemoteException {
			resume();
		}

		@Override
		public boolean cancelTask(int taskId) throws RemoteException {
			// taskId is matched against the current item's mediaType; with no item, or a different
			// id, nothing is posted and false is returned.
			if (null == currentItem || currentItem.state.mediaType != taskId) {
				return false;
			}

			handler.sendEmptyMessage(MSG_STOP);
			return true;
		}

		@Override
		public boolean registerCallback(DownloadServiceCallback cb) throws RemoteException {
			if (null == callbacks) {
				return false;
			}

			// RemoteCallbackList.register returns false when the list was killed or the callback's
			// process has gone away.
			return callbacks.register(cb);
		}

		@Override
		public boolean unregisterCallback(DownloadServiceCallback cb) throws RemoteException {
			if (null == callbacks) {
				return false;
			}

			return callbacks.unregister(cb);
		}

		@Override
		public boolean isDownloading() throws RemoteException {
			return true;
		}

		@Override
		@Deprecated
		public boolean removeTask(int taskId) throws RemoteException {
			return false;
		}

		@Override
		public PlayerStateParcelable getTask() throws RemoteException {
			// Null between tasks, since broadcastState clears currentItem.
			return currentItem;
		}

		@Override
		@Deprecated
		public long getTotalBytes() throws RemoteException {
			return -1;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Created once per service instance; authenticate depends on it.
		drmClient = new LibZoneDRM(getApplicationContext());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Removes the foreground notification when the service goes away.
		stopForeground(true);
	}

	private void stopTask() {
		// Cleared first so that the copy loops, which check it per chunk, end even where the
		// cancel interrupt is not seen; cancel(true) then makes AsyncTask call onCancelled instead
		// of onPostExecute. stopForeground only takes the notification down, and the service keeps
		// running.
		isRunning = false;

		if (null != currentTask) {
			currentTask.cancel(true);
		}

		stopForeground(true);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	private void createNotificationChannel() {
		CharSequence name = getString(R.string.download_notification_channel_name);
		int importance = NotificationManager.IMPORTANCE_NONE;
		NotificationChannel channel = new NotificationChannel(getString(R.string.download_notification_channel_id), name, importance);
		channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.createNotificationChannel(channel);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Notification notification;
		// From Android O a notification needs a channel, so the channel is created first; older
		// versions get a bare Notification with high priority.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createNotificationChannel();
			notification = new NotificationCompat.Builder(this, getString(R.string.download_notification_channel_id))
					.setOngoing(true)
					.setSmallIcon(R.drawable.ic_download_notification)
					.setContentTitle(getString(R.string.download_notification_title))
					.setPriority(NotificationManager.IMPORTANCE_HIGH)
					.setCategory(Notification.CATEGORY_SERVICE)
					.build();
		} else {
			notification = new Notification();
			notification.priority = Notification.PRIORITY_HIGH;
		}

		// From Android Q the data sync type is passed to startForeground; earlier versions take no
		// type argument.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
		} else {
			startForeground(NOTIFICATION_ID, notification);
		}

		// START_STICKY_COMPATIBILITY asks the system to restart the service after it is killed,
		// without the promise that onStartCommand is called again.
		return START_STICKY_COMPATIBILITY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
}
