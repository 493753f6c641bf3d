/*
 * Shows a queue of lecture downloads, keeps it in DownloadDatabase and drives a bound download
 * service through it one item at a time. Lectures arrive in the launch intent: LoadDownloadsTask
 * parses and saves the new ones, addItemView builds a row for each, and MSG_START_DOWNLOAD pairs
 * the chosen item with its DownloadCallback in currentDownload and hands it to the service,
 * binding the service first when needed. The service reports per-item progress through
 * DownloadCallback and the end of each task through downloadListener, which picks the next
 * unfinished item and posts MSG_NEXT_DOWNLOAD. All of this shares static state: the parallel
 * downloadItems and downloadCallbacks lists, whose positions match the children of listLayout, and
 * uiHandler, which getInstance or newInstance must create before any message is sent.
 */
package com.renvevex.ssamplusapp.zoonplayer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.adapter.LectureDownloadAdapter;
import com.renvevex.ssamplusapp.common.AppConfig;
import com.renvevex.ssamplusapp.common.AppUtils;
import com.renvevex.ssamplusapp.common.DataLists;
import com.renvevex.ssamplusapp.common.WebViewActivity;
import com.renvevex.ssamplusapp.zoonplayer.widget.SnackbarHelper;
import com.renvevex.ssamplusapp.zoonplayer.widget.ZonePlayerAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import kr.ixtevio.lib.zoneplayer.ZonePlayerApplication;
import kr.ixtevio.lib.zoneplayer.data.PlayerEventListener;
import kr.ixtevio.lib.zoneplayer.data.PlayerMessageKeys;
import kr.ixtevio.lib.zoneplayer.data.ZoneIntentParser;
import kr.ixtevio.lib.zoneplayer.data.ZonePlayerConstants;
import kr.ixtevio.lib.zoneplayer.gui.download.DownloadConstants;
import kr.ixtevio.lib.zoneplayer.gui.download.DownloadDatabase;
import kr.ixtevio.lib.zoneplayer.gui.download.DownloadService4;
import kr.ixtevio.lib.zoneplayer.gui.download.StorageManager2;
import kr.ixtevio.lib.zoneplayer.interfaces.DownloadService;
import kr.ixtevio.lib.zoneplayer.interfaces.DownloadServiceCallback;
import kr.ixtevio.lib.zoneplayer.interfaces.IDownloadItemListener;
import kr.ixtevio.lib.zoneplayer.interfaces.MediaInfo;
import kr.ixtevio.lib.zoneplayer.interfaces.OnProgressListener;
import kr.ixtevio.lib.zoneplayer.interfaces.PlayerStateParcelable;
import kr.ixtevio.lib.zoneplayer.util.Logger;
import kr.ixtevio.lib.zoneplayer.util.PlayerPrefs;
import kr.ixtevio.lib.zoneplayer.util.StringUtils;
import kr.ixtevio.lib.zoneplayer.util.WeakHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialogs opened with this fragment as listener report back through onProgress(dialogId,
 * itemIndex, buttonId). The fragment is also passed to ZoneIntentParser, and onCode and onMessage
 * only post error toasts.
 */
public class DownloadFragment extends Fragment implements HomeRequestListener, ZonePlayerConstants, OnProgressListener, PlayerEventListener, PlayerMessageKeys, DownloadConstants {

    /**
     * Created once in getInstance around the singleton. The per-item callbacks post messages here
     * rather than touching views themselves, and UiHandler applies those messages to the rows.
     */
    private static Handler uiHandler;
    /**
     * Set by MediaReceiver on eject, unmount or removal and cleared on mount and in resetState.
     * While set, downloadListener stops the queue instead of advancing, updateItemView leaves
     * item.height alone and showNoSpaceDialog skips its dialog.
     */
    private static boolean isStorageUnmounted;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Message codes handled by UiHandler. arg1 carries a position in downloadItems for the
     * progress, status, icon, start and next messages, and obj carries the row view where one is
     * needed.
     */
    private static final int MSG_UPDATE_PROGRESS = 1;
    private static final int MSG_UPDATE_STATUS = 2;
    private static final int MSG_UPDATE_ICON = 3;
    private static final int MSG_RELOAD_LIST = 4;
    private static final int MSG_CANCEL_NOTIFICATION = 5;
    private static final int MSG_START_DOWNLOAD = 6;
    private static final int MSG_STOP_DOWNLOAD = 7;
    private static final int MSG_NEXT_DOWNLOAD = 8;
    private static final int MSG_ADD_VIEW = 9;
    private static final int MSG_RESET_CLICK = 10;
    private static final String KEY_STATUS = "status";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_CERT_CODE = "cert-code";
    private static final String KEY_CERT_MESSAGE = "cert-message";
    /**
     * 500 * 1024 * 1024 = 524,288,000 bytes, small enough to compute in int arithmetic before
     * widening to long. hasEnoughSpace refuses to start a download below it.
     */
    private static final long MIN_FREE_SPACE_BYTES = 500 * 1024 * 1024;
    /**
     * Delay before a coalesced progress refresh; isProgressScheduled keeps at most one such
     * message pending.
     */
    private static final int PROGRESS_DELAY_MS = 500;
    /**
     * Used both as the snackbar duration and as the length of the click lock in ItemClickListener.
     */
    private static final int TOAST_DELAY_MS = 4000;
    @SuppressLint("StaticFieldLeak")
    private static DownloadFragment instance;
    @SuppressLint("StaticFieldLeak")
    private static LinearLayout listLayout;
    /**
     * True while an MSG_UPDATE_PROGRESS is pending. It is set in onDownloadComplete and cleared
     * when that message runs, in startCurrentDownload, on MSG_NEXT_DOWNLOAD and in
     * cancelNotification.
     */
    private static boolean isProgressScheduled;
    /**
     * Parallel to downloadCallbacks and to the rows of listLayout. removeItem and clearAllItems
     * change all three at the same positions, and addItemView appends to both lists together when
     * asked to.
     */
    private static ArrayList<MediaInfo> downloadItems = new ArrayList<MediaInfo>();
    private static ArrayList<DownloadCallback> downloadCallbacks = new ArrayList<DownloadCallback>();
    private LayoutInflater inflater;
    /**
     * Launch intent carrying lectures to queue. newInstance sets it, and LoadDownloadsTask parses
     * it and then sets it to null.
     */
    private Intent intent;
    private static NotificationManager notificationManager;
    /**
     * Built by showDownloadNotification and re-posted under the same id, 1024, by
     * updateNotificationProgress; cancelNotification removes that id.
     */
    private static Notification notification;
    private static RemoteViews notificationViews;
    /**
     * Task handed to the service: the item paired with its DownloadCallback. Null means no task is
     * running. downloadListener.onProgress clears it whenever a task ends, and click handling
     * tests it to choose between stopping and starting.
     */
    public static PlayerStateParcelable currentDownload;
    private DownloadDatabase downloadManager;
    private static DownloadService downloadService;
    /**
     * Set from the return of registerCallback. startDownloadService binds only while it is false,
     * and stopDownloadService unbinds only while it is true.
     */
    private static boolean isServiceBound;
    private boolean isNotificationAllowed;
    /**
     * Set after a stop so byte reports still arriving do not re-post the notification;
     * showDownloadNotification clears it for the next task.
     */
    private boolean notificationCancelled;
    private MediaReceiver mediaReceiver;
    private NetworkReceiver networkReceiver;
    /**
     * While true, clearAllItems does nothing and a click on the running row does not stop it;
     * resetState clears it.
     */
    private boolean isListLocked;
    public static Boolean downloadActive;
    /**
     * The chained assignment gives both fields Boolean.FALSE, because downloadActive is assigned
     * inside the expression.
     */
    public static Boolean downloadFinished = downloadActive = Boolean.FALSE;

    /**
     * Service-wide callback, registered in onServiceConnected, called when a task ends.
     * startPosition is the lecture key (mediaType) and endPosition the final state. It returns on
     * pause, stops the queue when storage went away, and otherwise moves to the next unfinished
     * item.
     */
    public static DownloadServiceCallback downloadListener = new DownloadServiceCallback.Stub() {

        @Override
        public void onProgress(int startPosition, int endPosition) throws RemoteException {
            // Cleared first so that clicks see no running task while the next one is chosen.
            DownloadFragment.currentDownload = null;

            // Without large external storage, external saving is turned off in both the preference
            // and StorageManager2 before anything else reads them.
            if (!StorageManager2.getInstance(ZonePlayerApplication.appContext).hasLargeExternal()) {
                PlayerPrefs.setUseExtSdcard(ZonePlayerApplication.appContext, false);
                StorageManager2.getInstance(ZonePlayerApplication.appContext).setUseExternal(false);
            }

            // 2: paused
            if (endPosition == 2) {
                Logger.logDebug("paused download");
                Logger.showToast(ZonePlayerApplication.appContext, "다운로드가 중지 되었습니다.");
                return;
            }

            // An unmounted card ends the queue instead of starting the next item on missing
            // storage.
            if (isStorageUnmounted) {
                uiHandler.sendEmptyMessage(MSG_STOP_DOWNLOAD);
                return;
            }

            // Position of the task that ended, or -1 if it is no longer listed.
            int currentIndex = instance.indexOfLecture(startPosition);

            // 3: completed; the finished item is removed, so the next one moves into its index
            if (endPosition == 3) {
                // Acts only when a database record was deleted. State 2 is broadcast while the
                // item is still listed, because sendDownloadStateBroadcast reads it. removeItem
                // then shifts the next item into currentIndex. Example: with keys [5, 7, 9], when
                // task 5 completes, currentIndex 0 then points at key 7.
                if (instance.downloadManager.deleteItem(startPosition) > 0) {
                    instance.sendDownloadStateBroadcast(currentIndex, 2);
                    instance.removeItem(currentIndex);
                    downloadFinished = Boolean.FALSE;
                    Logger.showToast(ZonePlayerApplication.appContext, "다운로드가 완료되었습니다. 다운로드 보관함으로 이동해주세요.");
                }
            } else {
                // Any other state keeps the item and moves past it. A key that is not listed goes
                // from -1 to 0, so the scan starts at the top.
                ++currentIndex;
            }

            // Past the end there is nothing to start. With an empty list the bound is -1, so any
            // index stops the queue.
            if (currentIndex > downloadItems.size() - 1) {
                uiHandler.sendEmptyMessage(MSG_STOP_DOWNLOAD);
                return;
            }

            // find the next item that is not completed yet
            while (true) {
                // Walks forward to the first item with a state below 3. It ends with -1 when it
                // runs off the end or reading the list fails. Example: keys [7, 9] with states [3,
                // 1], scanned from index 0, give index 1.
                int state;

                try {
                    if (currentIndex >= downloadItems.size()) {
                        currentIndex = -1;
                        break;
                    }
                    state = downloadItems.get(currentIndex).endPosition;
                } catch (Exception e) {
                    e.printStackTrace();
                    currentIndex = -1;
                    break;
                }

                if (state < 3) {
                    break;
                }
                currentIndex++;
            }

            if (currentIndex > -1) {
                Logger.logDebug("next download index: " + currentIndex);
                // A pending MSG_START_DOWNLOAD is dropped so that only this item starts, one
                // second later, with its position in arg1.
                uiHandler.removeMessages(MSG_START_DOWNLOAD);
                Message message = uiHandler.obtainMessage(MSG_NEXT_DOWNLOAD, currentIndex, -1);
                uiHandler.sendMessageDelayed(message, 1000);
            } else {
                uiHandler.sendEmptyMessage(MSG_STOP_DOWNLOAD);
            }
        }
    };

    String titleText = "";
    String subtitleText = "";
    String descriptionText = "";
    /**
     * Read from the fragment arguments in onCreateView.
     */
    String vodWidType = "";

    private boolean isClickLocked = false;
    private String param1;
    private String param2;
    private View placeholderView;

    /**
     * Set in onCreateView; lecBasketSeq and lectureSeq come from the arguments and are passed to
     * the adapter.
     */
    Context activity;
    int lecBasketSeq;
    int lectureSeq;
    int sequenceNumber;

    LectureDownloadAdapter adapter;

    /**
     * Each dialog helper does nothing once the fragment is detached. The number passed selects the
     * dialog and comes back as dialogId in onProgress, which acts on 1, 13, 14, 27, 28, 29 and 33
     * and ignores the others.
     */
    private void showStopDownloadDialog() {
        if (getActivity() != null) {
            ZonePlayerAlertDialog.newInstanceWithListener(32, this)
                    .show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
        }
    }

    private void showMediaEjectDialog() {
        if (getActivity() != null) {
            ZonePlayerAlertDialog.newInstanceWithListener(34, this)
                    .show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
        }
    }

    private void showAlertDialog() {
        if (getActivity() != null) {
            ZonePlayerAlertDialog.newInstanceWithListener(1, this)
                    .show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
        }
    }

    private void showDeleteDialog() {
        if (getActivity() != null) {
            ZonePlayerAlertDialog.newInstanceWithListener(23, this)
                    .show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
        }
    }

    private void showExitDialog() {
        if (getActivity() != null) {
            ZonePlayerAlertDialog.newInstanceWithListener(25, this)
                    .show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
        }
    }

    /**
     * index is a downloadItems position and comes back as itemIndex; case 33 retries the start
     * with it.
     */
    private void showStorageErrorDialog(int index) {
        if (getActivity() != null) {
            ZonePlayerAlertDialog.newInstanceWithCode(33, index, this)
                    .show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
        }
    }

    /**
     * The message is formatted into the REASON string resource before the dialog is shown.
     */
    private void showMessageDialog(String message) {
        if (getActivity() != null) {
            ZonePlayerAlertDialog.newInstanceWithMessage(35, 0, getString(R.string.REASON, message), this)
                    .show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
        }
    }

    private void showAllDeletedMessage() {
        Logger.showToast(ZonePlayerApplication.appContext, "진행중인 다운로드 파일이 모두 삭제되었습니다.");
    }

    /**
     * The notification cancel is queued one second ahead even when no dialog can be shown. The
     * dialog itself is skipped while storage is flagged unmounted.
     */
    private void showNoSpaceDialog() {
        uiHandler.sendEmptyMessageDelayed(MSG_CANCEL_NOTIFICATION, 1000);

        if (getActivity() != null) {
            if (isStorageUnmounted) return;

            ZonePlayerAlertDialog.newInstanceWithListener(31, this)
                    .show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
        }
    }

    /**
     * True only when the database returns a non-null, non-empty list.
     */
    private boolean hasDownloads() {
        ArrayList<MediaInfo> downloads = downloadManager.getAllItems();

        return downloads != null && downloads.size() > 0;
    }

    /**
     * time is in seconds, hence the multiplication by 1000. Calendar.MONTH counts from 0, hence
     * month + 1: a March date gives 2 and prints "03". The default time zone decides the day.
     */
    @SuppressLint("DefaultLocale")
    private String formatDate(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000L);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return String.format("%04d.%02d.%02d", year, month + 1, day);
    }

    /**
     * Locale.US fixes '.' as the decimal point. Callers pass bytes divided by 1024000.0, so
     * 5,120,000 bytes prints "5.0".
     */
    private String formatMegabytes(double size) {
        return String.format(Locale.US, "%.1f", size);
    }

    /**
     * mediaType is the lecture key held by listeners, callbacks and dialogs. Mapping it to the
     * current position here keeps them valid after removals shift positions. Returns the first
     * match, or -1 when the key is absent.
     */
    private int indexOfLecture(int lectureNumber) {
        for (int i = 0; i < downloadItems.size(); i++) {
            if (lectureNumber == downloadItems.get(i).mediaType)
                return i;
        }

        return -1;
    }

    /**
     * Creates the singleton and, only once, the UiHandler that refers to it.
     */
    public static DownloadFragment getInstance() {
        if (instance == null) {
            instance = new DownloadFragment();
        }

        if (uiHandler == null) {
            uiHandler = new UiHandler(instance);
        }

        return instance;
    }

    /**
     * Only a non-null bundle replaces intent; otherwise the previous value stays.
     */
    public static DownloadFragment newInstance(Bundle extras) {
        instance = DownloadFragment.getInstance();

        if (extras != null) {
            instance.intent = extras.getParcelable("intent");
        }

        return instance;
    }

    /**
     * Runs for MSG_UPDATE_ICON. The size check drops messages whose position went stale after
     * removals. States 1 and 2 show the start button, 4 shows the stop button and 3 shows the
     * final size; any other state leaves the row as it is.
     */
    private void updateItemIcon(View itemLayout, int index) {
        if (downloadItems.size() > index) {
            MediaInfo item = downloadItems.get(index);
            ImageView imageView = (ImageView) itemLayout.findViewById(R.id.imageView_StartOrResume);
            TextView bytesTextView = (TextView) itemLayout.findViewById(R.id.textView_ProgressBytes_StartOrResume);

            switch (item.endPosition) {
                case 1:
                case 2:
                    imageView.setImageResource(R.drawable.list_btn_start);
                    break;

                case 3:
                    bytesTextView.setText(String.format("%s MB", formatMegabytes(item.fileSize / 1024000.0d)));
                    break;

                case 4:
                    imageView.setImageResource(R.drawable.list_btn_stop);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Runs inside doInBackground, so parsing stays off the handler's thread. Returns null without
     * an intent, which LoadDownloadsTask treats as nothing to add.
     */
    private ArrayList<MediaInfo> loadIntentLectures() {
        if (intent != null) {
            return (ArrayList<MediaInfo>) new ZoneIntentParser(ZonePlayerApplication.appContext, intent, this).parse();
        }

        return null;
    }

    /**
     * Example: 400 MB usable is below 524,288,000 bytes, so this returns false and the start
     * handlers show the no-space dialog instead.
     */
    private boolean hasEnoughSpace() {
        StorageManager2 storageManager = StorageManager2.getInstance(ZonePlayerApplication.appContext);
        long usableSpace = storageManager.getUsableSpace();
        Logger.logDebug("usable-space: " + usableSpace);
        return usableSpace >= MIN_FREE_SPACE_BYTES;
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing WebViewActivity forward instead of stacking a
     * new one when the notification is tapped.
     */
    private Intent createWebViewIntent() {
        Intent intent = new Intent(ZonePlayerApplication.appContext, WebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Runs for MSG_UPDATE_PROGRESS. States 1 and 3 are skipped, so an error text or a final size
     * stays in place. The percentage truncates: 2,048,000 of 8,192,000 bytes gives 25, shown as
     * "2.0 MB / 8.0 MB" and "25 %". The same values go to the notification.
     */
    @SuppressLint("SetTextI18n")
    private void updateProgressView(View itemLayout, int index) {
        if (downloadItems.size() > index) {
            MediaInfo item = downloadItems.get(index);

            if (item.endPosition != 3 && item.endPosition != 1) {
                TextView bytesTextView = (TextView) itemLayout.findViewById(R.id.textView_ProgressBytes_StartOrResume);
                TextView percentTextView = (TextView) itemLayout.findViewById(R.id.textView_ProgressPercent_StartOrResume);
                ProgressBar progressBar = (ProgressBar) itemLayout.findViewById(R.id.progressBar_StartOrResume);
                int percent = (int) ((item.sizeBytes / (double) item.fileSize) * 100);

                String text = formatMegabytes(item.sizeBytes / 1024000.0d) + " MB / " +
                        formatMegabytes(item.fileSize / 1024000.0d) + " MB";
                bytesTextView.setText(text);
                percentTextView.setText(percent + " %");
                progressBar.setProgress(percent);
                updateNotificationProgress(text, percent);
            }
        }
    }

    /**
     * Does nothing when notifications are off or already cancelled. Otherwise it removes id 1024
     * and lets the next byte report schedule a refresh.
     */
    private void cancelNotification() {
        if (!isNotificationAllowed) return;
        if (notificationCancelled) return;
        if (notificationManager != null) {
            notificationManager.cancel(1024);
        }
        isProgressScheduled = false;
    }

    /**
     * Synchronized like addItemView so that the two lists and the rows change together. index must
     * be valid; callers get it from indexOfLecture. The lecture key is read before removal so that
     * the database record can be deleted by it.
     */
    @SuppressLint("InflateParams")
    private synchronized void removeItem(int index) {
        int lectureNumber = downloadItems.get(index).mediaType;
        downloadItems.remove(index);
        downloadCallbacks.remove(index);
        if (listLayout != null) {
            listLayout.removeViewAt(index);
        }
        downloadManager.deleteItem(lectureNumber);
    }

    private void resetState() {
        isListLocked = false;
        isStorageUnmounted = false;
    }

    /**
     * Runs from onDestroyView. Completed items are removed first, and i-- revisits the slot the
     * next item shifted into. The database is then rewritten in list order, with the position as
     * the stored index. Example: states [3, 1, 3, 2] leave two items, saved at 0 and 1.
     */
    private void reloadDownloadQueue() {
        for (int i = 0; i < downloadItems.size(); i++) {
            if (downloadItems.get(i).endPosition == 3) {
                removeItem(i);
                i--;
            }
        }

        downloadManager.clearAll();

        for (int i = 0; i < downloadItems.size(); i++) {
            MediaInfo item = downloadItems.get(i);
            downloadManager.saveItem(item, item.mediaType, i, item.durationMs);
        }
    }

    /**
     * Sends a broadcast limited to this app's package, with JSON holding the position, the two
     * name fields and the state. State 1 is sent on start and 2 on completion. index must still be
     * a valid position in downloadItems.
     */
    private void sendDownloadStateBroadcast(int index, int state) {
        MediaInfo item = downloadItems.get(index);
        JSONObject json = new JSONObject();

        try {
            json.put("index", index);
            json.put("lecture-name", item.savePath);
            json.put("file-name", item.sourceUrl);
            json.put("state", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent("kr.ixtevio.lib.DownloadStateReceiver");
        intent.putExtra("data", json.toString());
        intent.setPackage(ZonePlayerApplication.appContext.getPackageName());
        ZonePlayerApplication.appContext.sendBroadcast(intent);
    }

    /**
     * Deletes the partial files of unfinished items only, so files of completed items (state 3)
     * stay. It then clears the database, both lists and the rows.
     */
    private void clearAllItems() {
        if (isListLocked) return;

        MediaInfo item;

        for (int i = 0; i < downloadItems.size(); i++) {
            item = downloadItems.get(i);

            if (item.endPosition != 3) {
                StorageManager2.getInstance(ZonePlayerApplication.appContext).deletePath(item.filePath);
            }
        }

        downloadManager.clearAll();
        downloadItems.clear();
        downloadCallbacks.clear();
        if (listLayout != null) {
            listLayout.removeAllViews();
        }
    }

    /**
     * Adds eight fixed rows, keyed 0 to 7, through addItemView without adding them to
     * downloadItems or downloadCallbacks.
     */
    private class SampleDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            MediaInfo item;
            DownloadCallback callback;

            for (int i = 0; i < 8; i++) {
                item = new MediaInfo();
                callback = new DownloadCallback();
                item.mediaType = i;
                item.contentId = "59";
                item.contentName = "샘플학원";
                item.contentPath = "guest";
                item.thumbnailUrl = "HD";
                item.fileHash = "3621";
                item.sourceUrl = "/media/SAMPLE/PRIVATE/LEC/2016/L161105020/L161105020_46_H.mp4";
                item.flag = 1;
                item.language = "abcd";
                item.publisher = "패키지 A";
                item.saveDir = "000" + i;
                item.savePath = "홍길동 선생님 " + i;
                addItemView(item, callback, false);
            }
        }
    }

    /**
     * Registers only when external-card saving is on, and only once: a non-null mediaReceiver
     * means the receiver is already registered.
     */
    private void registerMediaReceiver() {
        if (ZonePlayerApplication.appContext == null) return;

        if (!PlayerPrefs.isUseExtSdcard(ZonePlayerApplication.appContext)) {
            return;
        }

        if (mediaReceiver != null) return;

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file: URI as data, and an IntentFilter without a scheme does
        // not match intents that have data, so none of the actions would arrive without this line.
        filter.addDataScheme("file");
        mediaReceiver = new MediaReceiver();
        ZonePlayerApplication.appContext.registerReceiver(mediaReceiver, filter);
    }

    /** Hands currentDownload to the bound service, starts it and shows its notification. */
    private void startCurrentDownload() {
        // Reset so the first byte report of the new task can schedule a refresh. Needs a non-null
        // downloadService and currentDownload.
        isProgressScheduled = false;
        try {
            DownloadFragment.downloadService.setCurrentTask(currentDownload);
            DownloadFragment.downloadService.start();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The notification is shown even if the remote calls failed. Its title is the item's
        // savePath, the same text the row shows as the course name.
        showDownloadNotification(currentDownload.state.savePath);
    }

    /**
     * startService keeps the service running past unbinding. bindService leads to
     * onServiceConnected, which starts currentDownload if it is set. The guard avoids binding
     * twice.
     */
    private void startDownloadService() {
        if (DownloadFragment.downloadService == null && !isServiceBound) {
            ZonePlayerApplication.appContext.startService(new Intent(ZonePlayerApplication.appContext, DownloadService4.class));
            ZonePlayerApplication.appContext.bindService(new Intent(ZonePlayerApplication.appContext, DownloadService4.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Runs for MSG_UPDATE_STATUS after an error report. Unless storage is flagged unmounted,
     * item.height records which storage is in use. State 1 shows the error message kept in
     * mimeType in place of the percentage, and state 3 hides everything but the size.
     */
    @SuppressLint("SetTextI18n")
    private void updateItemView(View itemLayout, int index) {
        if (downloadItems.size() > index) {
            MediaInfo item = downloadItems.get(index);

            if (!isStorageUnmounted) {
                if (PlayerPrefs.isUseExtSdcard(ZonePlayerApplication.appContext)) {
                    item.height = 2;
                    Logger.logDebug("외부 저장소 사용");
                } else {
                    item.height = 1;
                    Logger.logDebug("내부 저장소 사용");
                }
            }

            TextView bytesTextView = (TextView) itemLayout.findViewById(R.id.textView_ProgressBytes_StartOrResume);
            TextView percentTextView = (TextView) itemLayout.findViewById(R.id.textView_ProgressPercent_StartOrResume);
            ProgressBar progressBar = (ProgressBar) itemLayout.findViewById(R.id.progressBar_StartOrResume);
            ImageView imageView = (ImageView) itemLayout.findViewById(R.id.imageView_StartOrResume);

            switch (item.endPosition) {
                case 1: {
                    int percent = (int) ((item.sizeBytes / (double) item.fileSize) * 100);
                    String text = formatMegabytes(item.sizeBytes / 1024000.0d) + " MB / " +
                            formatMegabytes(item.fileSize / 1024000.0d) + " MB";
                    bytesTextView.setText(text);
                    progressBar.setProgress(percent);
                    imageView.setImageResource(R.drawable.list_btn_start);
                    percentTextView.setText(item.mimeType);
                    break;
                }

                case 2: {
                    int percent = (int) ((item.sizeBytes / (double) item.fileSize) * 100);
                    String text = formatMegabytes(item.sizeBytes / 1024000.0d) + " MB / " +
                            formatMegabytes(item.fileSize / 1024000.0d) + " MB";
                    bytesTextView.setText(text);
                    percentTextView.setText(percent + " %");
                    progressBar.setProgress(percent);
                    imageView.setImageResource(R.drawable.list_btn_start);
                    break;
                }

                case 3:
                    bytesTextView.setText(String.format("%s MB", formatMegabytes(item.fileSize / 1024000.0d)));
                    percentTextView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                    break;

                case 4:
                    imageView.setImageResource(R.drawable.list_btn_stop);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Uses the same checks as registerMediaReceiver, including the external-card preference.
     */
    private void unregisterMediaReceiver() {
        if (ZonePlayerApplication.appContext == null) return;

        if (!PlayerPrefs.isUseExtSdcard(ZonePlayerApplication.appContext))
            return;

        if (mediaReceiver != null) {
            ZonePlayerApplication.appContext.unregisterReceiver(mediaReceiver);
            mediaReceiver = null;
        }
    }

    private void unregisterNetworkReceiver() {
        if (ZonePlayerApplication.appContext == null) return;

        if (networkReceiver != null) {
            ZonePlayerApplication.appContext.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    /**
     * Unbinds before stopping, then clears both static references so the next start binds again.
     */
    private void stopDownloadService() {
        if (DownloadFragment.downloadService != null && isServiceBound) {
            ZonePlayerApplication.appContext.unbindService(serviceConnection);
            ZonePlayerApplication.appContext.stopService(new Intent(ZonePlayerApplication.appContext, DownloadService4.class));
            DownloadFragment.downloadService = null;
            isServiceBound = false;
        }
    }

    /**
     * Posting the same id again replaces the shown notification, and setOnlyAlertOnce keeps these
     * updates silent.
     */
    private void updateNotificationProgress(String text, int percent) {
        if (!isNotificationAllowed) return;
        if (notificationCancelled) return;
        if (notificationManager != null && notificationViews != null) {
            notificationViews.setTextViewText(R.id.textView_ProgressBytes_Notification, text);
            notificationViews.setTextViewText(R.id.textView_ProgressPercent_Notification, percent + "%");
            notificationViews.setProgressBar(R.id.progressBar_Notification, 100, percent, false);
            notificationManager.notify(1024, notification);
        }
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    private synchronized void addItemView(MediaInfo item, DownloadCallback callback, boolean listAdd) {
        // Inflates a row and fills it from item. Listeners are keyed by mediaType so they stay
        // valid when positions shift. The row is attached through MSG_ADD_VIEW, in call order.
        // Only when listAdd is true does the item join downloadItems and downloadCallbacks.
        View itemLayout = inflater.inflate(R.layout.widget_download_list, null);
        TextView school = (TextView) itemLayout.findViewById(R.id.textView_Title);
        TextView cour = (TextView) itemLayout.findViewById(R.id.textView_Cour);
        ImageView imgChk = (ImageView) itemLayout.findViewById(R.id.imageView_StartOrResume);
        TextView fileSize = (TextView) itemLayout.findViewById(R.id.textView_ProgressBytes_StartOrResume);
        TextView PerBytes = (TextView) itemLayout.findViewById(R.id.textView_ProgressPercent_StartOrResume);
        ProgressBar pro = (ProgressBar) itemLayout.findViewById(R.id.progressBar_StartOrResume);

        pro.setMax(100);
        school.setText(item.publisher);
        cour.setText(item.savePath);

        imgChk.setOnClickListener(new ItemClickListener(item.mediaType, imgChk));
        itemLayout.setOnLongClickListener(new ItemLongClickListener(item.mediaType));
        switch (item.endPosition) {
            case 1:
            case 2:
            case 4:
                double percent = (item.sizeBytes / (double) item.fileSize) * 100;

                // The bytes text is set only when the total size is known (positive); otherwise
                // the layout's text stays.
                if (item.fileSize > 0L) {
                    String text = formatMegabytes(item.sizeBytes / 1024000.0d) + " MB / " +
                            formatMegabytes(item.fileSize / 1024000.0d) + " MB";
                    fileSize.setText(text);
                }

                if (item.endPosition == 1) {
                    PerBytes.setText(item.mimeType);
                } else {
                    PerBytes.setText((int) percent + " %");
                }

                pro.setProgress((int) percent);
                break;

            case 3:
                fileSize.setText(String.format("%s MB", formatMegabytes(item.fileSize / 1024000.0d)));
                PerBytes.setVisibility(View.GONE);
                pro.setVisibility(View.GONE);
                imgChk.setVisibility(View.GONE);
                break;

            default:
                break;
        }

        // Overrides the icon set by state: only the row of currentDownload shows the stop button.
        if (currentDownload != null) {
            if (currentDownload.state.mediaType == item.mediaType) {
                imgChk.setImageResource(R.drawable.list_btn_stop);
            } else {
                imgChk.setImageResource(R.drawable.list_btn_start);
            }
        } else {
            imgChk.setImageResource(R.drawable.list_btn_start);
        }

        if (listAdd) {
            downloadItems.add(item);
            downloadCallbacks.add(callback);
        }

        // Binds the row so this callback's messages update it.
        callback.setItemView(itemLayout);

        Message message = uiHandler.obtainMessage(MSG_ADD_VIEW, 0, 0, itemLayout);
        uiHandler.sendMessage(message);
    }

    /**
     * Completes the start path. When MSG_START_DOWNLOAD found no service it only set
     * currentDownload, and the task starts here once the binder arrives.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            if (iBinder != null) {
                DownloadFragment.downloadService = DownloadService.Stub.asInterface(iBinder);

                if (DownloadFragment.downloadService != null) {
                    try {
                        // isServiceBound follows the result of registerCallback; a RemoteException
                        // leaves it unchanged.
                        isServiceBound = DownloadFragment.downloadService.registerCallback(DownloadFragment.downloadListener);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    if (currentDownload != null) {
                        startCurrentDownload();
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if (DownloadFragment.downloadService != null) {
                try {
                    DownloadFragment.downloadService.unregisterCallback(DownloadFragment.downloadListener);
                    DownloadFragment.downloadService = null;
                    isServiceBound = false;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * For code 29, index is the lecture key, not a position.
     */
    private void showItemDeleteDialog(int index) {
        if (getActivity() == null) return;

        ZonePlayerAlertDialog.newInstanceWithCode(29, index, this)
                .show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
    }

    private void showCancelAllDialog() {
        if (getActivity() != null) {
            ZonePlayerAlertDialog.newInstanceWithListener(28, this)
                    .show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
        }
    }

    private void showRemoveItemDialog(int index) {
        if (getActivity() != null) {
            ZonePlayerAlertDialog.newInstanceWithCode(27, index, this)
                    .show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
        }
    }

    /**
     * Example: total 5 and skip 2 show ALREADY_ADDED2. Skip 0 shows SUCCESS_ADD, and skip equal to
     * total shows ALREADY_ADDED.
     */
    @SuppressLint("DefaultLocale")
    public void showResultToast(int total, int skip) {
        if (skip == 0) {
            Toast.makeText(ZonePlayerApplication.appContext, R.string.SUCCESS_ADD, Toast.LENGTH_SHORT).show();
        } else if (total == skip) {
            Toast.makeText(ZonePlayerApplication.appContext, R.string.ALREADY_ADDED, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ZonePlayerApplication.appContext, R.string.ALREADY_ADDED2, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs an attached activity, which is finished after WebViewActivity starts.
     */
    public void goToWebView() {
        AppUtils.log("uid=" + AppConfig.userId);
        startActivity(new Intent(getActivity(), WebViewActivity.class));
        getActivity().finish();
    }

    /**
     * Sets downloadManager and inflater, which refreshList and addItemView need, so this must run
     * before onViewCreated binds the list.
     */
    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
            lecBasketSeq = getArguments().getInt("lec_basket_seq");
            lectureSeq = getArguments().getInt("lecture_seq");
            vodWidType = getArguments().getString("vod_widType");
        }

        activity = getActivity();
        downloadManager = DownloadDatabase.getInstance(ZonePlayerApplication.appContext);
        adapter = new LectureDownloadAdapter(activity, DataLists.listTwo, lecBasketSeq, lectureSeq, this);
        this.inflater = inflater;

        return inflater.inflate(R.layout.fragment_download, null);
    }

    /**
     * Keeps the container in a static field and fills it from memory or from the database.
     */
    public void bindListtView(View rootView) {
        listLayout = (LinearLayout) rootView.findViewById(R.id.layout_ContentView);
        refreshList();
    }

    /**
     * Compacts the queue, then clears the flags and the media receiver. The static lists stay for
     * the next view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        reloadDownloadQueue();
        resetState();
        unregisterMediaReceiver();
    }


    /**
     * When memory is empty, rows are built from the database and the items are added to the lists.
     * Otherwise rows are rebuilt for the items in memory, reusing each item's callback and making
     * a new one where none exists. Existing rows are removed first so that none appear twice.
     */
    public void refreshList() {
        ArrayList<MediaInfo> downloads = downloadManager.getAllItems();

        if (listLayout != null) {
            listLayout.removeAllViews();
        }

        DownloadCallback callback;

        if (downloadItems.size() == 0 && downloads.size() > 0) {
            for (MediaInfo item : downloads) {
                callback = new DownloadCallback();
                addItemView(item, callback, true);
            }
        } else {
            for (int i = 0; i < downloadItems.size(); i++) {
                callback = downloadCallbacks.size() > i ? downloadCallbacks.get(i) : new DownloadCallback();
                addItemView(downloadItems.get(i), callback, false);
            }
        }
    }

    /**
     * Takes the database and an inflater from the application context, so it can fill the list
     * without onCreateView, then queues a load.
     */
    public void reloadData() {
        downloadManager = DownloadDatabase.getInstance(ZonePlayerApplication.appContext);
        inflater = (LayoutInflater) ZonePlayerApplication.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        registerMediaReceiver();
        refreshList();
        startLoadTask();
    }


    /**
     * Dispatches on msg.what to the fragment returned by getReferent, so row and list changes
     * happen on this handler's thread in the order they were posted.
     */
    private static class UiHandler extends WeakHandler<DownloadFragment> {
        UiHandler(DownloadFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadFragment activity = getReferent();

            switch (msg.what) {
                // Clearing the flag afterwards lets the next byte report schedule another refresh.
                case MSG_UPDATE_PROGRESS:
                    activity.updateProgressView((View) msg.obj, msg.arg1);
                    isProgressScheduled = false;
                    break;

                case MSG_UPDATE_STATUS:
                    activity.updateItemView((View) msg.obj, msg.arg1);

                    Bundle bundle = msg.getData();
                    int certCode = bundle.getInt(KEY_CERT_CODE);
                    String certMessage = bundle.getString(KEY_CERT_MESSAGE);

                    // The snackbar appears only for code 3070 with a non-empty message, while the
                    // fragment shows its view, and stays for TOAST_DELAY_MS (4000 ms).
                    if (certCode == 3070 && StringUtils.hasText(certMessage) && ZonePlayerApplication.appContext != null && activity.getView() != null) {
                        SnackbarHelper.showText(activity.getView(), certMessage, TOAST_DELAY_MS);
                    }

                    break;

                case MSG_UPDATE_ICON:
                    activity.updateItemIcon((View) msg.obj, msg.arg1);
                    break;

                case MSG_RELOAD_LIST:
                    activity.startLoadTask();
                    break;

                case MSG_CANCEL_NOTIFICATION:
                    if (activity != null)
                        activity.cancelNotification();
                    break;

                // arg1 is a downloadItems position. Without enough space the handler returns and
                // currentDownload stays unset. Otherwise the item and its callback become
                // currentDownload, state 1 is broadcast, and the task starts now or once the
                // service binds.
                case MSG_START_DOWNLOAD:
                    if (!activity.hasEnoughSpace()) {
                        activity.showNoSpaceDialog();
                        return;
                    }

                    currentDownload = new PlayerStateParcelable(downloadItems.get(msg.arg1), downloadCallbacks.get(msg.arg1));
                    activity.sendDownloadStateBroadcast(msg.arg1, 1);
                    if (DownloadFragment.downloadService != null) {
                        activity.startCurrentDownload();
                    } else {
                        activity.startDownloadService();
                    }
                    break;

                // Posted by downloadListener one second after a task ends. It works like a start
                // but also clears isProgressScheduled.
                case MSG_NEXT_DOWNLOAD:
                    if (!activity.hasEnoughSpace()) {
                        activity.showNoSpaceDialog();
                        return;
                    }

                    currentDownload = new PlayerStateParcelable(downloadItems.get(msg.arg1), downloadCallbacks.get(msg.arg1));
                    activity.sendDownloadStateBroadcast(msg.arg1, 1);
                    isProgressScheduled = false;

                    if (DownloadFragment.downloadService != null) {
                        activity.startCurrentDownload();
                    } else {
                        activity.startDownloadService();
                    }

                    break;

                // Does nothing without a service. The notification is marked cancelled last, so
                // byte reports still in flight do not bring it back.
                case MSG_STOP_DOWNLOAD:
                    if (DownloadFragment.downloadService != null) {
                        try {
                            DownloadFragment.downloadService.stop();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        activity.cancelNotification();
                        uiHandler.sendEmptyMessageDelayed(MSG_CANCEL_NOTIFICATION, 1000);
                        activity.stopDownloadService();
                        activity.notificationCancelled = true;
                    }
                    break;

                // obj is the row; it is dropped if no container is bound.
                case MSG_ADD_VIEW:
                    if (listLayout != null) {
                        listLayout.addView((View) msg.obj);
                    }
                    break;

                // Ends the click lock set in ItemClickListener.
                case MSG_RESET_CLICK:
                    activity.isClickLocked = false;
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Per-item listener passed to the service inside currentDownload. Each report finds its item
     * by mediaType, because positions shift. It changes the item on the calling thread and posts
     * the view update to uiHandler. Reports are dropped until a row has been given to it.
     */
    private class DownloadCallback implements IDownloadItemListener {
        private int index;
        private View itemView;

        @Override
        public void onDownloadProgress(int mediaType, int startPosition, int endPosition, long fileSize, long responseSize, long writeSize, long sizeBytes) throws RemoteException {
            if (itemView == null) return;

            // create a message to update status text
            int playlistIndex = indexOfLecture(mediaType);

            if (playlistIndex > -1) {
                MediaInfo item = downloadItems.get(playlistIndex);
                item.startPosition = startPosition;
                item.endPosition = endPosition;

                if (fileSize > 0) {
                    item.fileSize = fileSize;
                }

                if (responseSize > 0) {
                    item.createdAt = responseSize;
                }

                Message statusMsg = uiHandler.obtainMessage(MSG_UPDATE_ICON, playlistIndex, startPosition, itemView);
                uiHandler.sendMessage(statusMsg);
            }
        }

        public void setItemView(View itemLayout) {
            itemView = itemLayout;
        }

        @Override
        public void onDownloadComplete(int mediaType, long fileSize, long downloadSize) throws RemoteException {
            if (itemView == null) {
                Logger.logDebug("view is null");
                return;
            }

            int playlistIndex = indexOfLecture(mediaType);

            if (playlistIndex > -1) {
                MediaInfo item = downloadItems.get(playlistIndex);
                item.fileSize = fileSize;
                item.sizeBytes = downloadSize;

                if (!isProgressScheduled) {
                    isProgressScheduled = true;
                    Message progressMessage = uiHandler.obtainMessage(MSG_UPDATE_PROGRESS, playlistIndex, -1, itemView);
                    uiHandler.sendMessageDelayed(progressMessage, PROGRESS_DELAY_MS);
                }
            }
        }

        @Override
        public void onDownloadError(int mediaType, int startPosition, int endPosition, String message, int certCode, String certMessage) throws RemoteException {
            if (itemView == null) return;

            // create a message to update status text
            int playlistIndex = indexOfLecture(mediaType);

            if (playlistIndex > -1) {
                MediaInfo item = downloadItems.get(playlistIndex);
                item.startPosition = startPosition;
                item.endPosition = endPosition;
                item.mimeType = message;

                Message statusMsg = uiHandler.obtainMessage(MSG_UPDATE_STATUS, playlistIndex, startPosition, itemView);
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_STATUS, startPosition);
                bundle.putString(KEY_MESSAGE, message);
                bundle.putInt(KEY_CERT_CODE, certCode);
                bundle.putString(KEY_CERT_MESSAGE, certMessage);
                statusMsg.setData(bundle);
                uiHandler.sendMessage(statusMsg);
            }
        }

        public void bindItem(int index, View layout) {
            this.index = index;
            itemView = layout;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Queues the lectures from the launch intent. doInBackground saves those not already in the
     * database or on disk and counts the rest. onPostExecute adds their rows, reports the result,
     * and either reattaches to the service's running task or schedules a start.
     */
    private class LoadDownloadsTask extends AsyncTask<Void, Void, ArrayList<MediaInfo>> {
        public int totalCount = 0, skippedCount = 0;
        /**
         * Stays -1 unless a lecture is saved; then it holds the value of getLastIndex from just
         * before the first save.
         */
        private int downloadIndex = -1;
        private ArrayList<MediaInfo> added = new ArrayList<MediaInfo>();

        @Override
        protected ArrayList<MediaInfo> doInBackground(Void... voids) {
            ArrayList<MediaInfo> lectures = loadIntentLectures();
            int dbIndex = 0;

            if (lectures != null) {
                totalCount = lectures.size();
                for (MediaInfo lecture : lectures) {
                    if (!downloadManager.hasItem(lecture) && !downloadManager.hasFile(lecture)) {
                        dbIndex = downloadManager.getMaxIndex();

                        if (downloadIndex < 0) {
                            downloadIndex = downloadManager.getLastIndex();
                        }

                        // The second and third arguments both get max + 1: with a maximum of 4,
                        // ++dbIndex yields 5 and dbIndex is then read as 5.
                        downloadManager.saveItem(lecture, ++dbIndex, dbIndex, System.currentTimeMillis());
                        added.add(lecture);
                    } else {
                        skippedCount++;
                    }
                }
            }

            return downloadManager.getAllItems();
        }

        @Override
        protected void onPostExecute(ArrayList<MediaInfo> aLong) {
            super.onPostExecute(aLong);

            // With a null result nothing is added and intent is left set.
            if (aLong == null) return;

            DownloadCallback callback;

            for (MediaInfo item : added) {
                callback = new DownloadCallback();
                addItemView(item, callback, true);
            }

            // Acts only when the intent held lectures.
            if (totalCount > 0) {
                showResultToast(totalCount, skippedCount);
                // When the service already has a task, its listener is pointed at the row of the
                // matching item so its progress reaches the rebuilt list. Exceptions are caught
                // per item.
                if ((currentDownload = DownloadService4.getCurrentItem()) != null) {
                    for (int i = 0; i < downloadItems.size(); i++) {
                        int downloadId = downloadItems.get(i).mediaType;
                        try {
                            if (currentDownload.state.mediaType == downloadId) {
                                ((DownloadCallback) currentDownload.listener).setItemView(downloadCallbacks.get(i).itemView);
                                isProgressScheduled = false;
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Otherwise new lectures trigger a start at downloadIndex 300 ms later,
                    // replacing any pending start.
                    if (downloadIndex > -1) {
                        uiHandler.removeMessages(MSG_START_DOWNLOAD);
                        Message message = uiHandler.obtainMessage(MSG_START_DOWNLOAD, downloadIndex, -1);
                        uiHandler.sendMessageDelayed(message, 300);
                    }
                }
            }

            // Clearing the intent keeps later loads, such as the one onResume runs, from adding the same
            // lectures again.
            intent = null;
        }
    }

    /**
     * position holds the lecture key (mediaType). A first click locks clicks for 4000 ms. A click
     * during the lock restarts the 4000 ms and shows a wait toast.
     */
    private class ItemClickListener implements View.OnClickListener {
        private ImageView imageView;
        private int position;

        ItemClickListener(int index, View layout) {
            position = index;
            imageView = (ImageView) layout;
        }

        @Override
        public void onClick(View view) {
            if (isClickLocked) {
                uiHandler.removeMessages(MSG_RESET_CLICK);
                uiHandler.sendEmptyMessageDelayed(MSG_RESET_CLICK, TOAST_DELAY_MS);
                Logger.showToast(ZonePlayerApplication.appContext, R.string.WAIT);
            } else {
                uiHandler.sendEmptyMessageDelayed(MSG_RESET_CLICK, TOAST_DELAY_MS);
                isClickLocked = true;
                int index = indexOfLecture(position);

                // With a task running, clicking its row stops it and clicking another row opens a
                // dialog instead. Nothing happens without a service.
                if (currentDownload != null) {
                    if (downloadService != null) {
                        if (currentDownload.state.mediaType == position) {
                            if (isListLocked) return;
                            uiHandler.sendEmptyMessage(MSG_STOP_DOWNLOAD);
                            imageView.setImageResource(R.drawable.list_btn_start);
                        } else {
                            showStopDownloadDialog();
                        }
                    }
                } else {
                    // With no task running, storage must be available and the item's recorded
                    // storage must match the current preference before a start is queued one
                    // second later.
                    if (!Logger.isStorageAvailable(ZonePlayerApplication.appContext)) {
                        showStorageErrorDialog(index);
                        return;
                    }

                    // height: 1 = internal storage, 2 = external storage
                    if (PlayerPrefs.isUseExtSdcard(ZonePlayerApplication.appContext)) {
                        if (downloadItems.get(index).height == 1) {
                            showMessageDialog(getString(R.string.NO_EXT_STORAGE2));
                            return;
                        }
                    } else {
                        if (downloadItems.get(index).height == 2) {
                            showMessageDialog(getString(R.string.NO_EXT_STORAGE1));
                            return;
                        }
                    }

                    Message message = uiHandler.obtainMessage(MSG_START_DOWNLOAD, index, -1);
                    uiHandler.sendMessageDelayed(message, 1000);
                }
            }
        }
    }

    /**
     * Eject, unmount and removal flag storage as gone, turn off external saving and stop the
     * download. Mount clears the flag.
     */
    private class MediaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ZonePlayerApplication.appContext == null) return;

            if (action.compareTo(Intent.ACTION_MEDIA_SCANNER_FINISHED) == 0) {
                Logger.showToast(ZonePlayerApplication.appContext, "media-scan finished");
            } else if (action.compareTo(Intent.ACTION_MEDIA_EJECT) == 0) {
                isStorageUnmounted = true;
                showMediaEjectDialog();
                PlayerPrefs.setUseExtSdcard(ZonePlayerApplication.appContext, false);
                StorageManager2.getInstance(ZonePlayerApplication.appContext).setUseExternal(false);
                uiHandler.sendEmptyMessage(MSG_STOP_DOWNLOAD);
            } else if (action.compareTo(Intent.ACTION_MEDIA_MOUNTED) == 0) {
                Logger.showToast(ZonePlayerApplication.appContext, "media mounted");
                isStorageUnmounted = false;
            } else if (action.compareTo(Intent.ACTION_MEDIA_UNMOUNTED) == 0) {
                isStorageUnmounted = true;
                PlayerPrefs.setUseExtSdcard(ZonePlayerApplication.appContext, false);
                StorageManager2.getInstance(ZonePlayerApplication.appContext).setUseExternal(false);
                Logger.showToast(ZonePlayerApplication.appContext, "media unmounted");
                uiHandler.sendEmptyMessage(MSG_STOP_DOWNLOAD);
            } else if (action.compareTo(Intent.ACTION_MEDIA_REMOVED) == 0) {
                isStorageUnmounted = true;
                PlayerPrefs.setUseExtSdcard(ZonePlayerApplication.appContext, false);
                StorageManager2.getInstance(ZonePlayerApplication.appContext).setUseExternal(false);
                Logger.showToast(ZonePlayerApplication.appContext, "media removed");
                uiHandler.sendEmptyMessage(MSG_STOP_DOWNLOAD);
            }
        }
    }

    /**
     * A home press first dismisses a showing snackbar; when no snackbar is showing, it leaves for
     * the web view.
     */
    @Override
    public void onHomeRequested() {
        if (SnackbarHelper.isShowing()) {
            SnackbarHelper.dismiss();
        } else {
            goToWebView();
        }
    }

    /**
     * dialogId is the code the dialog was created with, itemIndex the value passed with it and
     * buttonId the pressed button; only the positive button acts.
     */
    @Override
    public void onProgress(int dialogId, int itemIndex, int buttonId) {
        switch (dialogId) {
            case 1:
                if (buttonId == ZonePlayerAlertDialog.ACTION_POSITIVE) {
                    startDownloadService();
                }
                break;

            case 13:
                if (buttonId == ZonePlayerAlertDialog.ACTION_POSITIVE) {
                    clearAllItems();
                }
                break;

            // Needs a bound service.
            case 14:
                if (buttonId == ZonePlayerAlertDialog.ACTION_POSITIVE) {
                    try {
                        downloadService.cancelTask(itemIndex);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 27:
                if (buttonId == ZonePlayerAlertDialog.ACTION_POSITIVE) {
                        // itemIndex is the lecture key; the item may have finished and been removed.
                    int position = indexOfLecture(itemIndex);
                    if (position < 0) break;
                    uiHandler.sendEmptyMessage(MSG_STOP_DOWNLOAD);
                    MediaInfo item = downloadItems.get(position);
                    if (item.endPosition != 3) {
                        // The partial file deleted is the one of currentDownload, the running
                        // task, or the item's own file when no task is set.
                        StorageManager2.getInstance(ZonePlayerApplication.appContext).deletePath(currentDownload != null ? currentDownload.state.filePath : item.filePath);
                    }
                    removeItem(position);
                    currentDownload = null;
                }
                break;

            // The stop is only queued, so clearAllItems removes rows and files before the stop is
            // handled.
            case 28:
                if (buttonId == ZonePlayerAlertDialog.ACTION_POSITIVE) {
                    uiHandler.sendEmptyMessage(MSG_STOP_DOWNLOAD);
                    clearAllItems();
                    currentDownload = null;
                }
                break;

            case 29:
                if (buttonId == ZonePlayerAlertDialog.ACTION_POSITIVE) {
                    int position = indexOfLecture(itemIndex);
                    MediaInfo item = downloadItems.get(position);

                    if (currentDownload != null) {
                        if (currentDownload.state.mediaType == itemIndex) {
                            // The running item is not removed directly. A second dialog is shown
                            // with its lecture key, and that path stops the task before removing
                            // it.
                            showRemoveItemDialog(itemIndex);
                        } else {
                            // Rows that are not running are removed directly, together with the
                            // partial file when a path exists.
                            if (StringUtils.hasText(item.filePath)) {
                                if (item.endPosition != 3) {
                                    StorageManager2.getInstance(ZonePlayerApplication.appContext).deletePath(item.filePath);
                                }
                            }
                            removeItem(position);
                        }
                    } else {
                        if (StringUtils.hasText(item.filePath)) {
                            if (item.endPosition != 3) {
                                StorageManager2.getInstance(ZonePlayerApplication.appContext).deletePath(item.filePath);
                            }
                        }
                        removeItem(position);
                    }
                }
                break;

            // itemIndex is the position given to showStorageErrorDialog. The dialog reappears
            // until storage is available or another button is pressed.
            case 33:
                if (buttonId == ZonePlayerAlertDialog.ACTION_POSITIVE) {
                    if (!Logger.isStorageAvailable(ZonePlayerApplication.appContext)) {
                        showStorageErrorDialog(itemIndex);
                        return;
                    }

                    Message message = uiHandler.obtainMessage(MSG_START_DOWNLOAD, itemIndex, -1);
                    uiHandler.sendMessageDelayed(message, 1000);
                }
                break;

            default:
                break;
        }
    }

    /**
     * THREAD_POOL_EXECUTOR runs the task in parallel rather than on the shared serial executor.
     * Called from onResume, reloadData and MSG_RELOAD_LIST.
     */
    public void startLoadTask() {
        LoadDownloadsTask task = new LoadDownloadsTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Returning true consumes the long press, so no click follows it.
     */
    private class ItemLongClickListener implements View.OnLongClickListener {
        private int position;

        ItemLongClickListener(int index) {
            position = index;
        }

        @Override
        public boolean onLongClick(View view) {
            showItemDeleteDialog(position);
            return true;
        }
    }

    public void showDownloadNotification(String savePath) {
        // The preference is read again each time a task starts.
        isNotificationAllowed = PlayerPrefs.isUseDownloadNotification(ZonePlayerApplication.appContext);
        if (!isNotificationAllowed) return;

        notificationCancelled = false;
        notificationManager = (NotificationManager) ZonePlayerApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = createWebViewIntent();
        // Android 12 and later require an explicit mutability flag on a PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(ZonePlayerApplication.appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        notificationViews = new RemoteViews(ZonePlayerApplication.appContext.getPackageName(), R.layout.notification_download);
        notificationViews.setTextViewText(R.id.textView_Title_Notification, savePath);
        notificationViews.setTextViewText(R.id.textView_ProgressBytes_Notification, "");
        notificationViews.setTextViewText(R.id.textView_ProgressPercent_Notification, "0%");
        // The bar stays indeterminate until the first byte report updates it.
        notificationViews.setProgressBar(R.id.progressBar_Notification, 100, 0, true);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ZonePlayerApplication.appContext, "zone-player-download");
        builder.setOngoing(true).setSmallIcon(R.drawable.ic_download_notification).setContentIntent(pendingIntent).setCustomContentView(notificationViews).setOnlyAlertOnce(true);

        // From Android 8 on, notifications need a channel. Creating it again with the same id does
        // not duplicate it, and low importance without vibration keeps progress quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("zone-player-download", "Lecture Downloads", NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        notification = builder.build();
        notificationManager.notify(1024, notification);
    }

    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows a 2000 ms network error snackbar when there is no active network or it is
            // unavailable.
            if (intent == null || ZonePlayerApplication.appContext == null) return;

            String action = intent.getAction();

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager) ZonePlayerApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();

                if (networkInfo == null) {
                    SnackbarHelper.show(getView(), R.string.NETWORK_ERROR, 2000);
                } else if (!networkInfo.isAvailable()) {
                    SnackbarHelper.show(getView(), R.string.NETWORK_ERROR, 2000);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Without large external storage, external saving is forced off in both places.
        if (!StorageManager2.getInstance(ZonePlayerApplication.appContext).hasLargeExternal()) {
            PlayerPrefs.setUseExtSdcard(ZonePlayerApplication.appContext, false);
            StorageManager2.getInstance(ZonePlayerApplication.appContext).setUseExternal(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!StorageManager2.getInstance(ZonePlayerApplication.appContext).hasLargeExternal()) {
            PlayerPrefs.setUseExtSdcard(ZonePlayerApplication.appContext, false);
            StorageManager2.getInstance(ZonePlayerApplication.appContext).setUseExternal(false);
        }

        // Each resume runs a load, which queues any lectures in a newly set intent.
        startLoadTask();
    }

    // 파싱결과 콜백 인터페이스
    @Override
    public void onCode(final int responseCode) {
        // parse() is called inside doInBackground, so these reports can arrive on a pool thread;
        // posting shows the toast on the handler's thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.showToast(ZonePlayerApplication.appContext, "파싱 오류 " + responseCode, Toast.LENGTH_LONG);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onMessage(final int responseCode, final String responseMessage) {
        // Posted like onCode, with the message also logged and appended to the toast.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.logDebug("onParseMessage-- 파싱 오류 " + responseCode + " / " + responseMessage);
                    Logger.showToast(ZonePlayerApplication.appContext, "파싱 오류 " + responseCode + " / " + responseMessage, Toast.LENGTH_LONG);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The list is bound only once the view exists, then the media receiver is registered.
        super.onViewCreated(view, savedInstanceState);
        bindListtView(view);
        registerMediaReceiver();
    }
}
