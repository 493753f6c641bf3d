package com.renvevex.ssamplusapp.zoonplayer.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import kr.ixtevio.lib.zoneplayer.data.BaseInterface;

/**
 * ProgressDialog 클래스
 * 현재상태를 사용자에게 알려줌
 */
public class ZoonPlayerProgressingDialog extends DialogFragment implements BaseInterface {
	/** 프로그래스 다이얼로그 부르기 */
	public static final String DIALOG_TAG = "progressdialog";
	/** 프로그래스 다이얼로그: 나가기 */
	public static final int DIALOG_CANCEL = 2;
	/** 확인 */
	public static final int DIALOG_CHOICE_POSITIVE = 1;
	/** 취소 */
	public static final int DIALOG_CHOICE_NEGATIVE = -1;
	/** 중립 */
	public static final int DIALOG_CHOICE_NEUTRAL = 0;
	
	// 상태값 전달 키
	private static final String KEY_STATE = "state";
	
	// 상태값
	private int state;
	
	/**
	 * 프로그래스 다이얼로그의 초기화 및 상태값을 전달
	 * 
	 * @param b 상태값
	 * @return ZoonPlayerProgressingDialog 프로그래스 다이얼로그
	 */
	public static ZoonPlayerProgressingDialog getInstance(int b) {
		ZoonPlayerProgressingDialog dialog = new ZoonPlayerProgressingDialog();
		Bundle data = new Bundle();
		data.putInt(KEY_STATE, b);
		// The state is kept in the arguments Bundle, not only in a field, so it is restored when
		// the system recreates the fragment; onCreateDialog reads it back from there.
		dialog.setArguments(data);
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		
		// 상태값 얻기
		state = getArguments().getInt(KEY_STATE);
		dialog.setMessage("잠시만 기다려 주세요.");
		// Spinner style shows indeterminate progress, so no maximum or progress value is ever set.
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		setCancelable(false); //뒤로가기 안됨
		return dialog;
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onCancel(DialogInterface dialogInterface) {
		super.onCancel(dialogInterface);
	}
	
}
