/*
 * Settings screen for the player: rows for player mode, fast-seek time and rotation, a checkbox
 * that switches download storage between internal and external memory, and a line showing that
 * storage's total and free space. Tapping a row opens a single-choice or text-entry dialog with
 * this fragment as its listener. The answer comes back through onStateChanged or onMessage, keyed
 * by the source number given when the dialog was built, and is then saved in PlayerPrefs and shown
 * in the row's label. The menu's download item and home requests hand control to other screens.
 */
package com.renvevex.ssamplusapp.zoonplayer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import androidx.annotation.Nullable;

import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.common.AppConfig;
import com.renvevex.ssamplusapp.common.WebViewActivity;
import com.renvevex.ssamplusapp.common.AppUtils;
import com.renvevex.ssamplusapp.zoonplayer.widget.SnackbarHelper;
import com.renvevex.ssamplusapp.zoonplayer.widget.ZonePlayerAlertDialog;

import java.net.URISyntaxException;

import kr.ixtevio.lib.zoneplayer.ZonePlayerApplication;
import kr.ixtevio.lib.zoneplayer.data.PlayerMessageKeys;
import kr.ixtevio.lib.zoneplayer.data.ZonePlayerConstants;
import kr.ixtevio.lib.zoneplayer.gui.download.DownloadService4;
import kr.ixtevio.lib.zoneplayer.gui.download.StorageManager2;
import kr.ixtevio.lib.zoneplayer.interfaces.OnMessageListener;
import kr.ixtevio.lib.zoneplayer.interfaces.OnStateListener;
import kr.ixtevio.lib.zoneplayer.util.Logger;
import kr.ixtevio.lib.zoneplayer.util.PlayerPrefs;
import kr.ixtevio.lib.zoneplayer.widget.EditTextDialogFragment;
import kr.ixtevio.lib.zoneplayer.widget.SingleChoiceDialogFragment;

public class SettingsFragment extends Fragment implements
        HomeRequestListener,
        PlayerMessageKeys,
        ZonePlayerConstants,
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        OnStateListener,
        OnMessageListener {

    /**
     * These view fields are set only in initViews, so they stay null until onCreateView has run;
     * updateStorageUsage and onMessage check for that.
     */
    private View qualityRow;
    private View intervalRow;
    private View cacheSizeRow;
    private TextView qualityText, intervalText, cacheSizeText, storageUsageText;
    private CheckBox mobileDataCheck;


    private void showQualityDialog() {
        // getParentFragmentManager throws when the fragment is not attached, so each show method
        // returns early instead. Source 0 is what onStateChanged maps to the player mode.
        if (getActivity() == null) return;
        SingleChoiceDialogFragment.newInstanceWithSelection(0, PlayerPrefs.getPlayerMode(getContext()),
                this).show(getParentFragmentManager(), "SINGLE_CHOICE_DIALOG");
    }

    private void showCacheSizeDialog() {
        if (getActivity() == null) return;
        // Source 2 here comes back through onStateChanged and sets rotation. The edit-text dialog
        // below also uses 2, but its answer arrives through onMessage, so the two do not clash.
        SingleChoiceDialogFragment.newInstanceWithSelection(2, PlayerPrefs.getRotation(getContext()),
                this).show(getParentFragmentManager(), "SINGLE_CHOICE_DIALOG");
    }

    private void showIntervalDialog() {
        if (getActivity() == null) return;
        // The typed value is checked for range only later, in onMessage, not in the dialog.
        EditTextDialogFragment.newInstance(2, this).show(getParentFragmentManager(), "EDIT_TEXT_DIALOG");
    }

    /**
     * One fragment is created lazily and kept in a static field, so every getInstance caller gets
     * the same object for as long as the class stays loaded.
     */
    @SuppressLint("StaticFieldLeak")
    private static SettingsFragment instance;
    public static SettingsFragment getInstance() {
        if (instance == null) instance = new SettingsFragment();
        return instance;
    }

    @SuppressLint("SetTextI18n")
    private View initViews(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.zp_settings, container, false);

        qualityRow = view.findViewById(R.id.setting_player_mode_row);
        intervalRow = view.findViewById(R.id.setting_fast_seek_time_row);
        cacheSizeRow = view.findViewById(R.id.setting_rotation_row);

        qualityText = (TextView) view.findViewById(R.id.setting_player_mode_text);
        intervalText = (TextView) view.findViewById(R.id.setting_fast_seek_time_text);
        cacheSizeText = (TextView) view.findViewById(R.id.setting_rotation_text);
        storageUsageText = (TextView) view.findViewById(R.id.setting_storage_text);

        mobileDataCheck = (CheckBox) view.findViewById(R.id.setting_download_in_mobile_network);

        qualityRow.setOnClickListener(this);
        // Saved preference values are used directly as array indexes, so a stored value outside
        // typeNames or rotation_labels would throw here.
        qualityText.setText(ZonePlayerApplication.typeNames[PlayerPrefs.getPlayerMode(getContext())]);
        intervalRow.setOnClickListener(this);
        intervalText.setText(PlayerPrefs.getFastSeekTime(getContext()) + getResources().getString(R.string.seconds));
        cacheSizeRow.setOnClickListener(this);
        cacheSizeText.setText(getResources().getTextArray(R.array.rotation_labels)[PlayerPrefs.getRotation(getContext())]);
        // The checked state is set before the listener is attached, so restoring the saved value
        // does not run onCheckedChanged and its storage switch.
        mobileDataCheck.setChecked(PlayerPrefs.isUseExtSdcard(getContext()));
        mobileDataCheck.setOnCheckedChangeListener(this);
        updateStorageUsage();

        return view;
    }

    private void updateStorageUsage() {
        // The label follows the saved preference, while the sizes come from whichever storage
        // StorageManager2 is currently set to. onCheckedChanged keeps the two in step by calling
        // init before this method.
        String label = PlayerPrefs.isUseExtSdcard(getContext()) ?
                getString(R.string.storage_ext) : getString(R.string.storage_internal);
        TextView textView = storageUsageText;
        if (textView != null) {
            // sizes are converted from bytes to GB
            textView.setText(String.format("%s %s GB "+getString(R.string.total_storage)+" / "+getString(R.string.free_storage)+" %s GB",
                    label,
                    Logger.round(StorageManager2.getInstance(getActivity()).getTotalSpace2() / (1024f * 1024 * 1024)),
                    Logger.round(StorageManager2.getInstance(getActivity()).getUsableSpace() / (1024f * 1024 * 1024))
                    ));
        }

    }

    public void goToMain() {
        AppUtils.log("SettingsFragment.java goMain");
        AppUtils.log("uid=" + AppConfig.userId);

        Intent intent = new Intent(getActivity(),
                WebViewActivity.class);

        startActivity(intent);

        // Finishing the host activity removes this screen from the back stack, so back from the
        // web view does not return here. getActivity must be non-null at this point.
        getActivity().finish();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main_menu, menu);

        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                // mutate gives this drawable its own state, so the white filter does not tint
                // other users of the same icon resource.
                drawable.mutate();
                drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.white),
                        PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu is never invoked, and the
        // white-tinted menu would not appear.
        setHasOptionsMenu(true);
        return initViews(inflater, container);
    }


    @Override
    public void onHomeRequested() {
        // A home request first only closes a visible snackbar; leaving the screen takes a second
        // request once nothing is shown.
        if (SnackbarHelper.isShowing()) {
            SnackbarHelper.dismiss();
        } else {
            goToMain();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_opdownload:
                // The query values are fixed, so the same download request is built every time the
                // item is chosen.
                Uri.Builder builder = new Uri.Builder()
                    .scheme(getString(R.string.m3uscheme))
                    .authority(getString(R.string.m3uauthority))
                    .appendQueryParameter("site-id", "72")
                    .appendQueryParameter("info-url", System.getProperty("ssamplus.site", "http://m.vendor.example/") + "mobile/kg/test/info_url.php")
                    .appendQueryParameter("data", "download;guest;홍길동 선생님");

            Logger.log(builder.toString());

            Intent intent = null;
            try {
                // URI_INTENT_SCHEME parses the string in the format Intent.toUri produces. If it
                // fails, the exception is only printed and a null intent is still put into the
                // arguments.
                intent = Intent.parseUri(builder.toString(),
                        Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            Bundle arguments = new Bundle();
            arguments.putParcelable("intent", intent);

                DownloadFragment.newInstance(arguments).reloadData();

                break;

            default:
                break;
        }
        // The item is always passed on to super, even after it was handled, and super's result is
        // returned.
        return super.onOptionsItemSelected(item);
    }


    private void showDownloadRunningDialog() {
        if (getActivity() == null) return;
        // This dialog uses the activity's fragment manager, unlike the settings dialogs, which use
        // the parent manager.
        ZonePlayerAlertDialog.newInstanceWithMessage(38,
                0,
                getString(R.string.downloading), null).show(getActivity().getSupportFragmentManager(), "ZONEPLAYER_DIALOG");
    }

    @Override
    public void onStateChanged(int dialogSource, int selected) {
        new StringBuilder().append("onDialog.. state:").append(dialogSource).append(", selected:").append(selected);
        switch (dialogSource) {
            case 0:
                // Selected is used both as the stored mode and as the index into typeNames, so the
                // two must line up.
                PlayerPrefs.setPlayerMode(getContext(), selected);
                qualityText.setText(ZonePlayerApplication.typeNames[selected]);
                break;
            case 2:
                PlayerPrefs.setRotation(getContext(), selected);
                cacheSizeText.setText(getResources().getStringArray(R.array.rotation_labels)[selected]);
                break;
            default:
                break;
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onMessage(int dialogSource, String data) {
        switch (dialogSource) {
            case 2:
                int seconds = -1;
                try {
                    // Example: "abc" shows the invalid-data toast, "4" the minimum toast and "61"
                    // the maximum toast, none of them saved; "30" is saved and shown as 30
                    // followed by the seconds string. The bounds 5 and 60 are both accepted.
                    seconds = Integer.parseInt(data);
                } catch (NumberFormatException ignore) {
                    Logger.showToast(getContext(), R.string.invalid_data);
                    return;
                }

                if (seconds < 5) {
                    Logger.showToast(getContext(), R.string.min_seek_time);
                    return;
                } else if (seconds > 60) {
                    Logger.showToast(getContext(), R.string.max_seek_time);
                    return;
                }
                PlayerPrefs.setFastSeekTime(getContext(), seconds);
                if (intervalText != null)
                    intervalText.setText(data + getResources().getString(R.string.seconds));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == mobileDataCheck) {
            // While a download item is active, storage cannot change: the box goes back to its
            // previous state, and neither the preference nor StorageManager2 is touched.
            if (DownloadService4.getCurrentItem() != null)
            {
                showDownloadRunningDialog();
                mobileDataCheck.setChecked(!isChecked);
            }
            else
            {
                boolean result = StorageManager2.getInstance(getActivity()).setUseExternal(isChecked);
                if(result)
                {
                    // The preference is saved only after setUseExternal succeeds. init then
                    // reloads StorageManager2 so updateStorageUsage reports the newly chosen
                    // storage.
                    PlayerPrefs.setUseExtSdcard(getContext(), isChecked);
                    StorageManager2.getInstance(getActivity()).init();
                    updateStorageUsage();
                }
                else
                {
                    //외부 메모리 등록이 되지 않은 기기
                    PlayerPrefs.setUseExtSdcard(getContext(), false);
                    // When setUseExternal fails, the preference is forced to false whatever was
                    // asked, and the box is unchecked to match.
                    if(getActivity()!=null) Logger.showToast(getActivity(), R.string.not_external_memory);
                    mobileDataCheck.setChecked(false);



                }

            }

        }

    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the row fields from initViews; any other clicked
        // view is ignored.
        if (v == qualityRow) {
            showQualityDialog();
        } else if (v == cacheSizeRow) {
            showCacheSizeDialog();
        } else if (v == intervalRow) {
            showIntervalDialog();
        }
    }
}
