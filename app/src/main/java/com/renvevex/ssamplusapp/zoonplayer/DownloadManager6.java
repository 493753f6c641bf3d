/*
 * Shows a list of queued video download requests, saves them in ContentsDatabase2, and drives
 * DownloadService4 through its bound service interface. Most shared state is static, so the static
 * service callback and any later instance see the same data: the parallel request and listener
 * lists, the active download, the service reference and the notification objects.
 * DataProcessingTask turns a pending intent into new database rows and row views. Resume or
 * next-download handler messages then hand an ActiveDownload to the service, binding it first when
 * needed. Service callbacks update the request data and post handler messages that refresh the
 * rows and the progress notification. When the service reports that a download ended, mCallback
 * either queues the next unfinished item or stops the service.
 */
package com.renvevex.ssamplusapp.zoonplayer;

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
import com.renvevex.ssamplusapp.adapter.LectureDetailAdapter;
import com.renvevex.ssamplusapp.common.CUser;
import com.renvevex.ssamplusapp.common.StaticVars;
import com.renvevex.ssamplusapp.common.Util;
import com.renvevex.ssamplusapp.common.WebViewActivity;
import com.renvevex.ssamplusapp.zoonplayer.widget.ZoonPlayerDownloadDialog;
import com.renvevex.ssamplusapp.zoonplayer.widget.ZoonPlayerUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import kr.ixtevio.lib.zoneplayer.IMGApplication;
import kr.ixtevio.lib.zoneplayer.data.BaseInterface;
import kr.ixtevio.lib.zoneplayer.data.IntentDataDefine;
import kr.ixtevio.lib.zoneplayer.data.IntentDataParser;
import kr.ixtevio.lib.zoneplayer.data.IntentDataParserListener;
import kr.ixtevio.lib.zoneplayer.gui.download.ContentFileManager;
import kr.ixtevio.lib.zoneplayer.gui.download.ContentsDatabase2;
import kr.ixtevio.lib.zoneplayer.gui.download.DownloadInterface;
import kr.ixtevio.lib.zoneplayer.gui.download.DownloadService4;
import kr.ixtevio.lib.zoneplayer.interfaces.ActiveDownload;
import kr.ixtevio.lib.zoneplayer.interfaces.BaseDialogListener;
import kr.ixtevio.lib.zoneplayer.interfaces.IDownloadItemListener;
import kr.ixtevio.lib.zoneplayer.interfaces.IDownloadService;
import kr.ixtevio.lib.zoneplayer.interfaces.IDownloadServiceCallback;
import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadReqData;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.util.Lib;
import kr.ixtevio.lib.zoneplayer.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.util.WeakHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance is shared through getInstance. The fragment also receives dialog button
 * results in onDialog and intent-parse errors in onParseFail and onParseMessage. Row views, list
 * entries and database rows are kept in step by addDownloadItem, removeDownloadItem and
 * saveLastDownloadReqStatus.
 */
public class DownloadManager6 extends Fragment implements IBackPressedListener, BaseInterface, BaseDialogListener, IntentDataParserListener, IntentDataDefine, DownloadInterface {
    /**
     * Created lazily by getInstance and never replaced afterwards, so the static service callback
     * can reach the fragment's database and list helpers through it.
     */
    private static DownloadManager6 instance;
    /**
     * Built once, with the first instance as its weak owner. Every row change, progress redraw and
     * delayed service command goes through this handler, so those steps run one at a time in
     * message order.
     */
    private static Handler handler;
    private MediaMountReceiver mMediaMountReceiver;
    private NetworkStateReceiver mNetworkStateReceiver;
    /**
     * The notification manager, remote view and notification are kept static so that
     * startNotification, updateProgressNotification and releaseNotification all work on the same
     * notification, id 1024.
     */
    private static NotificationManager mNotificationManager;
    private static RemoteViews mRemoteView;
    private static Notification mNotification;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String KEY_CERT_CODE = "cert-code";
    private static final String KEY_CERT_MESSAGE = "cert-message";
    private static final String KEY_MSG_STATUS = "status";
    private static final String KEY_MSG_MESSAGE = "message";

    /**
     * Message codes handled by DownloadProgressHandler. For the codes that need them, arg1 carries
     * a list index and obj carries the row view.
     */
    private static final int MSG_UPDATE_PROGRESS = 1;
    private static final int MSG_NOTIFY_STATUS = 2;
    private static final int MSG_FILE_INFORMATION = 3;
    private static final int MSG_START_DOWNLOAD_PROGRESS = 4;
    private static final int MSG_END_NOTIFICATION = 5;
    private static final int MSG_RESUME_DOWNLOAD = 6;
    private static final int MSG_STOP_DOWNLOAD = 7;
    private static final int MSG_NEXT_DOWNLOAD = 8;
    private static final int MSG_ADD_ROW_VIEW = 9;
    private static final int MSG_RELEASE_SERVICE_GUARD = 10;

    /**
     * 524288000 bytes is 500 × 1024 × 1024. isUsableSpace needs at least this much free space
     * before a download is resumed or advanced.
     */
    private static final long AVAIL_USABLE_SPACE = 524288000;		// 500MB
    /**
     * Progress callbacks are batched into one redraw, posted this many milliseconds after the
     * first pending update.
     */
    private static final int TIME_UPDATE_PROGRESS = 500;
    /**
     * After a stop/resume tap, further taps are refused for this many milliseconds, and each
     * refused tap restarts the window.
     */
    private static final int TIME_SERVICE_GUARD = 4000;

    private String mParam1;
    private String mParam2;
    int lec_basket_seq, lecture_seq;
    String filename = "", tmp_file = "", filepath = "", vod_widType = "";

    private Intent mIntent;
    private LayoutInflater mInflater;

    /**
     * Read from configuration on every startNotification call. When false, the update and release
     * methods return at once.
     */
    private boolean mUseDownloadNotification;
    /**
     * Set after a stop so that progress messages still queued cannot redraw the cancelled
     * notification. startNotification clears it.
     */
    private boolean mBlockNotification;
    /**
     * While true, a stop tap on the active row and the remove-all action both return early.
     * resetData sets it back to false.
     */
    private boolean mDownloadServiceRequest;
    /**
     * While true, DownloadStopResumeListener refuses taps. A MSG_RELEASE_SERVICE_GUARD message
     * clears it.
     */
    private boolean mServiceGuard = false;

    Context context;

    LectureDetailAdapter lectureAdapter;
    /**
     * Children are appended only by MSG_ADD_ROW_VIEW in list order, so child position follows the
     * index in mListDownloadReq.
     */
    private static LinearLayout mLayoutProgress;			// 다운로드 진행 목록
    private ContentsDatabase2 mDB;

    private static IDownloadService mService;
    /**
     * Holds the result of registerCallback. Together with mService, it decides whether
     * startServiceBind binds and whether unbindService unbinds.
     */
    private static boolean mRegistered;
    /**
     * The request and listener pair that the service is downloading now, or null. It is set before
     * a bind so that onServiceConnected can pass it on, and cleared whenever the service reports
     * that a download ended.
     */
    public static ActiveDownload mActiveDownload;
    /**
     * True while a MSG_UPDATE_PROGRESS message is pending. This limits progress redraws to one
     * queued message at a time.
     */
    private static boolean mUpdateProgress;					// 정보 새로고침 여부
    /**
     * Set by the media receiver on eject, unmount or removal. While set, a finished download stops
     * the queue instead of advancing, the storage location is not recorded, and the no-space
     * dialog is skipped.
     */
    private static boolean mMediaMountError;				// 외부저장소 오류
    /**
     * Index i of this list and of mListListener always describe the same item, so every add and
     * remove changes both lists together.
     */
    private static ArrayList<ZoneDownloadReqData> mListDownloadReq = new ArrayList<>();					// 다운로드 요청 목록
    private static ArrayList<DownloadItemListener> mListListener = new ArrayList<>();						// 다운로드 요청에 대한 서비스 콜백

    public static Boolean noticlick = false;
    public static Boolean isdownloading = false;        //Is Downloading now?

    /**
     * Creates the shared instance and its handler on first use. Later calls return the same
     * objects.
     */
    public static DownloadManager6 getInstance() {
        if(instance == null) {
            instance = new DownloadManager6();
        }
        if(handler == null) {
            handler = new DownloadProgressHandler(instance);
        }
        return instance;
    }

    /**
     * Stores the bundle's "intent" parcelable in mIntent, replacing any earlier one. The next
     * DataProcessingTask parses it. A null bundle leaves mIntent unchanged.
     */
    public static DownloadManager6 getInstance(Bundle bundle) {
        instance = getInstance();
        if(bundle != null) {
            instance.mIntent = bundle.getParcelable("intent");
        }
        return instance;
    }

    public DownloadManager6() {}

    /**
     * The index must still be valid when this is called, because the request is read from
     * mListDownloadReq. This is why the completion path broadcasts before it removes the item. A
     * JSONException is only printed, and the intent is still sent with whatever fields were added.
     */
    private void sendDownloadStateBroadcast(int index, int state) {
        ZoneDownloadReqData data = mListDownloadReq.get(index);
        JSONObject object = new JSONObject();
        try {
            object.put("index", index);
            object.put("lecture-name", data.lectureName);
            object.put("file-name", data.fileName);
            object.put("state", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // setPackage limits delivery to receivers inside this application's package.
        Intent intent = new Intent("kr.ixtevio.lib.DownloadStateReceiver");
        intent.putExtra("data", object.toString());
        intent.setPackage(IMGApplication.context.getPackageName());
        IMGApplication.context.sendBroadcast(intent);
    }

    /**
     * Argument values are read before the adapter is built, because lec_basket_seq and lecture_seq
     * are passed into it. Without arguments, both stay 0.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

            lec_basket_seq = getArguments().getInt("lec_basket_seq");
            lecture_seq = getArguments().getInt("lecture_seq");
            vod_widType = getArguments().getString("vod_widType");
        }

        context = getActivity();
        // Set here and in startDownloadManager. DataProcessingTask, restoreList and every add or
        // remove path use it.
        mDB = ContentsDatabase2.getInstance(IMGApplication.context);
        lectureAdapter = new LectureDetailAdapter(context, StaticVars.lecDetailItems, lec_basket_seq, lecture_seq, this);
        // Kept so that addDownloadItem can inflate rows later, outside this call.
        mInflater = inflater;
        return inflater.inflate(R.layout.fragment_download, null);
    }

    /**
     * The rows must exist before the mount receiver can trigger a stop. initList rebuilds them
     * from memory or from the database.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initList(view);
        startMediaMountReceiver();
    }

    /**
     * The status is saved first, because it still needs the list contents and the database. Flags
     * are then reset and the mount receiver is unregistered.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        saveLastDownloadReqStatus();

        resetData();

        stopMediaMountReceiver();
    }

    /**
     * Falls back to internal storage when the external card is gone, then starts
     * DataProcessingTask, which adds any requests from a pending intent.
     */
    @Override
    public void onResume() {
        super.onResume();

        // check usable storage
        if(!ContentFileManager.getInstance(IMGApplication.context).availExtSDCard()) {
            ConfigurationManager.setUseExtSDCard(IMGApplication.context, false);
            ContentFileManager.getInstance(IMGApplication.context).setUseExtSDCard(false);
        }

        startDownloadProgress();
    }

    @Override
    public void onPause() {
        super.onPause();
        // check usable storage
        if(!ContentFileManager.getInstance(IMGApplication.context).availExtSDCard()) {
            // The same storage fallback as onResume, so the stored setting matches the card state
            // when the fragment is left.
            ConfigurationManager.setUseExtSDCard(IMGApplication.context, false);
            ContentFileManager.getInstance(IMGApplication.context).setUseExtSDCard(false);
        }
    }

    /**
     * The first back press only closes an open snackbar. The next one leaves through goMain.
     */
    @Override
    public void onBackPressed() {
        if (ZoonPlayerUtil.isSnack()) {
            ZoonPlayerUtil.dismissSnack();
            return;
        }
        goMain();
    }

    /**
     * Opens WebViewActivity and finishes the host activity. This needs the fragment to be
     * attached, because getActivity is used twice.
     */
    public void goMain() {
        Util.debug("uid="+CUser.mno);
        startActivity(new Intent(this.getActivity(), WebViewActivity.class));
        this.getActivity().finish();
    }

    /**
     * Holds the fragment only weakly and runs every message on its looper. The list, row views and
     * service calls are therefore changed in message order, even when they are requested from
     * callbacks.
     */
    private static class DownloadProgressHandler extends WeakHandler<DownloadManager6> {
        DownloadProgressHandler(DownloadManager6 m) {
            super(m);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadManager6 m = getOwner();
            switch(msg.what) {
                // Redraws the row at arg1, then clears the throttle flag so the next
                // onUpdateProgress call can schedule another redraw.
                case MSG_UPDATE_PROGRESS:
                    m.progressItemView((View) msg.obj, msg.arg1);
                    mUpdateProgress = false;
                    break;

                // Redraws the row for the new status. Only the certificate code and message are
                // read from the bundle here.
                case MSG_NOTIFY_STATUS:
                    m.statusItemView((View) msg.obj, msg.arg1);

                    Bundle data = msg.getData();
                    int cert_code = data.getInt(KEY_CERT_CODE);
                    String cert_message = data.getString(KEY_CERT_MESSAGE);
                    // Only code 3070 with a non-blank message shows the message, as a 4-second
                    // snackbar.
                    if(cert_code == 3070) {
                        if(StringUtil.isNotBlank(cert_message) && IMGApplication.context != null) {
                            ZoonPlayerUtil.snack(m.getView(), cert_message, 4000);
                        }
                    }
                    break;

                case MSG_FILE_INFORMATION:
                    m.infoItemView((View) msg.obj, msg.arg1);
                    break;

                case MSG_START_DOWNLOAD_PROGRESS:
                    m.startDownloadProgress();
                    break;

                case MSG_END_NOTIFICATION:
                    if(m != null) {
                        m.releaseNotification();
                    }
                    break;

                // Resume path. With less than 500 MB free it shows the no-space dialog and returns
                // without starting. Otherwise it pairs the request and the listener at index arg1
                // into a new ActiveDownload.
                case MSG_RESUME_DOWNLOAD: {
                    if(!m.isUsableSpace()) {
                        m.dialogUnusableSpace();
                        return;
                    }

                    // 다운로드 "재시작"
                    mActiveDownload = new ActiveDownload(mListDownloadReq.get(msg.arg1), mListListener.get(msg.arg1));
                    m.sendDownloadStateBroadcast(msg.arg1, 1);		// 다운로드를 시작한다고 정보를 보낸다.
                    // onServiceConnected hands mActiveDownload to the service, so it must be set
                    // before binding. When already bound, it is handed over directly.
                    if(mService != null) {
                        // Resets the throttle flag so the first progress callback of the resumed
                        // download can schedule a redraw.
                        mUpdateProgress = false;
                        try {
                            mService.setActiveDownload(mActiveDownload);
                            mService.resumeDownload();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        m.startNotification(mActiveDownload.DOWNLOAD_REQ_DATA.lectureName);
                    } else {
                        m.startServiceBind();
                    }
                    break;
                }

                // When bound, the service is told to stop. The notification is cancelled 1 second
                // later, and the service is unbound and stopped. Late progress updates are blocked
                // from the notification. When not bound, nothing happens.
                case MSG_STOP_DOWNLOAD:
                    // 다운로드 "정지"
                    if(mService != null) {
                        try {
                            mService.stopDownload();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessageDelayed(MSG_END_NOTIFICATION, 1000);

                        m.unbindService();
                        m.mBlockNotification = true;
                    }
                    break;

                // Used by the completion callback. It is the same as the resume path, except that
                // the throttle flag is always cleared first, bound or not.
                case MSG_NEXT_DOWNLOAD: {
                    if(!m.isUsableSpace()) {
                        m.dialogUnusableSpace();
                        return;
                    }

                    // 다음 항목 "다운로드" 시작
                    mActiveDownload = new ActiveDownload(mListDownloadReq.get(msg.arg1), mListListener.get(msg.arg1));
                    m.sendDownloadStateBroadcast(msg.arg1, 1);		// 다운로드를 시작한다고 정보를 보낸다.
                    mUpdateProgress = false;

                    if(mService != null) {
                        try {
                            mService.setActiveDownload(mActiveDownload);
                            mService.resumeDownload();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        m.startNotification(mActiveDownload.DOWNLOAD_REQ_DATA.lectureName);
                    } else {
                        m.startServiceBind();
                    }
                    break;
                }

                // Rows arrive here in the order addDownloadItem queued them, keeping child
                // positions in step with list indices.
                case MSG_ADD_ROW_VIEW:
                    if(mLayoutProgress != null) {
                        mLayoutProgress.addView((View) msg.obj);
                    }
                    break;

                // Ends the 4-second tap guard of DownloadStopResumeListener.
                case MSG_RELEASE_SERVICE_GUARD:
                    m.mServiceGuard = false;
                    break;
            }
        }
    }

    /**
     * buttonId 1 is the confirm button. For dialog 33 and dialog 27, arg is a list index. For
     * dialog 29, arg is a downloadID and is converted to an index below.
     */
    @Override
    public void onDialog(int dialogId, int arg, int buttonId) {
        // buttonId 1: 확인 버튼
        switch(dialogId) {
            // Dialog 1 is the one shown by dialogNetworkAlert. Confirming it starts and binds the
            // service.
            case 1:
                if(buttonId == 1) {
                    startServiceBind();
                }
                break;

            // Confirming dialog 13 deletes every unfinished file and clears the list, the database
            // and the rows.
            case 13:
                if(buttonId == 1) {
                    setRemoveAllDownload();
                }
                break;

            // Dialog 14 passes arg directly to the service's cancelDownload. This dialog needs the
            // service to be bound.
            case 14:
                if(buttonId == 1) {
                    try {
                        mService.cancelDownload(arg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;

            // Dialog 33 is the no-network dialog. On confirm, the network is checked again. If it
            // is still down, the same dialog is shown again with the same index. Otherwise the
            // item is resumed after a 1-second delay.
            case 33:
                if(buttonId == 1) {
                    if(!Lib.isNetworkAvailable(IMGApplication.context)) {
                        dialogNoNetwork(arg);
                        break;
                    }

                    Message msg = handler.obtainMessage(MSG_RESUME_DOWNLOAD, arg, -1);
                    handler.sendMessageDelayed(msg, 1000);
                }
                break;

            case 29:
                if(buttonId == 1) {
                    int index;
                    ZoneDownloadReqData data;

                    index = getIndexByDownloadID(arg);
                    data = mListDownloadReq.get(index);

                    // 진행중 항목이라면 확인 과정을 한번더 가지며 멈춘 항목인 경우 바로 삭제
                    if(mActiveDownload != null) {
                        // A delete request for the running item gets a second confirmation through
                        // dialog 27, which also stops the service. Any other item is removed at
                        // once.
                        if(mActiveDownload.DOWNLOAD_REQ_DATA.downloadID == arg) {
                            dialogConfirmDeleteDownload(index);
                        } else {
                            // The partial file is deleted only when a path is recorded and the
                            // item is not finished (result 3). Finished files are kept while the
                            // row and the database entry are removed.
                            if(StringUtil.isNotBlank(data.filePath) && data.downloadResult != 3) {
                                ContentFileManager.getInstance(IMGApplication.context).deleteFile(data.filePath);
                            }
                            removeDownloadItem(index);
                        }
                    } else {
                        if(StringUtil.isNotBlank(data.filePath) && data.downloadResult != 3) {
                            ContentFileManager.getInstance(IMGApplication.context).deleteFile(data.filePath);
                        }
                        removeDownloadItem(index);
                    }
                }
                break;

            case 27:
                if(buttonId == 1) {
                    // Dialog 27 carries the list index. MSG_STOP_DOWNLOAD is only queued here, so
                    // the file deletion and row removal below happen before the service is told to
                    // stop.
                    int _index = arg;
                    handler.sendEmptyMessage(MSG_STOP_DOWNLOAD);
                    if(mListDownloadReq.get(_index).downloadResult != 3) {
                        // Deletes the active download's file. Like the other delete paths, this is
                        // skipped when the item at the index has result 3.
                        ContentFileManager.getInstance(IMGApplication.context).deleteFile(mActiveDownload.DOWNLOAD_REQ_DATA.filePath);
                    }
                    removeDownloadItem(_index);
                    mActiveDownload = null;
                }
                break;

            case 28:
                if(buttonId == 1) {
                    // Queues the stop, then clears everything at once and drops the active
                    // download.
                    handler.sendEmptyMessage(MSG_STOP_DOWNLOAD);
                    setRemoveAllDownload();
                    mActiveDownload = null;
                }
                break;
        }
    }

    /**
     * The toast is posted to the handler so it is shown on the handler's looper, whatever thread
     * the parser reports from. DataProcessingTask runs the parser in the background.
     */
    @Override
    public void onParseFail(final int error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Lib.toaster(IMGApplication.context, "파싱 오류 " + error, Toast.LENGTH_LONG);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onParseMessage(final int error, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Lib.toaster(IMGApplication.context, "파싱 오류 " + error + " / " + msg, Toast.LENGTH_LONG);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing while a service is bound and registered. Otherwise it starts DownloadService4
     * and binds it. The binding finishes later in mConnection.onServiceConnected.
     */
    private void startServiceBind() {
        if(mService == null && !mRegistered) {
            IMGApplication.context.startService(new Intent(IMGApplication.context, DownloadService4.class));
            IMGApplication.context.bindService(new Intent(IMGApplication.context, DownloadService4.class), mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Unbinds, then stops the service, and clears both fields so that the next resume binds again.
     */
    private void unbindService() {
        if(mService != null && mRegistered) {
            IMGApplication.context.unbindService(mConnection);
            IMGApplication.context.stopService(new Intent(IMGApplication.context, DownloadService4.class));
            mService = null;
            mRegistered = false;
        }
    }

    /**
     * On connect, it wraps the binder, registers the shared callback and, if a download is
     * pending, passes it over and starts it with a notification.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if(binder != null) {
                mService = IDownloadService.Stub.asInterface(binder);
                if(mService != null) {
                    try {
                        mRegistered = mService.registerCallback(mCallback);
                    } catch(RemoteException e) {
                        e.printStackTrace();
                    }

                    // This is how a resume requested before the bind reaches the service: the
                    // handler set mActiveDownload and called startServiceBind.
                    if(mActiveDownload != null) {
                        mUpdateProgress = false;

                        try {
                            mService.setActiveDownload(mActiveDownload);
                            mService.resumeDownload();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        startNotification(mActiveDownload.DOWNLOAD_REQ_DATA.lectureName);
                    }
                }
            }
        }

        // Unregisters the callback and clears the service fields. If unregisterCallback throws,
        // both fields keep their values.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            if(mService != null) {
                try {
                    mService.unregisterCallback(mCallback);
                    mService = null;
                    mRegistered = false;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Shared by every instance. valueChanged is called when a download ends, and stopType decides
     * what happens next: 2 is a pause, 3 is a completion, and anything else is treated as an
     * error.
     */
    public static IDownloadServiceCallback mCallback = new IDownloadServiceCallback.Stub() {
        @Override
        public void valueChanged(int downloadID, int stopType) throws RemoteException {
            // Cleared first, because whatever happens below, the reported download is no longer
            // running.
            mActiveDownload = null;
            int nextIndex = -1;

            if(!ContentFileManager.getInstance(IMGApplication.context).availExtSDCard()) {
                ConfigurationManager.setUseExtSDCard(IMGApplication.context, false);
                ContentFileManager.getInstance(IMGApplication.context).setUseExtSDCard(false);
            }

            // A pause only shows a toast. No next item is started.
            if(stopType == 2) {
                Lib.log("paused download");
                // 다운로드 "중지" (= 다운로드 일시정지)
                Lib.toaster(IMGApplication.context, "다운로드가 중지 되었습니다.");

            } else {
                // During a storage mount error, the queue stops instead of advancing.
                if(mMediaMountError) {
                    handler.sendEmptyMessage(MSG_STOP_DOWNLOAD);
                    return;
                }

                // Looks up the finished item's current position through the shared instance. The
                // result is -1 if the item is no longer listed.
                int currIndex = instance.getIndexByDownloadID(downloadID);

                // 현재 항목 다운로드 "완료" or "오류"
                // 다운로드 항목을 새로고침 한다.
                if(stopType == 3) {		/*  다운로드 완료 */
                    // After a successful completion the item is removed, so the following item
                    // moves into currIndex. For example, with three items and completion at index
                    // 1, the former index 2 becomes index 1. An error leaves the item in place, so
                    // the search starts one position later.
                    nextIndex = currIndex;
                    // Broadcast and removal happen only if the database row was actually deleted,
                    // and the broadcast runs before the removal because it reads the item at
                    // currIndex.
                    if(instance.mDB.deleteDownloadReq(downloadID) > 0) {
                        instance.sendDownloadStateBroadcast(currIndex, 2);		// 다운로드 완료되었다고 정보를 보낸다.
                        instance.removeDownloadItem(currIndex);
                        isdownloading = false;
                        Lib.toaster(IMGApplication.context, "다운로드가 완료되었습니다. 다운로드 보관함으로 이동해주세요.");
                    }

                } else {														/* 다운로드 오류 */
                    nextIndex = currIndex + 1;
                }

                // Stops when the start position is past the end. For example, an error at index 2
                // of three items gives 3 > 2.
                if(nextIndex > mListDownloadReq.size() - 1) {
                    handler.sendEmptyMessage(MSG_STOP_DOWNLOAD);
                    return;
                }

                // 다음 다운로드 항목을 다시 추출
                try {
                    // Picks the first item at or after nextIndex whose result is below 3. Each
                    // item that is passed over sets -1, so the result is -1 if none qualifies. For
                    // example, results [3, 4, 2] scanned from 0 give index 2.
                    for(int i = nextIndex; i < mListDownloadReq.size(); i++) {
                        if(mListDownloadReq.get(i).downloadResult < 3) {
                            nextIndex = i;
                            break;
                        }
                        nextIndex = -1;
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    nextIndex = -1;
                }

                if(nextIndex > -1) {
                    // 다음 다운로드 항목을 다시 설정하게 한다.
                    Lib.log("next download index: " + nextIndex);
                    // A pending resume is dropped so that only this next item starts, 1 second
                    // later.
                    handler.removeMessages(MSG_RESUME_DOWNLOAD);
                    Message msg = handler.obtainMessage(MSG_NEXT_DOWNLOAD, nextIndex, -1);
                    handler.sendMessageDelayed(msg, 1000);

                } else {
                    // 유효한 다음 항목을 찾을 수 없는 경우 다운로드 중지
                    handler.sendEmptyMessage(MSG_STOP_DOWNLOAD);
                }
            }
        }
    };

    /**
     * Starts the manager without a view: the inflater comes from the system service. Rows built by
     * restoreList are queued, but they are attached only if mLayoutProgress is set.
     */
    public void startDownloadManager() {
        mDB = ContentsDatabase2.getInstance(IMGApplication.context);
        mInflater = (LayoutInflater) IMGApplication.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        startMediaMountReceiver();
        restoreList();
        startDownloadProgress();
    }


    /**
     * Unregisters only a receiver that was registered, and does nothing without an application
     * context.
     */
    private void stopNetworkStateReceiver() {
        if(IMGApplication.context == null) {
            return;
        }
        if(mNetworkStateReceiver != null) {
            IMGApplication.context.unregisterReceiver(mNetworkStateReceiver);
            mNetworkStateReceiver = null;
        }
    }

    /**
     * Registers at most one receiver, and only while the external card setting is on.
     */
    private void startMediaMountReceiver() {
        if(IMGApplication.context == null) {
            return;
        }

        if(!ConfigurationManager.getUseExtSDCard(IMGApplication.context)) {
            return;
        }

        if(mMediaMountReceiver != null) {
            return;
        }

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file: URI. Without this data scheme, the filter would not match
        // them.
        iFilter.addDataScheme("file");

        mMediaMountReceiver = new MediaMountReceiver();
        IMGApplication.context.registerReceiver(mMediaMountReceiver, iFilter);
    }

    /**
     * Uses the same conditions as the start method before unregistering and forgetting the
     * receiver.
     */
    private void stopMediaMountReceiver() {
        if(IMGApplication.context == null) {
            return;
        }
        if(!ConfigurationManager.getUseExtSDCard(IMGApplication.context)) {
            return;
        }
        if(mMediaMountReceiver != null) {
            IMGApplication.context.unregisterReceiver(mMediaMountReceiver);
            mMediaMountReceiver = null;
        }
    }

    /**
     * Reacts to card state changes. Eject, unmount and removal set the error flag, switch storage
     * to internal and stop the running download.
     */
    private class MediaMountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(IMGApplication.context != null) {

                if(action.compareTo(Intent.ACTION_MEDIA_SCANNER_FINISHED) == 0) {
                    Lib.toaster(IMGApplication.context, "media-scan finished");

                } else if(action.compareTo(Intent.ACTION_MEDIA_EJECT) == 0) {
                    // Eject also shows the mount-error dialog, which is dialog 34.
                    mMediaMountError = true;
                    dialogMediaMountError();
                    ConfigurationManager.setUseExtSDCard(IMGApplication.context, false);
                    ContentFileManager.getInstance(IMGApplication.context).setUseExtSDCard(false);
                    handler.sendEmptyMessage(MSG_STOP_DOWNLOAD);

                } else if(action.compareTo(Intent.ACTION_MEDIA_MOUNTED) == 0) {
                    // A mounted card clears the error flag. The storage setting is not switched
                    // back here.
                    Lib.toaster(IMGApplication.context, "media mounted");
                    mMediaMountError = false;

                } else if(action.compareTo(Intent.ACTION_MEDIA_UNMOUNTED) == 0) {
                    mMediaMountError = true;
                    ConfigurationManager.setUseExtSDCard(IMGApplication.context, false);
                    ContentFileManager.getInstance(IMGApplication.context).setUseExtSDCard(false);
                    Lib.toaster(IMGApplication.context, "media unmounted");
                    handler.sendEmptyMessage(MSG_STOP_DOWNLOAD);

                } else if(action.compareTo(Intent.ACTION_MEDIA_REMOVED) == 0) {
                    mMediaMountError = true;
                    ConfigurationManager.setUseExtSDCard(IMGApplication.context, false);
                    ContentFileManager.getInstance(IMGApplication.context).setUseExtSDCard(false);
                    Lib.toaster(IMGApplication.context, "media removed");
                    handler.sendEmptyMessage(MSG_STOP_DOWNLOAD);
                }
            }
        }
    }

    /**
     * When connectivity changes and there is no active network, or the active network is
     * unavailable, a 2-second snackbar reports it.
     */
    private class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null || IMGApplication.context == null) { return; }

            if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm = (ConnectivityManager) IMGApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo nwInfo = cm.getActiveNetworkInfo();

                if(nwInfo == null) {
                    ZoonPlayerUtil.snack(getView(), R.string.network_error, 2000);
                } else {
                    if(!nwInfo.isAvailable()) {
                        ZoonPlayerUtil.snack(getView(), R.string.network_error, 2000);
                    }
                }
            }
        }
    }

    /**
     * Runs on the thread-pool executor, so this task does not wait behind other AsyncTasks on the
     * default serial executor.
     */
    public void startDownloadProgress() {
        new DataProcessingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns null when no intent is pending. DataProcessingTask then only reloads the database.
     */
    private ArrayList<ZoneDownloadReqData> initData() {
        if(mIntent != null) {
            return (ArrayList<ZoneDownloadReqData>) new IntentDataParser(IMGApplication.context, mIntent, this).parseIntentData();
        }
        return null;
    }

    private class TestTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            for(int i = 0; i < 8; i++) {
                ZoneDownloadReqData data = new ZoneDownloadReqData();
                DownloadItemListener listener = new DownloadItemListener();
                data.downloadID = i;
                data.siteID = "59";
                data.siteName = "샘플학원";
                data.userID = "guest";
                data.videoQuality = "HD";
                data.durationTime = "3621";
                data.fileName = "/media/SAMPLE/PRIVATE/LEC/2016/L161105020/L161105020_46_H.mp4";
                data.isCert = 1;
                data.courseID = "abcd";
                data.courseName = "팩키지 A";
                data.lectureID = "000" + i;
                data.lectureName = "홍길동 선생님 " + i;
                addDownloadItem(data, listener, false);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }

    /**
     * Adds requests from the pending intent to the database in the background. Then, on the main
     * thread, it builds rows for the new items, reports counts and starts or reconnects a
     * download.
     */
    private class DataProcessingTask extends AsyncTask<Void, Void, ArrayList<ZoneDownloadReqData>> {
        /**
         * Database row count before the first insert. This equals the list position of the first
         * new item when the in-memory list holds the same rows as the database, because new rows
         * are appended after the existing ones.
         */
        private int startIndex = -1;
        private ArrayList<ZoneDownloadReqData> listNewItem;
        public int duplicatedCount;
        public int totalCount;

        public DataProcessingTask() {
            duplicatedCount = 0;
            totalCount = 0;
            listNewItem = new ArrayList<ZoneDownloadReqData>();
        }

        @Override
        protected ArrayList<ZoneDownloadReqData> doInBackground(Void... params) {
            // Each parsed request is either counted as a duplicate or stored with the next
            // sequence value.
            ArrayList<ZoneDownloadReqData> list = initData();
            if(list != null) {
                totalCount = list.size();
                int seq, index;
                for (ZoneDownloadReqData item : list) {
                    // An item counts as a duplicate if its request is already stored or its file
                    // already exists.
                    if (mDB.existDownloadReqInfo(item) || mDB.existFileByDownloadReq(item)) {
                        duplicatedCount++;
                        continue;
                    }
                    // 전체 다운로드 목록에셔 마지막 시퀀스 구한다.
                    seq = mDB.getLastIndexDownloadReq();
                    // The count is read only once, before the first insert, so later inserts in
                    // the same run do not shift it.
                    if (startIndex < 0) {
                        startIndex = mDB.getDownloadReqInfoCount();
                    }
                    // The new sequence is one past the highest stored one, and it is stored as
                    // both the id and the order value. For example, a last sequence of 7 gives 8.
                    index = seq + 1;
                    mDB.addDownloadReqInfo(item, index, index, System.currentTimeMillis());
                    listNewItem.add(item);
                }
            }
            // Returns the full stored list. onPostExecute uses it only to check for null, and
            // builds rows from listNewItem.
            list = mDB.getDownloadReqInfo();
            return list;
        }

        /**
         * Runs on the main thread, because it adds rows and shows toasts and dialogs.
         */
        @Override
        protected void onPostExecute(ArrayList<ZoneDownloadReqData> list) {
            super.onPostExecute(list);
            if(list == null) {
                return;
            }

            // Only the newly inserted items get rows, and they are appended to both lists.
            for(ZoneDownloadReqData item : listNewItem) {
                DownloadItemListener listener = new DownloadItemListener();
                addDownloadItem(item, listener, true);
            }

            // totalCount is above 0 only when the intent yielded items, so a plain reload shows no
            // count toast and starts nothing.
            if(totalCount > 0) {
                dialogDownloadCount(totalCount, duplicatedCount);

                // 신규 다운로드 항목이 추가되었을 때, 실행중인 다운로드 항목을 확인하여 현재 화면의 자식 뷰 세팅을 한다.
                mActiveDownload = DownloadService4.getActiveDownload();
                // If the service is already downloading, its listener is pointed at the rebuilt
                // row with the same downloadID, so that progress reaches the visible view.
                if(mActiveDownload != null) {
                    for(int i = 0; i < mListDownloadReq.size(); i++) {
                        int downloadID = mListDownloadReq.get(i).downloadID;
                        try {
                            if(mActiveDownload.DOWNLOAD_REQ_DATA.downloadID == downloadID) {
                                ((DownloadItemListener) mActiveDownload.DOWNLOAD_LISTENER).setView(mListListener.get(i).view);
                                mUpdateProgress = false;
                                break;
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    // With nothing running and at least one new item inserted, the first new item
                    // is resumed after 300 ms.
                    if(startIndex > -1) {
                        handler.removeMessages(MSG_RESUME_DOWNLOAD);
                        Message msg = handler.obtainMessage(MSG_RESUME_DOWNLOAD, startIndex, -1);
                        handler.sendMessageDelayed(msg, 300);
                    }
                }
            }
            // Cleared so that later runs only reload and do not parse the same intent again.
            mIntent = null;
        }
    }

    /**
     * Binds the row container before restoreList, whose queued rows attach to it.
     */
    public void initList(View v) {
        mLayoutProgress = (LinearLayout) v.findViewById(R.id.layout_download);
        restoreList();
    }

    /**
     * If memory is empty and the database has entries, it rebuilds the lists from the database.
     * Otherwise it redraws the existing list, reusing each listener or creating one where the
     * listener list is shorter.
     */
    public void restoreList() {
        ArrayList<ZoneDownloadReqData> listData;
        listData = mDB.getDownloadReqInfo();

        // Old rows are removed first, because every item gets a new row queued through the
        // handler.
        if(mLayoutProgress != null) {
            mLayoutProgress.removeAllViews();
        }

        if(mListDownloadReq.size() == 0 && listData.size() > 0) {
            for(ZoneDownloadReqData item : listData) {
                IDownloadItemListener listener = new DownloadItemListener();
                addDownloadItem(item, (DownloadItemListener) listener, true);
            }
        } else {
            IDownloadItemListener listener;
            ZoneDownloadReqData item;
            for(int i = 0; i < mListDownloadReq.size(); i++) {
                item = mListDownloadReq.get(i);
                // Passing the old listener to addDownloadItem makes it point at the new row, so a
                // running download keeps updating what is on screen.
                listener = i < mListListener.size() ? mListListener.get(i) : new DownloadItemListener();
                addDownloadItem(item, (DownloadItemListener) listener, false);
            }
        }
    }

    /**
     * Clears the service-request and media-error flags when the view is destroyed.
     */
    private void resetData() {
        mDownloadServiceRequest = false;
        mMediaMountError = false;
    }

    /**
     * Uses Locale.US so the decimal separator is always a dot. %.1f rounds half up, so 2.46
     * becomes "2.5".
     */
    private String getFormatRateDouble(double rate) {
        return String.format(Locale.US, "%.1f", rate);
    }

    @SuppressWarnings("deprecation")
    private String getFormatDate(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time * 1000L);
        int yy = cal.get(Calendar.YEAR);
        int MM = cal.get(Calendar.MONTH);
        int dd = cal.get(Calendar.DATE);

        String date = String.format("%04d.%02d.%02d", yy, MM + 1, dd);
        return date;
    }

    private boolean existDownloadReq() {
        ArrayList<ZoneDownloadReqData> list = mDB.getDownloadReqInfo();
        if(list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    // 다운로드 된 부분 삭제하고 다운로드 정보 DB에 미리 넣기
    private void saveLastDownloadReqStatus() {
        // removeDownloadItem also deletes the item's database row and queues removal of its view.
        ZoneDownloadReqData data = null;

        // 다운로드 완료된 항목은 목록에서 삭제
        for(int i = 0; i < mListDownloadReq.size(); i++) {
            data = mListDownloadReq.get(i);		// index 0 부터 시작

            if(data.downloadResult == 3) {
                removeDownloadItem(i);
                // For example, with results [3, 3, 2], i=0 removes the first item and steps back,
                // then removes the second, and keeps the last.
                i--;			// 삭제로 당겨진 다음 항목도 확인
            }
        }

        // 다운로드 정보 DB에 미리 저장
        mDB.deleteAllDownloadReq();
        // The database has just been emptied, so it is rewritten from the list. Each item keeps
        // its own downloadID and downloadTime and takes its current position as the order value.
        for(int i = 0; i < mListDownloadReq.size(); i++) {
            data = mListDownloadReq.get(i);
            mDB.addDownloadReqInfo(data, data.downloadID, i, data.downloadTime);
        }
    }

    /**
     * Linear search by downloadID. Returns -1 when the id is not listed.
     */
    private int getIndexByDownloadID(int downloadID) {
        int i;
        for(i = 0; i < mListDownloadReq.size(); i++) {
            if(downloadID == mListDownloadReq.get(i).downloadID) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Synchronized on the fragment, so the list appends and the queued row attach happen together.
     * The row's text, progress and icon are filled from downloadResult and from whether the item
     * is the active download.
     */
    private synchronized void addDownloadItem(ZoneDownloadReqData item, DownloadItemListener listener, boolean addToList) {
        View v = mInflater.inflate(R.layout.row_download6, null);
        TextView team_name = (TextView) v.findViewById(R.id.tv_course_name);
        TextView lecture_name = (TextView) v.findViewById(R.id.tv_lecture_seq_name);
        ImageView pause = (ImageView) v.findViewById(R.id.iv_pause_resume);
        TextView tv_protest = (TextView) v.findViewById(R.id.tv_progress);
        TextView tv_rate = (TextView) v.findViewById(R.id.tv_rate);
        ProgressBar pb_download = (ProgressBar) v.findViewById(R.id.pb_progress);

        pb_download.setMax(100);

        team_name.setText(item.courseName);
        lecture_name.setText(item.lectureName);

        // Both click listeners keep the downloadID rather than the index, because indices shift
        // when earlier rows are removed.
        pause.setOnClickListener(new DownloadStopResumeListener(item.downloadID, pause));
        v.setOnLongClickListener(new RemoveItemListener(item.downloadID));

        switch(item.downloadResult) {
            case 1:
            case 2:
            case 4: {
                double downloadSize = item.downloadSize;
                double size = item.fileSize;
                // For example, 25,600,000 of 102,400,000 bytes gives 0.25 × 100 = 25 percent.
                int percent = (int) ((downloadSize / size) * 100);		// 다운로드 % 값 계산한다.

                // 다운로드 % 값과 다운로드 된 용량(MB) 표시
                if(item.fileSize > 0) {
                    // Sizes are divided by 1024 × 1000, so 5,120,000 bytes is shown as "5.0 MB".
                    // The size text is set only once the total size is known.
                    tv_protest.setText(getFormatRateDouble(item.downloadSize / (double) (1024 * 1000)) + " MB / " + getFormatRateDouble(item.fileSize / (double) (1024 * 1000)) + " MB");
                }

                // Result 1 shows the service's message instead of a percentage.
                if(item.downloadResult == 1) {
                    tv_rate.setText(item.downloadMsg);
                } else {
                    tv_rate.setText(percent + " %");
                }
                pb_download.setProgress(percent);
                break;
            }

            case 3:		// 다운로드 완료: 파일 용량만 표시
                tv_protest.setText(String.format("%s MB", getFormatRateDouble(item.fileSize / (double) (1024 * 1000))));
                tv_rate.setVisibility(View.GONE);
                pb_download.setVisibility(View.GONE);
                pause.setVisibility(View.GONE);
                break;
        }

        // Only the active item shows the pause icon. Every other item shows the download icon.
        if(mActiveDownload != null) {
            if(mActiveDownload.DOWNLOAD_REQ_DATA.downloadID == item.downloadID) {
                pause.setImageResource(R.drawable.ic_pause_circle_outline);
            } else {
                pause.setImageResource(R.drawable.ic_file_download);
            }
        } else {
            pause.setImageResource(R.drawable.ic_file_download);
        }

        // Restored or redrawn items are already listed and pass false. New items are appended to
        // both lists at the same index.
        if(addToList) {
            mListDownloadReq.add(item);
            mListListener.add(listener);
        }
        // Called for both new and reused listeners, so that later callbacks target this row.
        listener.setView(v);

        // Rows are attached through the handler, in order, on the main thread. The child index in
        // mLayoutProgress matches the list index.
        Message msg = handler.obtainMessage(MSG_ADD_ROW_VIEW, 0, 0, v);
        handler.sendMessage(msg);
    }

    /**
     * The downloadID and the row are read before the list entries are removed. Both lists are
     * shortened at the same index to stay in step.
     */
    private synchronized void removeDownloadItem(int index) {
        int downloadID = mListDownloadReq.get(index).downloadID;
        final View row = mListListener.get(index).view;
        mListDownloadReq.remove(index);
        mListListener.remove(index);
        if(mLayoutProgress != null) {
            // The view removal is posted so that the layout is changed on the handler's looper,
            // whatever thread calls this.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(mLayoutProgress != null) {
                        mLayoutProgress.removeView(row);
                    }
                }
            });
        }
        // Deleting by id works even after the lists have shifted. In the completion path the row
        // is already gone, so this finds nothing.
        mDB.deleteDownloadReq(downloadID);
    }

    /**
     * Handles the stop/resume icon of a row. It stops the active item, refuses while another item
     * is running, and otherwise checks the network and storage location before queuing a resume.
     */
    private class DownloadStopResumeListener implements View.OnClickListener {
        private int downloadID;
        private ImageView viewStopResume;

        DownloadStopResumeListener(int downloadID, View viewStopResume) {
            this.downloadID = downloadID;
            this.viewStopResume = (ImageView) viewStopResume;
        }

        @Override
        public void onClick(View arg0) {

            // For example, a tap at 0 s sets the guard until 4 s. A second tap at 3 s is refused
            // and moves the release to 7 s.
            if(mServiceGuard) {
                handler.removeMessages(MSG_RELEASE_SERVICE_GUARD);
                handler.sendEmptyMessageDelayed(MSG_RELEASE_SERVICE_GUARD, TIME_SERVICE_GUARD);
                Lib.toaster(IMGApplication.context, R.string.message_wait_a_minute);
                return;
            }
            handler.sendEmptyMessageDelayed(MSG_RELEASE_SERVICE_GUARD, TIME_SERVICE_GUARD);
            mServiceGuard = true;

            int index = getIndexByDownloadID(downloadID);

            // With a download running, this branch always returns. It stops the item if this is
            // the active one, and otherwise reports that another download is running. Nothing
            // happens without a bound service.
            if(mActiveDownload != null) {            // 다운로드가 이미 실행중인 경우

                if(mService != null) {

                    if(mActiveDownload.DOWNLOAD_REQ_DATA.downloadID == downloadID) {

                        if(mDownloadServiceRequest) {
                            return;
                        }

                        // 다운로드 "정지"
                        handler.sendEmptyMessage(MSG_STOP_DOWNLOAD);
                        // UI 변경  pause -> resume icon
                        viewStopResume.setImageResource(R.drawable.ic_file_download);
                    } else {
                        // 다른 항목이 다운로드 중인 경우
                        dialogExistActiveDownload();
                    }
                }
                return;
            }

            // Without a network, dialog 33 is shown with this index, so confirming it later can
            // retry.
            if(!Lib.isNetworkAvailable(IMGApplication.context)) {
                dialogNoNetwork(index);
                return;
            }

            // downloadLocation 1: 내부 저장소, 2: 외부 저장소
            if(ConfigurationManager.getUseExtSDCard(IMGApplication.context)) {
                // Location 1 is internal and 2 is external. When the item was stored on the other
                // storage than the current setting, a dialog names that storage and the resume is
                // refused.
                if(mListDownloadReq.get(index).downloadLocation == 1) {
                    dialogNotMatchingLocation(getString(R.string.internal));
                    return;
                }

            } else {
                if(mListDownloadReq.get(index).downloadLocation == 2) {
                    dialogNotMatchingLocation(getString(R.string.external));
                    return;
                }
            }

            // 다운로드 "재시작"
            Message msg = handler.obtainMessage(MSG_RESUME_DOWNLOAD, index, -1);
            // The resume is queued 1 second later through MSG_RESUME_DOWNLOAD.
            handler.sendMessageDelayed(msg, 1000);
        }
    }

    /**
     * Receives service progress for one item. It updates that item's data in the shared list by
     * downloadID, then posts a handler message with the current index and this row view.
     */
    private class DownloadItemListener implements IDownloadItemListener {
        private View view;
        private int position;

        public void setView(int index, View v) {
            this.position = index;
            this.view = v;
        }

        public void setView(View v) {
            this.view = v;
        }

        // 다운로드 진행 중일 때 호출된다.
        public void onUpdateProgress(int downloadID, long filesize, long downloadSize) throws RemoteException {

            // Without a row there is nothing to draw, so the update is dropped, including the size
            // values.
            if(view == null) {
                Lib.log("view is null");
                return;
            }
            // Sizes are written on every call, but a redraw is scheduled only when none is
            // pending. The redraw reads the data when it runs, so it shows the latest sizes. Calls
            // arriving within 500 ms produce one redraw.
            int index = getIndexByDownloadID(downloadID);
            if(index > -1) {
                ZoneDownloadReqData data = mListDownloadReq.get(index);
                data.fileSize = filesize;
                data.downloadSize = downloadSize;

                if(!mUpdateProgress) {
                    mUpdateProgress = true;
                    Message msg = handler.obtainMessage(MSG_UPDATE_PROGRESS, index, -1, view);
                    handler.sendMessageDelayed(msg, TIME_UPDATE_PROGRESS);
                }
            }
        }

        /**
         * Status, result and message are stored, and the redraw is sent immediately. The
         * certificate code and message travel in the bundle for the 3070 check.
         */
        public void onNotifyStatus(int downloadID, int downloadStatus, int downloadResult, String downloadMsg, int cert_code, String cert_message) throws RemoteException {

            if(view == null) {
                return;
            }
            int index = getIndexByDownloadID(downloadID);
            if(index > -1) {
                ZoneDownloadReqData data = mListDownloadReq.get(index);
                data.downloadStatus = downloadStatus;
                data.downloadResult = downloadResult;
                data.downloadMsg = downloadMsg;

                Message msg = handler.obtainMessage(MSG_NOTIFY_STATUS, index, downloadStatus, view);
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_MSG_STATUS, downloadStatus);
                bundle.putString(KEY_MSG_MESSAGE, downloadMsg);

                bundle.putInt(KEY_CERT_CODE, cert_code);
                bundle.putString(KEY_CERT_MESSAGE, cert_message);
                msg.setData(bundle);

                handler.sendMessage(msg);
            }
        }

        /**
         * Status and result are always stored. Size and creation time are stored only when
         * positive, so a zero does not overwrite known values.
         */
        public void onGetFileInformation(int downloadID, int downloadStatus, int downloadResult, long filesize, long createTime, long timeDuration, long downloadRate) throws RemoteException {
            if(view == null) {
                return;
            }
            int index = getIndexByDownloadID(downloadID);
            if(index > -1) {
                ZoneDownloadReqData data = mListDownloadReq.get(index);
                data.downloadStatus = downloadStatus;
                data.downloadResult = downloadResult;

                if(filesize > 0) {
                    data.fileSize = filesize;
                }
                if(createTime > 0) {
                    data.createTime = createTime;
                }

                Message msg = handler.obtainMessage(MSG_FILE_INFORMATION, index, downloadStatus, view);
                handler.sendMessage(msg);
            }
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * The size check skips indices that no longer exist because the list shrank after the message
     * was posted. Finished items and items waiting for a reply (result 1) are not redrawn.
     */
    private void progressItemView(View v, int index) {

        if(mListDownloadReq.size() > index) {
            ZoneDownloadReqData data = mListDownloadReq.get(index);

            if(data.downloadResult == 3)
                return;
            // 응답 대기 상태에서도 보이지 않도록
            if(data.downloadResult == 1) {
                return;
            }

            TextView tv_progress = (TextView) v.findViewById(R.id.tv_progress);
            TextView tv_rate = (TextView) v.findViewById(R.id.tv_rate);
            ProgressBar pb_download = (ProgressBar) v.findViewById(R.id.pb_progress);

            double downloadSize = data.downloadSize;
            double size = data.fileSize;
            // Uses the same percent and MB arithmetic as addDownloadItem. The same text also
            // updates the notification.
            int percent = (int) ((downloadSize / size) * 100);

            // 1024 * 1000 = 1MB
            String message = getFormatRateDouble(data.downloadSize / (double) (1024 * 1000)) + " MB / " + getFormatRateDouble(data.fileSize / (double) (1024 * 1000)) + " MB";
            tv_progress.setText(message);
            tv_rate.setText(percent + " %");
            pb_download.setProgress(percent);
            updateProgressNotification(message, percent);
        }
    }

    /**
     * Redraws a row after a status change. Unless a mount error is active, it also records the
     * storage the item is using now, which DownloadStopResumeListener later checks.
     */
    private void statusItemView(View v, int index) {

        if(mListDownloadReq.size() > index) {
            ZoneDownloadReqData data = mListDownloadReq.get(index);
            TextView tv_progress = (TextView) v.findViewById(R.id.tv_progress);
            TextView tv_rate = (TextView) v.findViewById(R.id.tv_rate);
            ProgressBar pb_download = (ProgressBar) v.findViewById(R.id.pb_progress);
            ImageView pause = (ImageView) v.findViewById(R.id.iv_pause_resume);

            if(!mMediaMountError) {
                if(ConfigurationManager.getUseExtSDCard(IMGApplication.context)) {
                    data.downloadLocation = 2;
                    Lib.log("외부 저장소 사용");
                } else {
                    data.downloadLocation = 1;
                    Lib.log("내부 저장소 사용");
                }
            }

            // 3 hides the progress widgets and shows the final size. 2 shows the progress with the
            // download icon. 4 shows the pause icon. 1 shows the progress with the service message
            // in place of the percentage.
            switch(data.downloadResult) {
                case 3:
                    tv_progress.setText(String.format("%s MB", getFormatRateDouble(data.fileSize / (double) (1024 * 1000))));
                    tv_rate.setVisibility(View.GONE);
                    pb_download.setVisibility(View.GONE);
                    pause.setVisibility(View.GONE);
                    break;
                case 2:
                    double downloadSize2 = data.downloadSize;
                    double size2 = data.fileSize;
                    int percent2 = (int) ((downloadSize2 / size2) * 100);

                    tv_progress.setText(getFormatRateDouble(data.downloadSize / (double) (1024 * 1000)) + " MB / " + getFormatRateDouble(data.fileSize / (double) (1024 * 1000)) + " MB");
                    tv_rate.setText(percent2 + " %");
                    pb_download.setProgress(percent2);
                    pause.setImageResource(R.drawable.ic_file_download);
                    break;
                case 4:
                    pause.setImageResource(R.drawable.ic_pause_circle_outline);
                    break;
                case 1:
                    double downloadSize = data.downloadSize;
                    double size = data.fileSize;
                    int percent = (int) ((downloadSize / size) * 100);

                    tv_progress.setText(getFormatRateDouble(data.downloadSize / (double) (1024 * 1000)) + " MB / " + getFormatRateDouble(data.fileSize / (double) (1024 * 1000)) + " MB");
                    pb_download.setProgress(percent);
                    pause.setImageResource(R.drawable.ic_file_download);

                    tv_rate.setText(data.downloadMsg);
                    break;
            }
        }
    }

    /**
     * Updates only the size text of a finished item and the pause/download icon. Every other
     * widget is left as it is.
     */
    private void infoItemView(View v, int index) {

        if(mListDownloadReq.size() > index) {
            ZoneDownloadReqData data = mListDownloadReq.get(index);

            ImageView pause = (ImageView) v.findViewById(R.id.iv_pause_resume);
            TextView tv_protest = (TextView) v.findViewById(R.id.tv_progress);

            switch(data.downloadResult) {
                case 3:
                    tv_protest.setText(String.format("%s MB", getFormatRateDouble(data.fileSize / (double) (1024 * 1000))));
                    break;
                case 1:
                case 2:
                    pause.setImageResource(R.drawable.ic_file_download);
                    break;
                case 4:
                    pause.setImageResource(R.drawable.ic_pause_circle_outline);
                    break;
            }
        }
    }

    /**
     * Reads the notification setting each time. When enabled, it unblocks updates and posts an
     * ongoing notification, id 1024, with a custom layout.
     */
    public void startNotification(String lectureName) {
        mUseDownloadNotification = ConfigurationManager.getUseDownloadNotification(IMGApplication.context);

        if(!mUseDownloadNotification) {
            return;
        }
        mBlockNotification = false;

        mNotificationManager = (NotificationManager) IMGApplication.context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notiIntent = makeDownloadProgressIntent();
        // Tapping the notification opens WebViewActivity with the flags from
        // makeDownloadProgressIntent.
        PendingIntent activity = PendingIntent.getActivity(IMGApplication.context, 0, notiIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mRemoteView = new RemoteViews(IMGApplication.context.getPackageName(), R.layout.notification_progress);
        mRemoteView.setTextViewText(R.id.tv_title, lectureName);
        mRemoteView.setTextViewText(R.id.tv_size, "");
        mRemoteView.setTextViewText(R.id.tv_percent, "0%");
        // The progress bar starts indeterminate. The first update switches it to a determinate
        // value.
        mRemoteView.setProgressBar(R.id.pb_download_item, 100, 0, true);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(IMGApplication.context, "zone-player-download");
        mBuilder.setOngoing(true).setSmallIcon(R.drawable.ic_move_to_inbox_white).setContentIntent(activity).setCustomContentView(mRemoteView).setOnlyAlertOnce(true);

        // From API 26 a notification must name an existing channel, so the channel id given to the
        // builder is created here with low importance and no vibration.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("zone-player-download", "RenveVexApp", NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(false);
            mNotificationManager.createNotificationChannel(channel);
        }

        mNotification = mBuilder.build();
        mNotificationManager.notify(1024, mNotification);
    }

    /**
     * Changes the shared remote view and posts the same notification object again under id 1024.
     * It does nothing when notifications are disabled, blocked after a stop, or never created.
     */
    private void updateProgressNotification(String sizeMsg, int percent) {
        if(!mUseDownloadNotification) {
            return;
        }
        if(mBlockNotification) {
            return;
        }

        if(mNotificationManager != null && mRemoteView != null) {
            mRemoteView.setTextViewText(R.id.tv_size, sizeMsg);
            mRemoteView.setTextViewText(R.id.tv_percent, percent + "%");
            mRemoteView.setProgressBar(R.id.pb_download_item, 100, percent, false);
            mNotificationManager.notify(1024, mNotification);
        }
    }

    /**
     * Cancels id 1024 and clears the throttle flag, so the next progress callback can schedule a
     * redraw.
     */
    private void releaseNotification() {
        if(!mUseDownloadNotification) {
            return;
        }

        if(mNotificationManager != null) {
            mNotificationManager.cancel(1024);
        }
        mUpdateProgress = false;
    }

    private Intent makeDownloadProgressIntent() {
        Intent intent = new Intent(IMGApplication.context, WebViewActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a WebViewActivity already at the top of the task
        // instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    private boolean isUsableSpace() {
        long availCapacity = ContentFileManager.getInstance(IMGApplication.context).getCurrentUsableSpace();
        Lib.log("usable-space: " + availCapacity);
        // For example, 400 MB free is 419,430,400 bytes, which is below 524,288,000, so the result
        // is false.
        return availCapacity >= AVAIL_USABLE_SPACE;
    }

    // 다운로드의 모든 항목을 초기화
    private void setRemoveAllDownload() {

        // Partial files of unfinished items are deleted, then the database, both lists and all
        // rows are cleared. Finished files stay on disk.
        if(mDownloadServiceRequest) {
            return;
        }

        // 다운로드중인 항목의 파일 삭제
        ZoneDownloadReqData data;
        for(int i = 0; i < mListDownloadReq.size(); i++) {
            data = mListDownloadReq.get(i);
            if(data.downloadResult != 3) {
                ContentFileManager.getInstance(IMGApplication.context).deleteFile(data.filePath);
            }
        }

        // 다운로드 DB 비우기
        mDB.deleteAllDownloadReq();

        // 목록 초기화
        mListDownloadReq.clear();
        // Both lists are cleared together, so the shared index rule still holds.
        mListListener.clear();

        // 기존 뷰 초기화
        if(mLayoutProgress != null) {
            mLayoutProgress.removeAllViews();
        }
    }

    private class RemoveItemListener implements View.OnLongClickListener {
        private int downloadID;

        RemoveItemListener(int downloadID) {
            this.downloadID = downloadID;
        }

        /**
         * Returning true consumes the long click.
         */
        @Override
        public boolean onLongClick(View v) {
            // 선택한 다운로드 항목 삭제
            dialogConfirmDelete(downloadID);
            return true;
        }
    }

    private void dialogRemoveAllDownload() {
        Lib.toaster(IMGApplication.context, "진행중인 다운로드 파일이 모두 삭제되었습니다.");
    }

    private void dialogNoDownload() {
        if(getActivity() != null) {
            ZoonPlayerDownloadDialog.getInstance(23, this).show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
        }
    }

    private void dialogNoExtSDCard() {
        if(getActivity() != null) {
            ZoonPlayerDownloadDialog.getInstance(25, this).show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
        }
    }

    private void dialogExistActiveDownload() {
        if(getActivity() != null) {
            ZoonPlayerDownloadDialog.getInstance(32, this).show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
        }
    }

    private void dialogNoNetwork(int index) {
        if(getActivity() != null) {
            ZoonPlayerDownloadDialog.getInstance(33, index, this).show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
        }
    }

    private void dialogMediaMountError() {
        if(getActivity() != null) {
            ZoonPlayerDownloadDialog.getInstance(34, this).show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
        }
    }

    private void dialogNotMatchingLocation(String location) {
        if(getActivity() != null) {
            // The storage label is inserted into the formatted message shown by dialog 35.
            String msg = getString(R.string.message_check_storage, location);
            ZoonPlayerDownloadDialog.getInstance(35, 0, msg, this).show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
        }
    }

    private void dialogConfirmDeleteDownload(int index) {
        if(getActivity() != null) {
            ZoonPlayerDownloadDialog.getInstance(27, index, this).show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
        }
    }

    private void dialogConfirmDeleteAllDownload() {
        if(getActivity() != null) {
            ZoonPlayerDownloadDialog.getInstance(28, this).show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
        }
    }

    /**
     * Callers pass a downloadID here, not an index. Case 29 of onDialog converts it to an index.
     */
    private void dialogConfirmDelete(int index) {
        if(getActivity() == null) {
            return;
        }
        ZoonPlayerDownloadDialog.getInstance(29, index, this).show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
    }

    /**
     * Three cases are reported: no duplicates, all duplicates, or some duplicates. For example,
     * total 3 with 1 duplicate gives the third message.
     */
    public void dialogDownloadCount(int total, int duplicate) {

        if(duplicate == 0) {
            Toast.makeText(IMGApplication.context, R.string.message_add_download_0, Toast.LENGTH_SHORT).show();
        } else {
            if(total == duplicate) {
                Toast.makeText(IMGApplication.context, R.string.dialog_already_exist, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(IMGApplication.context, R.string.message_add_download_1, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The notification is always cancelled after 1 second. The no-space dialog is skipped when
     * detached or while a mount error is active.
     */
    private void dialogUnusableSpace() {
        handler.sendEmptyMessageDelayed(MSG_END_NOTIFICATION, 1000);
        if(getActivity() != null) {
            if(mMediaMountError) {
                return;
            }
            ZoonPlayerDownloadDialog.getInstance(31, this).show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
        }
    }

    private void dialogNetworkAlert() {
        if(getActivity() != null) {
            ZoonPlayerDownloadDialog.getInstance(1, this).show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
        }
    }
}
