/*
 * Feeds a list of lecture content rows, one LecDetailItem per row, showing the title, a progress
 * percentage, a status icon and a checkbox that is visible only while download mode is on. getView
 * does not recycle convertView. It inflates one row per position, keeps it in hashConvertView and
 * reuses it for that same position. Because of that cache, getCheckItemIds, chkItem and
 * clearChoices can walk every row built so far and reach its checkbox through the ViewHolder
 * stored as the row's tag. chkItem and clearChoices report each checkbox change to the owning
 * fragment through countChk when that fragment is a LectureDetailFragment.
 */
package com.renvevex.ssamplusapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renvevex.ssamplusapp.LectureDetailFragment;
import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.common.Util;
import com.renvevex.ssamplusapp.container.LecDetailItem;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import kr.ixtevio.lib.zoneplayer.gui.download.ContentsDatabase2;

public class LectureDetailAdapter extends BaseAdapter {

	Context context;
	ArrayList<LecDetailItem> list;
	long firstdate = 0;
	/**
	 * When true, getView shows the row checkboxes; set through setMode and applied the next time
	 * each row is bound.
	 */
	boolean mode_down = false;
	int lec_basket_seq, lecture_seq;
	/**
	 * Keyed by list position. Entries are only added, in getView, so a position keeps its first
	 * inflated row for the adapter's lifetime, even after setList.
	 */
	public Hashtable<Integer, View> hashConvertView = new Hashtable<Integer, View>();
	/**
	 * Receives countChk calls only when its class is exactly LectureDetailFragment; the equals
	 * check excludes subclasses.
	 */
	Fragment fragment;

	public LectureDetailAdapter(Context context, ArrayList<LecDetailItem> list, int lec_basket_seq, int lecture_seq, Fragment fragment) {

		this.context = context;
		this.list = list;
		this.firstdate = firstdate;
		this.fragment = fragment;
		this.lec_basket_seq = lec_basket_seq;
		this.lecture_seq = lecture_seq;
	}

	public void setList(ArrayList<LecDetailItem> list){
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public void setMode(boolean mode_down) {
		this.mode_down = mode_down;
	}

	public LecDetailItem getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0; getCheckItemIds returns list positions instead of ids.
		return 0;
	}

	public void goDetail(int position) {

		LecDetailItem mi = list.get(position);

	}
	
	
	/**
	 * Returns the positions, as Long, of cached rows whose checkbox is both visible and checked,
	 * or null when no row has been built yet. Order follows the Hashtable key enumeration, not
	 * list order. A checked box hidden because download mode is off is skipped.
	 */
	public Long[] getCheckItemIds() {

		if (hashConvertView == null || hashConvertView.size() == 0)
			return null;

		List<Long> li = new ArrayList<Long>();

		Enumeration<Integer> em = hashConvertView.keys();

		long i = 0;
		while (em.hasMoreElements()) {
			int index = em.nextElement();
			View v = hashConvertView.get(index);
			ViewHolder vh = (ViewHolder) v.getTag();
			if (vh.chk_lec.getVisibility() == View.VISIBLE) {
				if (vh.chk_lec.isChecked())
					li.add((long) index);
			}
			i++;
		}
		return li.toArray(new Long[]{});
	}
	
	/**
	 * Toggles the checkbox of the cached row at checkposition and passes its new state to the
	 * fragment's counter. If no row is cached for that position, nothing changes.
	 */
	public void chkItem(int checkposition) {

		if (hashConvertView == null || hashConvertView.size() == 0)
			return;

		List<Long> li = new ArrayList<Long>();

		Enumeration<Integer> em = hashConvertView.keys();
		
		while (em.hasMoreElements()) {
			int position = em.nextElement();
			View v = hashConvertView.get(position);
			ViewHolder vh = (ViewHolder) v.getTag();

			if(position == checkposition){
				vh.chk_lec.setChecked(!vh.chk_lec.isChecked());

				if(fragment != null && fragment.getClass().equals(LectureDetailFragment.class)){
					((LectureDetailFragment)this.fragment).countChk(vh.chk_lec.isChecked());
				}
			}
		}
	}

	/**
	 * Unchecks every visible, checked box and calls countChk(false) once per box, so a fragment
	 * counter drops by exactly that many. Item selection flags are left as they are.
	 */
	public void clearChoices() {

		if (hashConvertView == null || hashConvertView.size() == 0)
			return;

		List<Long> li = new ArrayList<Long>();
		Enumeration<Integer> em = hashConvertView.keys();


		while (em.hasMoreElements()) {
			int index = em.nextElement();
			View v = hashConvertView.get(index);
			ViewHolder vh = (ViewHolder) v.getTag();
			if (vh.chk_lec.getVisibility() == View.VISIBLE) {
				if (vh.chk_lec.isChecked()){
					vh.chk_lec.setChecked(false);
					if(fragment != null && fragment.getClass().equals(LectureDetailFragment.class)){
						((LectureDetailFragment)this.fragment).countChk(vh.chk_lec.isChecked());
					}
				}
				
			}
		}
	}
	
	/**
	 * Stored as each row's plain tag so the checkbox loops can reach chk_lec without calling
	 * findViewById again.
	 */
	static class ViewHolder {

		CheckBox chk_lec;
		TextView tv_content_per, tv_content_title, tv_downcnt;
		ProgressBar progress_content_per;
		ImageView iv_down;
		LinearLayout layout_downcnt;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final LecDetailItem mi = list.get(position);

		View ret = null;
		ViewHolder holder;

		// each position keeps its own row view in hashConvertView
		if (hashConvertView.containsKey(Integer.valueOf(position)) == false) {
			LinearLayout layout_parent = (LinearLayout) LayoutInflater.from(
					context).inflate(R.layout.lecture_detail_row, parent,
					false);
			ret = layout_parent;

			holder = new ViewHolder();
			holder.chk_lec = (CheckBox) layout_parent.findViewById(R.id.chk_lec);
			holder.tv_content_per = (TextView) layout_parent
					.findViewById(R.id.tv_content_per);
			holder.tv_content_title = (TextView) layout_parent
					.findViewById(R.id.tv_content_title);
			holder.progress_content_per = (ProgressBar) layout_parent.findViewById(R.id.progress_content_per);
			holder.iv_down = (ImageView)layout_parent.findViewById(R.id.iv_down);

			layout_parent.setTag(holder);

			hashConvertView.put(position, ret);
 
			// Besides the ViewHolder in the plain tag, the checkbox is also stored under the
			// R.id.chk_lec key.
			layout_parent.setTag(R.id.chk_lec, holder.chk_lec);

		} else {
			ret = hashConvertView.get(position);
			holder = (ViewHolder) ret.getTag();
 
		}

		// For example, lec_basket_seq 3, lecture_seq 12 and content seq 5 give "3_12_5.mp4"; the
		// name is only written to the debug log.
		String file = lec_basket_seq+"_"+lecture_seq+"_"+mi.getContentSeq()+".mp4";
		Util.debug("file:" + file + "/" + mi.getFilepath());

		// Replaces the checkbox's layout id with the row position.
		holder.chk_lec.setId(position);
		boolean isSelected = mi.isSelected();
		// Every bind resets the box from mi.isSelected(), so a toggle made by chkItem or
		// clearChoices lasts only until this row is bound again, unless the item's flag changes
		// too.
		holder.chk_lec.setChecked(isSelected);
		holder.chk_lec.setFocusable(false);

		if (mode_down) {
			holder.chk_lec.setVisibility(View.VISIBLE);
		} else {
			holder.chk_lec.setVisibility(View.GONE);			
		}

		holder.tv_content_per.setText(mi.getContentPer()+"%");
		holder.tv_content_title.setText(mi.getContentSeq() + ". " + mi.getContentTitle() + " (" +mi.getContentTime()+"분)");
		holder.iv_down.setVisibility(View.GONE);

		String course_seq = "72";

		// The lecture key joins the two sequences with "a": 3 and 12 give "3a12". A non-null
		// downloading record shows the in-progress icon.
		if(ContentsDatabase2.getInstance(context).getDownloadingItem(course_seq, String.valueOf(lec_basket_seq+"a"+lecture_seq), String.valueOf(mi.getContentSeq())) != null){
			holder.iv_down.setVisibility(View.VISIBLE);
			holder.iv_down.setImageResource(R.drawable.ico_downing);
		}
		// This runs after the downloading query, so a stored file record replaces the in-progress
		// icon with the completed one.
		if(ContentsDatabase2.getInstance(context).getFileInfoDetail(course_seq, String.valueOf(lec_basket_seq+"a"+lecture_seq), String.valueOf(mi.getContentSeq())) != null){
			holder.iv_down.setVisibility(View.VISIBLE);
			holder.iv_down.setImageResource(R.drawable.icon_okdown);
		}
		
		
		// Any mobile_yn value other than "Y" overrides both icons with the no-play icon and
		// disables the checkbox. Because equals is called on the value, a null would throw.
		if(mi.getMobile_yn().equals("Y")){
			holder.chk_lec.setEnabled(true);
		}else{
			holder.iv_down.setImageResource(R.drawable.icon_noplay);
			holder.iv_down.setVisibility(View.VISIBLE);
			holder.chk_lec.setEnabled(false);
		}
		
		
		holder.progress_content_per.setProgress(mi.getContentPer());
		
		return ret;
	}

}
