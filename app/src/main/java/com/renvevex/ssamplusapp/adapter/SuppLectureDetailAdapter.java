/*
 * Binds SuppLecDetailItem entries to rows showing a selection checkbox, a numbered title with
 * minutes, and a download status icon from ContentsDatabase2. Instead of reusing convertView,
 * getView inflates one row per position and keeps it in hashConvertView, so checkbox state lives
 * in those cached rows. getCheckItemIds, chkItem and clearChoices read and change selection by
 * walking that table, which only holds positions getView has already built.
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
import com.renvevex.ssamplusapp.SuppLectureDetailFragment;
import com.renvevex.ssamplusapp.common.Util;
import com.renvevex.ssamplusapp.container.SuppLecDetailItem;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import kr.ixtevio.lib.zoneplayer.gui.download.ContentsDatabase2;

public class SuppLectureDetailAdapter extends BaseAdapter {
	Context context;
	Fragment fragment;
	long firstdate = 0;
	ArrayList<SuppLecDetailItem> list;
	String mem_seq ,req_date;
	int lecture_seq,req_seq;
	boolean mode_down = false;
	/**
	 * Filled only by getView; nothing in this class removes entries, so rows built for an earlier
	 * list survive setList.
	 */
	public Hashtable<Integer, View> hashConvertView = new Hashtable<Integer, View>();


	public SuppLectureDetailAdapter(Context context, ArrayList<SuppLecDetailItem> list, String mem_seq ,int lecture_seq, String req_date , int req_seq, Fragment fragment) {
		this.context = context;
		this.list = list;
		this.firstdate = firstdate;
		this.fragment = fragment;
		this.lecture_seq = lecture_seq;
		this.mem_seq = mem_seq;
		this.req_date = req_date;
		this.req_seq = req_seq;
	}

	public void setList(ArrayList<SuppLecDetailItem> list){
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	public void setMode(boolean mode_down){
		this.mode_down = mode_down;
	}
	
	@Override
	public SuppLecDetailItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so selection is tracked by position, as getCheckItemIds does.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SuppLecDetailItem item = this.list.get(position);
		ViewHolder holder = new ViewHolder();
		LinearLayout ll;

		// row views are cached per position instead of being recycled
		if (!hashConvertView.containsKey(position)) {
			ll = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.supplecture_detail_row, parent, false);

			holder = new ViewHolder();
			holder.chk_lec = (CheckBox)ll.findViewById(R.id.chk_lec);
			holder.tv_content_per = (TextView)ll.findViewById(R.id.tv_content_per);
			holder.tv_content_title = (TextView)ll.findViewById(R.id.tv_content_title);
			holder.progress_content_per = (ProgressBar)ll.findViewById(R.id.progress_content_per);
			holder.iv_down = (ImageView) ll.findViewById(R.id.iv_down);
			
			ll.setTag(holder);
			hashConvertView.put(position, (View) ll);

			ll.setTag(R.id.chk_lec, holder.chk_lec);
		}
		else {
			ll = (LinearLayout) hashConvertView.get(position);
			holder = (ViewHolder) ll.getTag();
		}
		// For mem_seq "15", lecture_seq 3 and content_seq 7 this gives "15_3_7.mp4"; the name is
		// only logged.
		String fileName = mem_seq+"_"+lecture_seq+"_"+item.content_seq+".mp4";
		Util.debug("file:" + fileName + "/" + item.getFilepath());

		// The checkbox id becomes the position, replacing its layout id; the holder and the
		// R.id.chk_lec tag still reach it.
		holder.chk_lec.setId(position);
		holder.chk_lec.setChecked(item.isSelected());
		// A non-focusable checkbox lets a tap on the row reach the list's item click handling.
		holder.chk_lec.setFocusable(false);
		if(mode_down == true){
			holder.chk_lec.setVisibility(View.VISIBLE);
		}else{
			holder.chk_lec.setVisibility(View.GONE);
		}
		holder.tv_content_title.setText(item.content_seq+ ". " + item.content_title + " ("+item.content_time_m+"분)");

			// The icon starts hidden and each later check may show it; because of this order, a
			// finished download's icon replaces an in-progress one, and the no-play icon replaces
			// both.
			holder.iv_down.setVisibility(View.GONE);

		// 다운로드 진행중인지 확인
			if (ContentsDatabase2.getInstance(context).getDownloadingItem("72",
					String.valueOf(req_seq+"b"+lecture_seq), String.valueOf(item.getContentSeq())) != null) {
				// 다운로드 중입니다.
				holder.iv_down.setVisibility(View.VISIBLE);
				holder.iv_down.setImageResource(R.drawable.icon_nodown);
			}

			if (ContentsDatabase2.getInstance(context).getFileInfoDetail("72",
					String.valueOf(req_seq+"b"+lecture_seq), String.valueOf(item.getContentSeq())) != null) {
				// 다운로드가 완료 되었습니다.
				holder.iv_down.setVisibility(View.VISIBLE);
				holder.iv_down.setImageResource(R.drawable.icon_okdown);
			}
			// Only the exact value "Y" enables selection; anything else disables the checkbox and
			// shows the no-play icon. The value must not be null.
			if(item.getMobile_yn().equals("Y")){
				holder.chk_lec.setEnabled(true);
			}else{
				holder.iv_down.setImageResource(R.drawable.icon_noplay);
				holder.iv_down.setVisibility(View.VISIBLE);
				holder.chk_lec.setEnabled(false);
			}

		return ll;
	}
	
	public void goDetail(int position){
		SuppLecDetailItem item = this.list.get(position);
	}
	
	/**
	 * Returns the positions, as Long, of cached rows whose checkbox is both visible and checked,
	 * in the table's enumeration order rather than sorted; null when no row is built yet, an empty
	 * array when none are checked.
	 */
	public Long[] getCheckItemIds(){
		if(hashConvertView == null || hashConvertView.size() == 0){
			return null;
		}
		
		List<Long> l = new ArrayList<Long>();
		Enumeration<Integer> enu = hashConvertView.keys();
		long cnt = 0;
		while(enu.hasMoreElements()){
			Integer index = enu.nextElement();
			LinearLayout ll = (LinearLayout)hashConvertView.get(index);
			ViewHolder holder = (ViewHolder)ll.getTag();
			if(holder.chk_lec.getVisibility() == View.VISIBLE){
				if(holder.chk_lec.isChecked()){
					l.add((long) index);
				}
			}
			cnt++;
		}
		
		Long[] ret = l.toArray(new Long[]{});
		return ret;
	}
	
	/**
	 * Flips the checkbox of the cached row at pos; a LectureDetailFragment, matched by exact
	 * class, gets the new state, and a position not yet built is ignored.
	 */
	public void chkItem(int pos){
		if(hashConvertView == null || hashConvertView.size() == 0){
			return;
		}

		List<Long> l = new ArrayList<Long>();
		Enumeration<Integer> enu = hashConvertView.keys();
		while(enu.hasMoreElements()){
			Integer index = enu.nextElement();
			LinearLayout ll = (LinearLayout)hashConvertView.get(index);
			ViewHolder holder = (ViewHolder)ll.getTag();

			if(index == pos){
				holder.chk_lec.setChecked(!holder.chk_lec.isChecked());
				if(fragment != null && fragment.getClass().equals(LectureDetailFragment.class)){
					if(!holder.chk_lec.isChecked()){
						((LectureDetailFragment)fragment).countChk(holder.chk_lec.isChecked());
					}
					else{
						((LectureDetailFragment)fragment).countChk(holder.chk_lec.isChecked());
					}
				}
			}
			
		}
		Long[] ret = l.toArray(new Long[]{});
	}

	/**
	 * Unchecks every visible, checked cached row and reports false to the fragment once per such
	 * row; checkboxes hidden by setMode keep their state.
	 */
	public void clearChoices(){
		if(hashConvertView == null || hashConvertView.size() == 0){
			return;
		}

		List<Long> l = new ArrayList<Long>();
		Enumeration<Integer> enu = hashConvertView.keys();
		while(enu.hasMoreElements()){
			Integer index = enu.nextElement();
			LinearLayout ll = (LinearLayout)hashConvertView.get(index);
			ViewHolder holder = (ViewHolder)ll.getTag();
			if(holder.chk_lec.getVisibility() == View.VISIBLE) {
				if (holder.chk_lec.isChecked()) {
					holder.chk_lec.setChecked(false);

					if (fragment != null && fragment.getClass().equals(SuppLectureDetailFragment.class)) {
							((SuppLectureDetailFragment) fragment).countChk(holder.chk_lec.isChecked());
					}
				}
			}
		}
	}

/**
 * Row child views, kept as the row's tag so a cached row is not searched again.
 */
static class ViewHolder {
	TextView tv_content_title;
	TextView tv_content_per;
	TextView tv_downcnt;
	ImageView iv_down;
	LinearLayout layout_downcnt;
	CheckBox chk_lec;
	ProgressBar progress_content_per;
	}
}
