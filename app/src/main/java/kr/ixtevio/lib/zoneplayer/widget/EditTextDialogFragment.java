/*
 * Shows an AlertDialog whose type comes from the fragment arguments; for the input type it holds a
 * text field with OK and Cancel buttons. newInstance stores the listener on the instance and the
 * type in the arguments, and onCreateDialog reads the type back and builds the dialog. The two
 * button listeners report the type plus a string to the listener, then dismiss.
 */
package kr.ixtevio.lib.zoneplayer.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import androidx.annotation.NonNull;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.interfaces.OnMessageListener;

public class EditTextDialogFragment extends DialogFragment {

    public static final String TAG = "EDIT_TEXT_DIALOG";

    public static final int TYPE_PLAIN = 1;

    public static final int TYPE_INPUT = 2;

    private static final String ARG_STATE = "state";
    private OnMessageListener listener;
    private int dialogType;
    private EditText inputField;

    /**
     * The type goes into the arguments bundle, but the listener is kept only as a field and is not
     * part of the bundle.
     */
    public static EditTextDialogFragment newInstance(int state, OnMessageListener listener) {
        EditTextDialogFragment fragment = new EditTextDialogFragment();
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putInt(ARG_STATE, state);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressLint("InflateParams")
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        dialogType = getArguments().getInt(ARG_STATE);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Only TYPE_INPUT adds content and buttons; any other type, TYPE_PLAIN included, yields an
        // AlertDialog with nothing set on the builder.
        if (dialogType == TYPE_INPUT) {
            View contentView = inflater.inflate(R.layout.dialog_edit_text, null);
            inputField = (EditText) contentView.findViewById(R.id.edit_text);
            builder.setView(contentView);
            builder.setPositiveButton(R.string.dialog_ok, positiveListener);
            builder.setNegativeButton(R.string.dialog_cancel, negativeListener);
        }

        return builder.create();
    }

    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            /* User clicked OK */
            if (listener != null) {
                // inputField is set only in the TYPE_INPUT branch, which is also the only branch
                // that attaches this listener.
                listener.onMessage(dialogType, inputField.getText().toString());
            }
            dialog.dismiss();
        }
    };

    DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            /* User clicked Cancel */
            if (listener != null) {
                // Cancel reports the same dialog type with a fixed string in place of the field's
                // text.
                listener.onMessage(dialogType, "10");
            }
            dialog.dismiss();
        }
    };


}
