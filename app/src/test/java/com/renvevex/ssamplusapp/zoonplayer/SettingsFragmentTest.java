/*
 * Checks SettingsFragment inside a bare FragmentActivity. Rows are clicked to open tagged dialog
 * fragments and answers are entered in them. Results are read back through PlayerPrefs, row texts,
 * toasts, and the player activity that CustomPlayer starts for a play URI. The dialogs are shown
 * through fragment transactions, which take effect only when the main looper runs, so the helpers
 * idle the looper around every click.
 */
package com.renvevex.ssamplusapp.zoonplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.renvevex.ssamplusapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import kr.ixtevio.lib.zoneplayer.CustomPlayer;
import kr.ixtevio.lib.zoneplayer.gui.video.ExoPlayer2Activity;
import kr.ixtevio.lib.zoneplayer.gui.video.MediaPlayer2Activity;
import kr.ixtevio.lib.zoneplayer.util.PlayerPrefs;

/**
 * The settings tab as the ZoonPlayer screens show it: SettingsFragment.getInstance() in the screen's container.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private ActivityController<FragmentActivity> screen;
    private FragmentActivity activity;
    private SettingsFragment settings;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = screen.get();
        settings = SettingsFragment.getInstance();
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, settings).commitNow();
    }

    @After
    public void tearDown() {
        // the fragment is one instance the screens share; a screen that closes lets it go
        screen.destroy();
    }

    private String text(int id) {
        // Reads a TextView from the fragment's own view by id.
        return ((TextView) settings.getView().findViewById(id)).getText().toString();
    }

    private AlertDialog dialog(String tag) {
        // Idles first so a dialog fragment committed by the click is attached before the search.
        shadowOf(Looper.getMainLooper()).idle();
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only a showing dialog counts, so a dismissed one with the same tag is skipped.
            // Finding none fails with the tag in the message.
            if (tag.equals(f.getTag()) && ((DialogFragment) f).getDialog().isShowing()) {
                return (AlertDialog) ((DialogFragment) f).getDialog();
            }
        }
        throw new AssertionError("no " + tag);
    }

    private void choose(int row, int item) {
        settings.getView().findViewById(row).performClick();
        AlertDialog choice = dialog("SINGLE_CHOICE_DIALOG");
        // The item index is passed as the view position, the position and the id.
        choice.getListView().performItemClick(choice.getListView().getChildAt(item), item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent playerStartedBy(Uri uri) {
        // Starts CustomPlayer for a VIEW of the URI and returns the activity it launched in turn.
        Robolectric.buildActivity(CustomPlayer.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void chosenPlayerModeIsStoredAndThePlayerFollowsIt() {
        // Popup use is switched off first, since the assertions below expect a player activity to
        // be started.
        PlayerPrefs.setUsePopUp(activity, false);
        Uri play = Uri.parse("ssamplus-player://play?site-id=72&data=5501%3B71%3B1%3Bcontent%3B5%3B");

        // Item 0 stores mode 0, which starts MediaPlayer2Activity. Item 1 stores mode 1, which
        // starts ExoPlayer2Activity.
        choose(R.id.setting_player_mode_row, 0);
        assertEquals(0, PlayerPrefs.getPlayerMode(activity));
        assertEquals("MediaPlayer", text(R.id.setting_player_mode_text));
        Intent started = playerStartedBy(play);
        assertEquals(MediaPlayer2Activity.class.getName(), started.getComponent().getClassName());
        // The play URI is passed on unchanged as the player's data.
        assertEquals(play, started.getData());

        choose(R.id.setting_player_mode_row, 1);
        assertEquals(1, PlayerPrefs.getPlayerMode(activity));
        assertEquals(ExoPlayer2Activity.class.getName(), playerStartedBy(play).getComponent().getClassName());

        // Item 1 stores rotation 1.
        choose(R.id.setting_rotation_row, 1);
        assertEquals(1, PlayerPrefs.getRotation(activity));
        assertEquals("가로 고정", text(R.id.setting_rotation_text));
        // the player started next holds the screen in landscape
        ActivityController<ExoPlayer2Activity> player = Robolectric.buildActivity(ExoPlayer2Activity.class, playerStartedBy(play)).create();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.get().getRequestedOrientation());
        player.destroy();
    }

    @Test
    public void seekTimeIsKeptBetweenFiveAndSixtySeconds() {
        // Each rejected entry is compared against this value. "4" is below 5, "61" is above 60 and
        // "abc" is not a number, and none of them changes the stored time.
        int before = PlayerPrefs.getFastSeekTime(activity);
        for (String typed : new String[]{"4", "61", "abc"}) {
            settings.getView().findViewById(R.id.setting_fast_seek_time_row).performClick();
            AlertDialog input = dialog("EDIT_TEXT_DIALOG");
            ((EditText) input.findViewById(R.id.edit_text)).setText(typed);
            input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(before, PlayerPrefs.getFastSeekTime(activity));
        }
        // Only the toast from the last attempt is checked, since each attempt replaces the latest
        // toast.
        assertEquals(activity.getString(R.string.invalid_data), ShadowToast.getTextOfLatestToast());

        settings.getView().findViewById(R.id.setting_fast_seek_time_row).performClick();
        AlertDialog input = dialog("EDIT_TEXT_DIALOG");
        ((EditText) input.findViewById(R.id.edit_text)).setText("60");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 60 is accepted, so the upper bound is inclusive.
        assertEquals(60, PlayerPrefs.getFastSeekTime(activity));
        assertEquals("60초", text(R.id.setting_fast_seek_time_text));
    }

    @Test
    public void externalStorageIsRefusedWithoutALargeCard() {
        CheckBox external = settings.getView().findViewById(R.id.setting_download_in_mobile_network);
        // The fragment undoes the check at once, and the preference stays off.
        external.setChecked(true);
        assertFalse(external.isChecked());
        assertFalse(PlayerPrefs.isUseExtSdcard(activity));
        assertEquals(activity.getString(R.string.not_external_memory), ShadowToast.getTextOfLatestToast());
        // The storage row still names internal storage.
        assertEquals(true, text(R.id.setting_storage_text).startsWith(activity.getString(R.string.storage_internal)));
    }
}
