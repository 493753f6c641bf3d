/*
 * Test screen whose six buttons either open player or download URIs built from fixed query values,
 * or act on one fixed downloaded item in DownloadDatabase by showing, listing, deleting or playing
 * it. createView stores each button in a field, and onClick picks the handler by comparing the
 * clicked view with those fields. Playing a stored item first checks its storage root and, for
 * items with a positive flag, a certificate's date. Only then does launchPlayer pack the item's
 * ContentInfo into a JSON query and start an activity restricted to this app's own package.
 */
package com.renvevex.ssamplusapp.zoonplayer;

import com.renvevex.ssamplusapp.R;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import androidx.annotation.NonNull;

import app.timestamp.TimestampFormatter;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import kr.co.ixtevio.lib.zonedrm.LibZoneDRM;
import kr.ixtevio.lib.zoneplayer.ZonePlayerApplication;
import kr.ixtevio.lib.zoneplayer.data.NamedPlaylistItem;
import kr.ixtevio.lib.zoneplayer.data.PlayerMessageKeys;
import kr.ixtevio.lib.zoneplayer.data.PlaylistItem;
import kr.ixtevio.lib.zoneplayer.data.RecordInfo;
import kr.ixtevio.lib.zoneplayer.gui.download.DownloadDatabase;
import kr.ixtevio.lib.zoneplayer.gui.download.StorageManager2;
import kr.ixtevio.lib.zoneplayer.interfaces.ContentInfo;
import kr.ixtevio.lib.zoneplayer.interfaces.MediaInfo;
import kr.ixtevio.lib.zoneplayer.util.Logger;
import kr.ixtevio.lib.zoneplayer.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SampleTestFragment extends Fragment implements PlayerMessageKeys, HomeRequestListener, View.OnClickListener {

    @SuppressLint("StaticFieldLeak")
    private static SampleTestFragment instance;

    /**
     * Creates the shared instance lazily on the first call and returns that same object on every
     * later call; nothing in this class resets it.
     */
    public static SampleTestFragment getInstance() {
        if(instance == null) instance = new SampleTestFragment();
        return instance;
    }

    private Button playTestButton;
    private Button downloadTestButton;

    View itemInfoButton;
    View listButton;
    View deleteButton;
    View playDownloadedButton;

    private Handler handler = new Handler();

    /**
     * Returns midnight at the start of the current day, in the device's default time zone, as
     * epoch seconds.
     */
    private long getTodayStartSeconds() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // set(year, month, day, h, m, s) leaves MILLISECOND untouched, so it is cleared
        // separately; otherwise the result could land up to 999 ms past midnight. The division by
        // 1000 truncates.
        c.set(Calendar.MILLISECOND, 0);
        return (c.getTimeInMillis() / 1000);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private View createView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.sample_test, null);

        // Every button registers this fragment as its listener, and onClick tells the buttons
        // apart by reference.
        playTestButton = (Button) v.findViewById(R.id.btn_play);
        playTestButton.setOnClickListener(this);

        downloadTestButton = (Button) v.findViewById(R.id.btn_download);
        downloadTestButton.setOnClickListener(this);

        itemInfoButton = v.findViewById(R.id.btn_item);
        itemInfoButton.setOnClickListener(this);

        listButton = v.findViewById(R.id.btn_list);
        listButton.setOnClickListener(this);

        deleteButton = v.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);

        playDownloadedButton = v.findViewById(R.id.btn_pd);
        playDownloadedButton.setOnClickListener(this);

        return v;
    }

    /**
     * Loads the certificate at path and treats it as valid while its updateTime lies after the
     * start of today; a null result from loadCertificate counts as invalid. Example: if today
     * starts at 1,700,000,000 s, an updateTime of 1,700,000,001 passes and an updateTime of
     * 1,700,000,000 fails.
     */
    private boolean isLicenseValid(String path) {
        LibZoneDRM zoneDRM = new LibZoneDRM(getContext());
        TimestampFormatter formatter = zoneDRM.loadCertificate(path);
        if(formatter == null) return false;

        return getTodayStartSeconds() < formatter.updateTime;
    }

    /**
     * Packs ContentInfo into one JSON object and passes it URL-encoded as the query of a player
     * URI. The JSON keys differ from the ContentInfo field names, and this key-to-field mapping is
     * what the receiver reads. Nothing is launched when isAdded() returns false.
     */
    private void launchPlayer(ContentInfo contentInfo, String mrl, String cookies) {
        // getString, getResources and startActivity below need the fragment attached, so a
        // detached fragment returns here without launching anything.
        if(!isAdded()) return;

        final JSONObject obj = new JSONObject();
        String enc = null;
        try {
            obj.put("code", "1");

            obj.put("site-id", contentInfo.contentId);
            obj.put("user-id", contentInfo.contentPath);
            obj.put("course-id", contentInfo.language);
            obj.put("lecture-id", contentInfo.saveDir);
            obj.put("cookie", cookies);
            obj.put("mrl", mrl);
            obj.put("play-title", contentInfo.savePath);

            // Each list is added only when it is non-null and non-empty; otherwise its key is
            // absent from the JSON.
            if (contentInfo.pages != null && contentInfo.pages.size() > 0) {
                JSONArray arrayPublisher = new JSONArray();
                JSONObject publisherData = null;
                for (RecordInfo recordInfo : contentInfo.pages) {
                    publisherData = new JSONObject();
                    publisherData.put("subtitles-url", recordInfo.url);
                    publisherData.put("subtitles-path", recordInfo.path);
                    publisherData.put("subtitles-charset", recordInfo.summary);
                    arrayPublisher.put(publisherData);
                }
                obj.put("subtitles-list", arrayPublisher);
            }

            obj.put("lms-url", contentInfo.extraInfo);
            obj.put("lms-time", contentInfo.shareUrl);
            obj.put("play-cur-time", contentInfo.tag);
            obj.put("progress-time", contentInfo.sessionKey);

            if (contentInfo.chapters != null && contentInfo.chapters.size() > 0) {
                JSONArray arrayBookmark = new JSONArray();
                JSONObject bookmarkData = null;
                for (PlaylistItem item : contentInfo.chapters) {
                    bookmarkData = new JSONObject();
                    bookmarkData.put("title", item.name);
                    bookmarkData.put("time", item.url);

                    arrayBookmark.put(bookmarkData);
                }
                obj.put("bookmark-list", arrayBookmark);
            }

            if (contentInfo.files != null && contentInfo.files.size() > 0) {
                JSONArray arrayIndex = new JSONArray();
                JSONObject indexData = null;
                for (NamedPlaylistItem item : contentInfo.files) {
                    indexData = new JSONObject();
                    indexData.put("title", item.name);
                    indexData.put("start-time", item.url);
                    indexData.put("end-time", item.extra);

                    arrayIndex.put(indexData);
                }
                obj.put("index-list", arrayIndex);
            }

            obj.put("ext-info", contentInfo.description);
            obj.put("tcd", contentInfo.md5);
            obj.put("drm-url", contentInfo.version);
            obj.put("drm-time", contentInfo.releaseDate);
            obj.put("file-id", contentInfo.status);

            // The whole JSON text becomes a single URL-encoded string. If either exception is
            // thrown, enc is still null when it reaches the builder.
            enc = URLEncoder.encode(obj.toString(), "UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // encodedQuery is used because enc is already encoded, so the builder does not encode it a
        // second time.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getString(R.string.player_scheme))
                .authority(getString(R.string.player_authority_local))
                .encodedQuery(enc);

        Intent intent = null;

        try {
            // With URI_INTENT_SCHEME the URI string is turned into an intent; a syntax error
            // leaves intent null, and the check below then returns.
            intent = Intent.parseUri(builder.build().toString(), Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if(intent == null) return;

        try {
            // The browsable category plus setPackage limits the launch to activities in this app's
            // own package.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.putExtra("com.android.browser.application_id", getActivity().getPackageName());
            intent.setPackage(getActivity().getPackageName());
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no activity matches, a market URI is opened instead; it is built from a string
            // resource followed by the package set at 201.
            Uri browserUri = Uri.parse(getResources().getString(R.string.player_market) + intent.getPackage());
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, browserUri);
            startActivity(browserIntent);
        }
    }

    /**
     * Builds a download URI from fixed values; appendQueryParameter encodes each value. Unlike
     * launchPlayer, a missing activity is only printed here, and no market fallback is opened.
     */
    private void openDownloadTest() {
        if(getActivity() == null) return;

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getString(R.string.player_scheme))
                .authority(getString(R.string.player_authority_download))
                .appendQueryParameter("site-id", "72")
                .appendQueryParameter("info-url", "http://m.sample-vendor.example/mobile/kg/test/info_url.php")
                .appendQueryParameter("cookie", "id=guest")
                .appendQueryParameter("data", "download;guest;big-buck-bunny-720-50 (flag-b);");

        try {
            // Uri.Builder.toString() builds the URI first, so this parses the same text that
            // build().toString() would give.
            Intent intent = Intent.parseUri(builder.toString(), Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.putExtra("com.android.browser.application_id", getActivity().getPackageName());
            intent.setPackage(getActivity().getPackageName());
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as openDownloadTest, but it uses the play authority and a play data string.
     */
    private void openPlayTest() {
        if(getActivity() == null) return;

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getString(R.string.player_scheme))
                .authority(getString(R.string.player_authority_play))
                .appendQueryParameter("site-id", "72")
                .appendQueryParameter("info-url", "http://mtong.sample-vendor.example/mobile/kg/test/info_url.php")
                .appendQueryParameter("cookie", "id=guest")
                .appendQueryParameter("data", "play;guest;big_buck_bunny_720p_50mb;");

        try {
            Intent intent = Intent.parseUri(builder.toString(), Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.putExtra("com.android.browser.application_id", getActivity().getPackageName());
            intent.setPackage(getActivity().getPackageName());
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored path is read from the row and deleted before the row itself is removed. After
     * deleteContent, the path could no longer be looked up. The toast shows the number of rows
     * deleted.
     */
    void deleteDownloaded() {
        ContentInfo contentInfo = DownloadDatabase.getInstance(getContext())
                .findContentInfo("72", "kg-sample-course", "0006");
        if(contentInfo != null) {
            // checksum is the field that holds the stored file location here; it is passed to
            // deletePath and, in playDownloaded, used as the playback path.
            StorageManager2.getInstance(getActivity()).deletePath(contentInfo.checksum);
            // deleteContent uses the same three keys as the lookup above.
            int result = DownloadDatabase.getInstance(getContext()).deleteContent("72", "kg-sample-course", "0006");
            Logger.showToast(getContext(), "결과: " + result);
        }
        else {
            Logger.showToast(getContext(), "삭제 대상 없음");
        }
    }

    /**
     * Looks up the same fixed item, chooses a storage root, and then refuses to play when that
     * root fails isLargeStorage. It also refuses items with a positive flag whose certificate has
     * expired. Items with a positive flag play through a localhost mrl, and all others play
     * through a file mrl.
     */
    void playDownloaded() {
        ContentInfo contentInfo = DownloadDatabase.getInstance(getContext())
                .findContentInfo("72", "kg-sample-course", "0006");
        if(contentInfo != null) {
            String drive = StorageManager2.getInstance(getContext()).internalRoot;
            // The root is external only when the stored path contains the external root text;
            // otherwise the internal root is used.
            if(StringUtils.containsText(contentInfo.checksum, StorageManager2.getInstance(getContext()).externalRoot)) {
                drive = StorageManager2.getInstance(getContext()).externalRoot;
            }

            if(StorageManager2.getInstance(getContext()).isLargeStorage(drive) == false) {
                Logger.showToast(getContext(), "sd 카드 없음");
                return;
            }

            // isLicenseValid runs before the flag test, so a certificate load is attempted even
            // for items whose flag is 0 or less, but only a positive flag can block playback.
            if(isLicenseValid(contentInfo.checksum) == false && contentInfo.flag > 0) {
                Logger.showToast(getContext(), "유효 기간 만료");
                return;
            }

            if (contentInfo.flag > 0) {
                launchPlayer(contentInfo, "http://localhost:" + ZonePlayerApplication.drmVersion + contentInfo.checksum, "id=guest");
            } else {
                launchPlayer(contentInfo, "file://" + contentInfo.checksum, "id=guest");
            }
        }
        else {
            Logger.showToast(getContext(), "재생 대상 없음");
        }
    }

    /**
     * The third argument is null, and only the first entry of the ascending list is shown; an
     * empty or null result shows the no-result toast.
     */
    void showDownloadList() {
        ArrayList<ContentInfo> list = DownloadDatabase.getInstance(getContext())
                .queryList("72", "kg-sample-course", null, DownloadDatabase.SortOrder.ASC);
        if(list != null && list.size() > 0) {
            Logger.showToast(getContext(), list.get(0).toString(), Toast.LENGTH_LONG);
        }
        else {
            Logger.showToast(getContext(), "결과 없음");
        }
    }

    void showDownloadItem() {
        MediaInfo mediaInfo = DownloadDatabase.getInstance(getContext())
                .findMedia("72", "kg-sample-course", "0006");
        if(mediaInfo != null) {
            Logger.showToast(getContext(), mediaInfo.toString(), Toast.LENGTH_LONG);
        }
        else {
            Logger.showToast(getContext(), "결과 없음");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return createView(inflater);
    }

    @Override
    public void onHomeRequested() {
        // Requires the host activity to be a ZoonPlayerMainActivity; any other host makes the cast
        // throw.
        if(getActivity() != null) {
            ((ZoonPlayerMainActivity) getActivity()).handleBack();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from views other than the six stored fields match no branch and are ignored.
        if(v == playTestButton) {
            openPlayTest();
        }
        else if(v == downloadTestButton) {
            openDownloadTest();
        }
        else if(v == itemInfoButton) {
            showDownloadItem();
        }
        else if(v == listButton) {
            showDownloadList();
        }
        else if(v == deleteButton) {
            deleteDownloaded();
        }
        else if(v == playDownloadedButton) {
            playDownloaded();
        }
    }
}
