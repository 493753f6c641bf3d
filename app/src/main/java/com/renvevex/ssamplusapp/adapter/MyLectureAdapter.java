/*
 * Binds MyLectureItem records to lecture_row views, showing division, professor and lecture names,
 * the remaining days and a percentage with a matching progress bar. Rows are recycled through
 * convertView and inflated only when none is passed in. Every bind then rewrites each field, which
 * matters because the remaining-days branch toggles textView4 and textView5, and a recycled row
 * must have them reset. setList swaps the list reference without calling notifyDataSetChanged.
 */
package com.renvevex.ssamplusapp.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.container.MyLectureItem;

import java.util.ArrayList;

public class MyLectureAdapter extends BaseAdapter {

	Context context;
	ArrayList<MyLectureItem> list;
	long firstdate = 0;
	int mode = 0;

	public MyLectureAdapter(Context context, ArrayList<MyLectureItem> list) {

		this.context = context;
		this.list = list;
		this.firstdate = 0;
	}

	public void setList(ArrayList<MyLectureItem> list){
		this.list = list;
	}
	
	public int getCount() {
		return list.size();
	}

	public MyLectureItem getItem(int position) {
		return list.get(position);
	}

	/**
	 * Every row reports id 0.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public void setMode(int mode){
		this.mode = mode;
	}
	public void goDetail(int position) {

		MyLectureItem mi = list.get(position);

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final MyLectureItem mi = list.get(position);

		View ret = convertView;

		if (ret == null) {
			ret = LayoutInflater.from(
					context).inflate(R.layout.lecture_row, parent,
					false);
		}

			TextView tv_divname = (TextView)ret.findViewById(R.id.tv_divname);
			TextView tv_profname = (TextView)ret.findViewById(R.id.tv_profname);
					TextView	tv_lecname = (TextView)ret.findViewById(R.id.tv_lecname);
					TextView tv_leftday = (TextView)ret.findViewById(R.id.tv_leftday);
					TextView tv_progress = (TextView)ret.findViewById(R.id.tv_progress);
			ProgressBar	progress_jindo = (ProgressBar)ret.findViewById(R.id.progress_jindo);

					tv_divname.setText(mi.getDivName());
					tv_profname.setText(mi.getProfName());
					tv_lecname.setText(mi.getLectureName());

			
						// Three cases on the remaining days. 0 shows the fixed end-today label in
						// the point color. A negative value such as -3 shows the expired label in
						// red. A positive value such as 7 shows "7" in bold. textView4 and
						// textView5 are shown only in the positive case.
						if(mi.getLeftDay() == 0){
							tv_leftday.setText("[오늘 수강 종료]");
							tv_leftday.setTextColor(ret.getResources().getColor(R.color.point));
							
							((TextView)ret.findViewById(R.id.textView4)).setVisibility(View.GONE);
							((TextView)ret.findViewById(R.id.textView5)).setVisibility(View.GONE);
						}else if(mi.getLeftDay() < 0){
							tv_leftday.setText("[수강 기간 종료]");
							tv_leftday.setTextColor(ret.getResources().getColor(R.color.red_500));
							((TextView)ret.findViewById(R.id.textView4)).setVisibility(View.GONE);
							((TextView)ret.findViewById(R.id.textView5)).setVisibility(View.GONE);
						}else{
							tv_leftday.setText(String.valueOf(mi.getLeftDay()));
							tv_leftday.setTextColor(ret.getResources().getColor(R.color.point));
							tv_leftday.setTypeface(null, Typeface.BOLD);
							((TextView)ret.findViewById(R.id.textView4)).setVisibility(View.VISIBLE);
							((TextView)ret.findViewById(R.id.textView5)).setVisibility(View.VISIBLE);
						}
					
					// One value drives both views: 45 shows "45%" and sets the bar to 45.
					tv_progress.setText(mi.getLecturePer()+"%");
					progress_jindo.setProgress(mi.getLecturePer());

		return ret;
	}

}
