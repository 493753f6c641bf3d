/*
 * Builds one AlertDialog whose message, title and buttons are chosen by an integer state from the
 * arguments bundle, and reports the user's choice through an OnProgressListener. The static
 * factories put the state in the arguments, plus a numeric code and a message where given, and
 * assign the listener straight to a field. onCreateDialog copies those arguments into fields, and
 * the button handlers read the fields later when a button is pressed. Each button dismisses the
 * dialog and then calls onProgress(state, extra, action); closing it with back or an outside touch
 * goes through onCancel, which reports ACTION_CANCEL instead.
 */
package kr.ixtevio.lib.zoneplayer.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import androidx.annotation.NonNull;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.data.ZonePlayerConstants;
import kr.ixtevio.lib.zoneplayer.interfaces.OnProgressListener;
import kr.ixtevio.lib.zoneplayer.util.StringUtils;

public class PlayerDialogFragment extends DialogFragment implements ZonePlayerConstants {
	public static final String TAG = "ZONEPLAYER_DIALOG";
	
	/**
	 * Values passed as the third argument of onProgress: the first three name the button that was
	 * pressed, and ACTION_CANCEL is sent only from onCancel.
	 */
	public static final int ACTION_POSITIVE = 1;
	public static final int ACTION_NEUTRAL = 0;
	public static final int ACTION_NEGATIVE = -1;
	public static final int ACTION_CANCEL = 2;
	
	private static final String KEY_STATE = "state";
	private static final String KEY_CODE = "code";
	private static final String KEY_MESSAGE = "message";
	
	/**
	 * Filled from the arguments in onCreateDialog and read again by the click handlers, so each
	 * report carries the state and code the dialog was shown with.
	 */
	private int mState;
	private int mCode;
	private String mMessage;
	/**
	 * Set only by the factories that take a listener; it stays null after newInstance, and every
	 * report checks it for null first.
	 */
	private OnProgressListener mListener;
	
	/**
	 * Stores only the state and sets no listener, so button presses are not reported; mCode stays
	 * 0 and mMessage stays null.
	 */
	public static PlayerDialogFragment newInstance(int state) {
		PlayerDialogFragment fragment = new PlayerDialogFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_STATE, state);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Stores state, code and message; states 5, 21 and 24 show mMessage as their whole text, and
	 * the default branch puts it after the "[state:code]" prefix.
	 */
	public static PlayerDialogFragment newInstanceWithCodeAndMessage(int state, int code, String message, OnProgressListener listener) {
		PlayerDialogFragment fragment = new PlayerDialogFragment();
		fragment.mListener = listener;
		Bundle args = new Bundle();
		args.putInt(KEY_STATE, state);
		args.putInt(KEY_CODE, code);
		args.putString(KEY_MESSAGE, message);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Stores state and code without a message; state 3 checks the code to decide on its neutral
	 * button, and state 10 formats it into its message.
	 */
	public static PlayerDialogFragment newInstanceWithCode(int state, int code, OnProgressListener listener) {
		PlayerDialogFragment fragment = new PlayerDialogFragment();
		fragment.mListener = listener;
		Bundle args = new Bundle();
		args.putInt(KEY_STATE, state);
		args.putInt(KEY_CODE, code);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Stores only the state and the listener, so the code read later is 0 and the message is null.
	 */
	public static PlayerDialogFragment newInstanceWithListener(int state, OnProgressListener listener) {
		PlayerDialogFragment fragment = new PlayerDialogFragment();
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
		
		// The arguments are not null-checked, so the fragment has to be created through one of the
		// factories, each of which sets a bundle holding KEY_STATE.
		mState = args.getInt(KEY_STATE);
		// Code and message are read only when present; otherwise mCode keeps its default of 0 and
		// mMessage stays null.
		if (args.containsKey(KEY_CODE)) {
			mCode = args.getInt(KEY_CODE);
		}
		if (args.containsKey(KEY_MESSAGE)) {
			mMessage = args.getString(KEY_MESSAGE);
		}
		
		// Any state without a case below, for example 4 or 6, falls through to the default branch
		// and shows a generic error dialog.
		switch (mState) {
		case 1:
			builder.setMessage(R.string.state_1_message);

			builder.setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
						if (mListener != null) mListener.onProgress(mState, 0, ACTION_POSITIVE);
					}
				});

			builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
						if (mListener != null) mListener.onProgress(mState, 0, ACTION_NEGATIVE);
					}
				});

			break;
			
		case 2:
			builder.setTitle(R.string.state_2_title);
			builder.setMessage(R.string.state_2_message);

			builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
						if (mListener != null) mListener.onProgress(mState, 0, ACTION_POSITIVE);
					}
				});

			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This cancel button only calls dismiss() and does not notify the listener.
						dismiss();
					}
				});

			break;
			
		case 3:
			builder.setMessage(R.string.state_3_message);

			builder.setPositiveButton(R.string.state_3_positive, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
						if (mListener != null) mListener.onProgress(mState, 0, ACTION_POSITIVE);
					}
				});

			// The neutral button is added only when the code is 1; with any other code, including
			// the default 0, the dialog has just the positive and negative buttons. Its label is a
			// literal string, not a resource.
			if (mCode == 1) {
				builder.setNeutralButton("다음 영상 재생", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismiss();
							if (mListener != null) mListener.onProgress(mState, 0, ACTION_NEUTRAL);
						}
					});
			}

			builder.setNegativeButton(R.string.state_3_negative, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
						if (mListener != null) mListener.onProgress(mState, 0, ACTION_NEGATIVE);
					}
				});

			break;
			
		// The text comes from mMessage, which only newInstanceWithCodeAndMessage sets; with any
		// other factory it is null.
		case 5:
			builder.setMessage(mMessage);
			builder.setPositiveButton(R.string.state_5_positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
						if (mListener != null) mListener.onProgress(mState, 0, ACTION_POSITIVE);
					}
				});
			
			builder.setNegativeButton(R.string.state_5_negative, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
						if (mListener != null) mListener.onProgress(mState, 0, ACTION_NEGATIVE);
					}
				});
			
			break;
			
		case 7:
			builder.setMessage(R.string.state_7_message);
			builder.setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
						if (mListener != null) mListener.onProgress(mState, 0, ACTION_POSITIVE);
					}
				});
			
			builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
						if (mListener != null) mListener.onProgress(mState, 0, ACTION_NEGATIVE);
					}
				});
			
			break;
			
		case 8:
			builder.setMessage(R.string.state_8_message);
			builder.setPositiveButton(R.string.state_8_positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
						if (mListener != null) mListener.onProgress(mState, 0, ACTION_POSITIVE);
					}
				});
			
			builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
						if (mListener != null) mListener.onProgress(mState, 0, ACTION_NEGATIVE);
					}
				});
			
			break;
			
		case 9:
			builder.setMessage(getResources().getString(R.string.state_9_message));
			builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
						if (mListener != null) mListener.onProgress(mState, 0, ACTION_POSITIVE);
					}
				 });
			
			break;
		
		case 10:
			// The code is substituted into a format resource, so a code of 7 yields that format
			// string with 7 in its placeholder.
			builder.setMessage(String.format(getResources().getString(R.string.state_10_message_format), mCode));
			builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
						if (mListener != null) mListener.onProgress(mState, 0, ACTION_POSITIVE);
					}
				});
			
			break;
			
		case 11:
			builder.setMessage(R.string.state_11_message);
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
						if (mListener != null) mListener.onProgress(mState, 0, ACTION_POSITIVE);
					}
				});

			break;
			
		case 12:
			builder.setMessage(R.string.state_12_message);
			builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
						if (mListener != null) mListener.onProgress(mState, 0, ACTION_POSITIVE);
					}
				});
			
			break;
			
		// In states 21, 24, 26 and 42 the second argument of onProgress repeats the state number;
		// every other branch passes 0.
		case 21:
			builder.setMessage(mMessage);
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
						if (mListener != null) mListener.onProgress(mState, 21, ACTION_POSITIVE);
					}
				});
				
			break;
			
		case 24:
			builder.setMessage(mMessage);
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
						if (mListener != null) mListener.onProgress(mState, 24, ACTION_POSITIVE);
					}
				});
			
			builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
						if (mListener != null) mListener.onProgress(mState, 24, ACTION_NEGATIVE);
					}
				});
			
			break;
			
		case 26:
			builder.setMessage(getResources().getString(R.string.state_26_message));
			builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
						if (mListener != null) mListener.onProgress(mState, 26, ACTION_POSITIVE);
					}
				});
				
			break;
			
		case 42:
			builder.setMessage(getResources().getString(R.string.state_42_message));
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
						if (mListener != null) mListener.onProgress(mState, 42, ACTION_POSITIVE);
					}
				});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
						if (mListener != null) mListener.onProgress(mState, 42, ACTION_NEGATIVE);
					}
				});
				
			break;

		// Shows an error title and prefixes the text with state and code, so state 99 with code
		// 404 and no message shows "[99:404] " followed by the default error message resource.
		default:
			builder.setTitle(R.string.error_title);

			// When StringUtils.hasText accepts the message, it replaces the default resource text
			// after the prefix.
			if (StringUtils.hasText(mMessage)) {
				builder.setMessage("[" + mState + ":" + mCode + "] " + mMessage);
			} else {
				builder.setMessage("[" + mState + ":" + mCode + "] " + getResources().getString(R.string.error_message_default));
			}
			
			// The single close button reports ACTION_POSITIVE with 0 as the second argument.
			builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
						if (mListener != null) mListener.onProgress(mState, 0, ACTION_POSITIVE);
					}
				});
			break;
		}
		
		return builder.create();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Runs when the dialog is cancelled by back or an outside touch; the buttons close it with
	 * dismiss(), which does not pass through here, so one user action produces one report. The
	 * second argument here is 0 for every state.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (mListener != null) {
			mListener.onProgress(mState, 0, ACTION_CANCEL);
		}
	}
}
