/*
 * Wraps a spinner-style ProgressDialog in a DialogFragment that the user cannot cancel, showing a
 * fixed waiting message. newInstance puts an int state into the fragment arguments. onCreateDialog
 * reads it back into a field when the dialog is built.
 */
package com.renvevex.ssamplusapp.zoonplayer.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import androidx.annotation.CallSuper;
import kr.ixtevio.lib.zoneplayer.data.ZonePlayerConstants;

public class ZonePlayerProgressDialog extends DialogFragment implements ZonePlayerConstants {

    public static final String TAG = "progressdialog";

    public static final int ACTION_POSITIVE = 1;
    public static final int ACTION_DEFAULT = 0;
    public static final int ACTION_NEGATIVE = -1;
    public static final int ACTION_DISMISS = 2;

    private static final String KEY_STATE = "state";

    private int state;

    /**
     * The fragment framework needs a public no-argument constructor to recreate the fragment, for
     * example after rotation.
     */
    public ZonePlayerProgressDialog() {
    }

    /**
     * Arguments set here are restored when the fragment is recreated, so state survives
     * recreation. Values passed through a constructor would not.
     */
    public static ZonePlayerProgressDialog newInstance(int state) {
        ZonePlayerProgressDialog zpProgressDialog = new ZonePlayerProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_STATE, state);
        zpProgressDialog.setArguments(bundle);

        return zpProgressDialog;
    }

    @Override
    @CallSuper
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progress = new ProgressDialog(getActivity());
        Bundle bundle = getArguments();
        // getArguments() is null if the fragment was built with the bare constructor instead of
        // newInstance, and this line would then throw.
        state = bundle.getInt(KEY_STATE);

        progress.setMessage("잠시만 기다려 주세요.");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Set on the fragment, not the dialog, so back presses and outside touches don't close it.
        // Code must dismiss it explicitly.
        setCancelable(false);
        return progress;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
