/*
 * Builds a modal alert whose title, message and buttons are chosen by an integer state, and
 * reports the user's choice to an OnProgressListener as (state, code, action). A factory stores
 * the state, and optionally a code and message, in the arguments bundle, and puts the listener in
 * a field. onCreateDialog reads the bundle back into fields and switches on the state to build the
 * dialog. For most states, a button handler calls dismiss() and then reports ACTION_POSITIVE or
 * ACTION_NEGATIVE. Cancelling by back press or an outside touch reports ACTION_DISMISS through
 * onCancel, which reads the same fields.
 */
package com.renvevex.ssamplusapp.zoonplayer.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import androidx.annotation.CallSuper;
import com.renvevex.ssamplusapp.R;
import kr.ixtevio.lib.zoneplayer.data.ZonePlayerConstants;
import kr.ixtevio.lib.zoneplayer.interfaces.OnProgressListener;

/**
 * Alert dialog fragment whose content depends on an integer state. The arguments bundle carries
 * state, code and message. The listener lives only in a field, so an instance built by the no-arg
 * constructor has a null listener.
 */
public class ZonePlayerAlertDialog extends DialogFragment implements ZonePlayerConstants {

    public static final String TAG = "ZONEPLAYER_DIALOG";

    /**
     * These are the values passed as the third argument of onProgress. ZonePlayerProgressDialog
     * declares the same four names with the same values.
     */
    public static final int ACTION_POSITIVE = 1;
    public static final int ACTION_DEFAULT = 0;
    /**
     * Sent only by the negative buttons of states 1, 8, 22, 27, 28, 29, 33 and 40.
     */
    public static final int ACTION_NEGATIVE = -1;
    /**
     * Sent only from onCancel and never from a button, so a listener can tell a back press or
     * outside touch apart from a click.
     */
    public static final int ACTION_DISMISS = 2;

    /**
     * Every factory writes the state key. The code and message keys are optional, and
     * onCreateDialog checks that they exist before reading them.
     */
    private static final String KEY_STATE = "state";
    private static final String KEY_CODE = "code";
    private static final String KEY_MESSAGE = "message";

    /**
     * These three are filled from the arguments in onCreateDialog, and the click handlers and
     * onCancel read them later. Until onCreateDialog runs, state and code are 0 and message is
     * null.
     */
    private int state;
    private int code;
    private String message;

    /**
     * Not stored in the arguments bundle. When the framework recreates this fragment through the
     * no-arg constructor, for example after a configuration change, the new instance has no
     * listener, and its clicks go to the no-op installed in onCreateDialog.
     */
    private OnProgressListener listener;

    /**
     * Fragments need a public no-arg constructor because the framework instantiates them
     * reflectively when restoring them. Callers should use the factories below, which also set the
     * arguments that onCreateDialog reads.
     */
    public ZonePlayerAlertDialog() {
    }

    /**
     * Leaves the listener null. This fits only the states whose clicks never reach the listener
     * (30, 31, 32, 34, 35, 38, 39) and cancellation, which checks for null.
     */
    public static ZonePlayerAlertDialog newInstance(int state) {
        // Clicks on states that do call the listener still do not throw, because onCreateDialog
        // swaps the null listener for a no-op; those clicks simply report to nobody. With no code
        // key, code stays 0.
        ZonePlayerAlertDialog zpAlertDialog = new ZonePlayerAlertDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_STATE, state);
        zpAlertDialog.setArguments(bundle);

        return zpAlertDialog;
    }

    /**
     * The message is shown as is by states 17, 21, 30, 35, 38 and 39. State 14 uses it as a format
     * argument.
     */
    public static ZonePlayerAlertDialog newInstanceWithMessage(int state, int code, String message, OnProgressListener listener) {
        ZonePlayerAlertDialog zpAlertDialog = new ZonePlayerAlertDialog();
        // The listener is written straight into the field of the new instance before any lifecycle
        // call, so it is in place when onCreateDialog and the click handlers read it.
        zpAlertDialog.listener = listener;
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_STATE, state);
        bundle.putInt(KEY_CODE, code);
        // A null message is stored as a key with a null value. containsKey still returns true, so
        // onCreateDialog reads it back as null.
        bundle.putString(KEY_MESSAGE, message);

        // Arguments are set on a fresh instance before it is added to any FragmentManager, because
        // setArguments is refused once a fragment's state has been saved.
        zpAlertDialog.setArguments(bundle);

        return zpAlertDialog;
    }

    /**
     * No message is stored, so states that display the message get null for it.
     */
    public static ZonePlayerAlertDialog newInstanceWithCode(int state, int code, OnProgressListener listener) {
        ZonePlayerAlertDialog zpAlertDialog = new ZonePlayerAlertDialog();
        zpAlertDialog.listener = listener;
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_STATE, state);
        // Suits states that report the stored code but show a resource message, such as 16, 18,
        // 19, 27, 28, 29, 33, 40 and 41.
        bundle.putInt(KEY_CODE, code);

        zpAlertDialog.setArguments(bundle);

        return zpAlertDialog;
    }

    /**
     * No code is stored, so code stays 0 and states that echo code report 0.
     */
    public static ZonePlayerAlertDialog newInstanceWithListener(int state, OnProgressListener listener) {
        ZonePlayerAlertDialog zpAlertDialog = new ZonePlayerAlertDialog();
        zpAlertDialog.listener = listener;
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_STATE, state);
        // Suits the states whose buttons report code 0 anyway, such as 1, 8, 13, 20, 22, 23 and
        // 25, where the missing code changes nothing.
        zpAlertDialog.setArguments(bundle);

        return zpAlertDialog;
    }

    @Override
    @CallSuper
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Every factory sets arguments. An instance made with the bare constructor and never given
        // arguments would reach the reads below with a null bundle, so instances are expected to
        // come from a factory.
        Bundle bundle = getArguments();
        // A bundle without the state key reads as 0. No case lists 0, so it falls through to the
        // default branch.
        state = bundle.getInt(KEY_STATE);

        // The containsKey guards keep code at 0 and message at null when a factory did not supply
        // them.
        if(bundle.containsKey(KEY_CODE)) code = bundle.getInt(KEY_CODE);
        // Reading from the bundle on every call means a dialog rebuilt after recreation shows the
        // same state, code and message as the first time.
        if(bundle.containsKey(KEY_MESSAGE)) message = bundle.getString(KEY_MESSAGE);
        // After this line the listener is never null, so the click handlers below call it without
        // a check. The handlers read this field at click time rather than a copy taken here, so
        // any later assignment is what they see.
        if(listener == null) listener = (id, s, pos) -> { };

        // The state picks title, message and buttons; clicks report (state, code, action) to the listener
        switch(state) {
            // Example: with state 1 and a code of 7 from newInstanceWithCode, OK reports (1, 0,
            // ACTION_POSITIVE) and Cancel reports (1, 0, -1). The 7 is never passed on.
            case 1:
                builder.setTitle(R.string.zp_alert_title);
                builder.setMessage(R.string.zp_alert_state_1);
                builder.setPositiveButton(R.string.zp_alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Every handler calls dismiss() before the listener, so a listener that
                        // opens another dialog does so after this one has been asked to close.
                        dismiss();
                        // States 1, 8, 20, 22, 23, 25 and the default report code 0 rather than
                        // the stored code.
                        listener.onProgress(state, 0, ACTION_POSITIVE);
                    }
                });
                builder.setNegativeButton(R.string.zp_alert_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                        listener.onProgress(state, 0, ACTION_NEGATIVE);
                    }
                });
                break;
            case 8:
                builder.setTitle(R.string.zp_alert_title);
                builder.setMessage(R.string.zp_alert_state_8);
                // The buttons are labelled continue and stop, but the listener still receives only
                // ACTION_POSITIVE or ACTION_NEGATIVE; the labels do not change the reported
                // values.
                builder.setPositiveButton(R.string.zp_alert_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                        listener.onProgress(state, 0, ACTION_POSITIVE);
                    }
                });
                builder.setNegativeButton(R.string.zp_alert_stop, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                        listener.onProgress(state, 0, ACTION_NEGATIVE);
                    }
                });
                break;
            case 13:
                builder.setTitle(R.string.zp_alert_title);
                builder.setMessage(R.string.zp_alert_state_13);
                builder.setPositiveButton(R.string.zp_alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                        // State 13 also reports 0 here, whatever code the factory stored.
                        listener.onProgress(state, 0, ACTION_POSITIVE);
                    }
                });
                // This negative button only runs dismiss() and the listener hears nothing. The same
                // holds for states 14 and 16, unlike states 1, 8 and 22, which report
                // ACTION_NEGATIVE.
                builder.setNegativeButton(R.string.zp_alert_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                    }
                });
                break;
            case 14:
                // This is the only state with a different title resource.
                builder.setTitle(R.string.zp_alert_title_cancel_download);
                // Message is the format argument of this resource string. It is null when built by
                // a factory other than newInstanceWithMessage.
                builder.setMessage(getResources().getString(R.string.zp_alert_state_14, message));
                builder.setPositiveButton(R.string.zp_alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                        // Unlike state 13, states 14 and 16 pass the stored code on the positive
                        // click. State 14 also needs the message, so newInstanceWithMessage is the
                        // factory that supplies both.
                        listener.onProgress(state, code, ACTION_POSITIVE);
                    }
                });
                builder.setNegativeButton(R.string.zp_alert_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                    }
                });
                break;
            case 16:
                builder.setTitle(R.string.zp_alert_title);
                builder.setMessage(R.string.zp_alert_state_16);
                builder.setPositiveButton(R.string.zp_alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                        listener.onProgress(state, code, ACTION_POSITIVE);
                    }
                });
                builder.setNegativeButton(R.string.zp_alert_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                    }
                });
                break;
            case 17:
                builder.setTitle(R.string.zp_alert_title);
                // Shows the stored message directly, so this state needs newInstanceWithMessage to
                // have any text.
                builder.setMessage(message);
                // States 17, 18, 19, 20, 21, 23, 25 and 41 have only this button. A user who
                // leaves by back press or an outside touch is therefore reported through onCancel
                // with ACTION_DISMISS instead.
                builder.setPositiveButton(R.string.zp_alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                        listener.onProgress(state, code, ACTION_POSITIVE);
                    }
                });
                break;
            case 18:
                builder.setTitle(R.string.zp_alert_title);
                builder.setMessage(R.string.zp_alert_state_18);
                builder.setPositiveButton(R.string.zp_alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                        listener.onProgress(state, code, ACTION_POSITIVE);
                    }
                });
                break;
            case 19:
                builder.setTitle(R.string.zp_alert_title);
                builder.setMessage(R.string.zp_alert_state_19);
                builder.setPositiveButton(R.string.zp_alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                        listener.onProgress(state, code, ACTION_POSITIVE);
                    }
                });
                break;
            case 20:
                builder.setTitle(R.string.zp_alert_title);
                builder.setMessage(R.string.zp_alert_state_20);
                builder.setPositiveButton(R.string.zp_alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                        // State 20 reports 0 for the code, even though its neighbours 18 and 19
                        // pass the stored code.
                        listener.onProgress(state, 0, ACTION_POSITIVE);
                    }
                });
                break;
            case 21:
                builder.setTitle(R.string.zp_alert_title);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.zp_alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                        // Reports a fixed code of 21, equal to the state, whatever code was passed
                        // in.
                        listener.onProgress(state, 21, ACTION_POSITIVE);
                    }
                });
                break;
            case 22:
                builder.setTitle(R.string.zp_alert_title);
                builder.setMessage(R.string.zp_alert_state_22);
                builder.setPositiveButton(R.string.zp_alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                        listener.onProgress(state, 0, ACTION_POSITIVE);
                    }
                });
                builder.setNegativeButton(R.string.zp_alert_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                        listener.onProgress(state, 0, ACTION_NEGATIVE);
                    }
                });
                break;
            case 23:
                builder.setTitle(R.string.zp_alert_title);
                builder.setMessage(R.string.zp_alert_state_23);
                builder.setPositiveButton(R.string.zp_alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                        listener.onProgress(state, 0, ACTION_POSITIVE);
                    }
                });
                break;
            case 25:
                builder.setTitle(R.string.zp_alert_title);
                builder.setMessage(R.string.zp_alert_state_25);
                builder.setPositiveButton(R.string.zp_alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                        listener.onProgress(state, 0, ACTION_POSITIVE);
                    }
                });
                break;
            // States 27 and 28 use the same message and buttons. The listener can tell them apart
            // only by the state it receives.
            case 27:
                builder.setTitle(R.string.zp_alert_title);
                builder.setMessage(R.string.zp_alert_state_27);
                builder.setPositiveButton(R.string.zp_alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                        // Example: state 27 built with code 5 reports (27, 5, 1) on OK and (27, 5,
                        // -1) on Cancel. State 28 with the same code reports (28, 5, 1) and (28,
                        // 5, -1).
                        listener.onProgress(state, code, ACTION_POSITIVE);
                    }
                });
                builder.setNegativeButton(R.string.zp_alert_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                        listener.onProgress(state, code, ACTION_NEGATIVE);
                    }
                });
                break;
            case 28:
                builder.setTitle(R.string.zp_alert_title);
                builder.setMessage(R.string.zp_alert_state_27);
                builder.setPositiveButton(R.string.zp_alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                        listener.onProgress(state, code, ACTION_POSITIVE);
                    }
                });
                builder.setNegativeButton(R.string.zp_alert_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                        listener.onProgress(state, code, ACTION_NEGATIVE);
                    }
                });
                break;
            case 29:
                builder.setTitle(R.string.zp_alert_title);
                builder.setMessage(R.string.zp_alert_state_29);
                builder.setPositiveButton(R.string.zp_alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                        // Built with newInstanceWithListener, state 29 reports code 0 on both
                        // buttons, because no code key is stored.
                        listener.onProgress(state, code, ACTION_POSITIVE);
                    }
                });
                builder.setNegativeButton(R.string.zp_alert_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                        listener.onProgress(state, code, ACTION_NEGATIVE);
                    }
                });
                break;
            // States 30, 31, 32, 34, 35, 38 and 39 have one button that only runs dismiss(). They never
            // touch the listener, so any factory works for them.
            case 30:
                builder.setTitle(R.string.zp_alert_title);
                // These states take their only text from message, so they pair with
                // newInstanceWithMessage. The code and listener passed to it are never used by the
                // button.
                builder.setMessage(message);
                builder.setPositiveButton(R.string.zp_alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                    }
                });
                break;
            case 31:
                builder.setTitle(R.string.zp_alert_title);
                builder.setMessage(R.string.zp_alert_state_31);
                builder.setPositiveButton(R.string.zp_alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                    }
                });
                break;
            case 32:
                builder.setTitle(R.string.zp_alert_title);
                builder.setMessage(R.string.zp_alert_state_32);
                builder.setPositiveButton(R.string.zp_alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                    }
                });
                break;
            case 33:
                // Title, message and positive label are literal text rather than resource ids, as
                // is the message of state 40.
                builder.setTitle("네트워크 오류");
                builder.setMessage("네트워크에 접속할 수 없습니다.\n네트워크 연결 상태를 확인해주세요.");
                // The retry label is literal text, but the click reports the same ACTION_POSITIVE
                // as an OK button, with the stored code. What a retry does is up to the listener.
                builder.setPositiveButton("재시도", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                        listener.onProgress(state, code, ACTION_POSITIVE);
                    }
                });
                builder.setNegativeButton(R.string.zp_alert_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                        listener.onProgress(state, code, ACTION_NEGATIVE);
                    }
                });
                break;
            case 34:
                builder.setTitle(R.string.zp_alert_title);
                builder.setMessage(R.string.zp_alert_state_34);
                builder.setPositiveButton(R.string.zp_alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                    }
                });
                break;
            case 35:
                builder.setTitle(R.string.zp_alert_title);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.zp_alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                    }
                });
                break;
            case 38:
                builder.setTitle(R.string.zp_alert_title);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.zp_alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                    }
                });
                break;
            case 39:
                builder.setTitle(R.string.zp_alert_title);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.zp_alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                    }
                });
                break;
            case 40:
                builder.setTitle(R.string.zp_alert_title);
                builder.setMessage("다른 앱 위에 그리기를 허용하지 않으면 시청 중 일부 기능이 제한됩니다.\n다시 허용 화면으로 이동하시겠습니까?");
                builder.setPositiveButton(R.string.zp_alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                        // State 40 passes the stored code on both buttons, following the same
                        // pattern as 27, 28, 29 and 33.
                        listener.onProgress(state, code, ACTION_POSITIVE);
                    }
                });
                builder.setNegativeButton(R.string.zp_alert_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                        listener.onProgress(state, code, ACTION_NEGATIVE);
                    }
                });
                break;
            case 41:
                builder.setTitle(R.string.zp_alert_title);
                builder.setMessage(R.string.zp_alert_state_41);
                builder.setPositiveButton(R.string.zp_alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                        listener.onProgress(state, code, ACTION_POSITIVE);
                    }
                });
                break;
            // Any state not listed above lands here, including 0 from a missing key, and reports
            // code 0.
            default:
                // Example: newInstance(99) lands here and OK reports (99, 0, ACTION_POSITIVE). A
                // bundle without the state key also lands here and reports (0, 0,
                // ACTION_POSITIVE).
                builder.setTitle(R.string.zp_alert_title);
                // getString resolves the text immediately, giving the same message that setMessage
                // with the resource id would show.
                builder.setMessage(getResources().getString(R.string.zp_alert_default));
                builder.setPositiveButton(R.string.zp_alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                        listener.onProgress(state, 0, ACTION_POSITIVE);
                    }
                });
                break;
        }

        // The DialogFragment shows and manages the AlertDialog returned here, and cancelling that
        // dialog reaches onCancel below.
        return builder.create();
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Cancelling the dialog, as opposed to clicking a button, reports ACTION_DISMISS with code 0.
     * The null check lets listener-less instances cancel without a report.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // state is the field filled in onCreateDialog, so cancellation reports the same state
        // number that the button handlers use.
        int actionCode = state;
        // Once onCreateDialog has run, listener holds at least the no-op from that method, so an
        // instance from newInstance reaches this call and the report goes nowhere. Button clicks
        // end in dismiss(), which is not a cancel, so a click never also triggers this report.
        if(listener != null) listener.onProgress(actionCode, 0, ACTION_DISMISS);
    }
}
