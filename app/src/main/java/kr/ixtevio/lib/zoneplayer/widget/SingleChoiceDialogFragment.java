/*
 * Shows a single-choice list dialog whose items depend on the state in its arguments (TYPE_ARRAY,
 * TYPE_ENUM or TYPE_FORMAT), with one entry preselected. Tapping an entry sends the state and the
 * tapped index to the OnStateListener and closes the dialog. The only button, labelled cancel,
 * closes it without reporting. The factories set state and listener before the dialog is shown,
 * and the two shared click listeners read them.
 */
package kr.ixtevio.lib.zoneplayer.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import androidx.annotation.NonNull;

import kr.ixtevio.lib.zoneplayer.ZonePlayerApplication;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.interfaces.OnStateListener;

public class SingleChoiceDialogFragment extends DialogFragment {
	public static final String TAG = "SINGLE_CHOICE_DIALOG";
	
	public static final int TYPE_ARRAY = 0;
	public static final int TYPE_ENUM = 1;
	public static final int TYPE_FORMAT = 2;
	
	private static final String KEY_STATE = "state";
	private static final String KEY_SELECTED = "selected";
	
	/**
	 * Read from the arguments in onCreateDialog and passed back as the first argument of
	 * onStateChanged, so the listener can tell which list the index belongs to.
	 */
	private int mState;
	private OnStateListener mListener;
	
	public static SingleChoiceDialogFragment newInstance(int state) {
		SingleChoiceDialogFragment fragment = new SingleChoiceDialogFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_STATE, state);
		fragment.setArguments(args);
		return fragment;
	}
	
	public static SingleChoiceDialogFragment newInstanceWithSelection(int state, int selected, OnStateListener listener) {
		SingleChoiceDialogFragment fragment = new SingleChoiceDialogFragment();
		fragment.mListener = listener;
		Bundle args = new Bundle();
		args.putInt(KEY_STATE, state);
		args.putInt(KEY_SELECTED, selected);
		fragment.setArguments(args);
		return fragment;
	}
	
	public static SingleChoiceDialogFragment newInstanceWithListener(int state, OnStateListener listener) {
		SingleChoiceDialogFragment fragment = new SingleChoiceDialogFragment();
		fragment.mListener = listener;
		Bundle args = new Bundle();
		args.putInt(KEY_STATE, state);
		fragment.setArguments(args);
		return fragment;
	}
	
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		Bundle args = getArguments();
		
		mState = args.getInt(KEY_STATE);
		// Bundle.getInt returns 0 for a missing key, so dialogs built with newInstance or
		// newInstanceWithListener preselect the first item.
		int selected = args.getInt(KEY_SELECTED);
		
		// A state other than the three TYPE values matches no case and yields a dialog with no
		// title, items or buttons.
		switch (mState) {
		case TYPE_ARRAY:
			builder.setTitle(R.string.single_choice_array_title);
			// The list is shown only when both application-wide values are non-null; otherwise the
			// dialog has a title and the cancel button but no items.
			if (ZonePlayerApplication.playerConfig != null &&
				ZonePlayerApplication.typeNames != null) {
				builder.setSingleChoiceItems(ZonePlayerApplication.typeNames, selected, mItemListener);
			}

			// The cancel action uses the positive button slot; pressing it only dismisses, so no
			// selection is reported.
			builder.setPositiveButton(R.string.cancel, mCancelListener);
			break;
			
		case TYPE_ENUM:
			builder.setTitle(R.string.single_choice_enum_title);
			builder.setSingleChoiceItems(R.array.single_choice_enum_items, selected, mItemListener);
			builder.setPositiveButton(R.string.cancel, mCancelListener);
			break;
			
		case TYPE_FORMAT:
			builder.setTitle(R.string.single_choice_format_title);
			builder.setSingleChoiceItems(R.array.single_choice_format_items, selected, mItemListener);
			builder.setPositiveButton(R.string.cancel, mCancelListener);
			break;
		}
		
		return builder.create();
	}
	
	// 선택 없이 대화상자만 닫음
	DialogInterface.OnClickListener mCancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			dialog.dismiss();
		}
	};
	
	DialogInterface.OnClickListener mItemListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			if (mListener != null) {
				// For a single-choice list the second argument is the index of the tapped item,
				// for example 2 for the third entry; it is reported before the dialog is
				// dismissed.
				mListener.onStateChanged(mState, whichButton);
			}
			dialog.dismiss();
		}
	};
}
