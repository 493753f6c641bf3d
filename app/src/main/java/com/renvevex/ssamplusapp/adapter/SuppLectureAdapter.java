/*
 * Binds SuppLecture records to supplecture_row views, reading public fields for the division,
 * professor and lecture names and the remaining days. The constructor takes no list, so the data
 * arrives only through setList. Rows are recycled through convertView, and each bind rewrites
 * every field, including the visibility of textView4 and textView5.
 */
package com.renvevex.ssamplusapp.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.container.SuppLecture;

import java.util.ArrayList;

public class SuppLectureAdapter extends BaseAdapter {
   Context context;
   long firstdate = 0L;
   ArrayList<SuppLecture> list;
   int mode = 0;

   public SuppLectureAdapter(Context context) {
      this.context = context;
      this.firstdate = 0L;
   }

   public void setList(ArrayList<SuppLecture> list) {
      this.list = list;
   }

   /**
    * list starts null, so this throws until setList has been called with a list.
    */
   public int getCount() {
      return this.list.size();
   }

   public SuppLecture getItem(int position) {
      return this.list.get(position);
   }

   /**
    * Every row reports id 0.
    */
   public long getItemId(int position) {
      return 0L;
   }

   public void setMode(int mode) {
      this.mode = mode;
   }

   public void goDetail(int position) {
      SuppLecture mi = this.list.get(position);
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      SuppLecture mi = this.list.get(position);
      View ret = convertView;
      if(ret == null) {
         ret = LayoutInflater.from(this.context).inflate(R.layout.supplecture_row, parent, false);
      }
      TextView tv_divname = (TextView)ret.findViewById(R.id.tv_divname);
      tv_divname.setText(mi.div_name);
      TextView tv_profname = (TextView)ret.findViewById(R.id.tv_profname);
      tv_profname.setText(mi.prof_name);
      TextView tv_lecname = (TextView)ret.findViewById(R.id.tv_lecname);
      tv_lecname.setText(mi.lecture_name);
      TextView tv_leftday = (TextView)ret.findViewById(R.id.tv_leftday);
      // Same three-way split as the enrolled-lecture rows. left_day 0 shows the end-today label in
      // the point color. A negative value such as -2 shows the expired label in red. A positive
      // value such as 5 shows "5" in bold, with textView4 and textView5 made visible.
      if(mi.left_day == 0) {
         tv_leftday.setText("[오늘 수강 종료]");
         tv_leftday.setTextColor(ret.getResources().getColor(R.color.point));
         ((TextView)ret.findViewById(R.id.textView4)).setVisibility(View.GONE);
         ((TextView)ret.findViewById(R.id.textView5)).setVisibility(View.GONE);
      } else if(mi.left_day < 0) {
         tv_leftday.setText("[수강 기간 종료]");
         tv_leftday.setTextColor(ret.getResources().getColor(R.color.red_500));
         ((TextView)ret.findViewById(R.id.textView4)).setVisibility(View.GONE);
         ((TextView)ret.findViewById(R.id.textView5)).setVisibility(View.GONE);
      } else {
         tv_leftday.setText(String.valueOf(mi.left_day));
         tv_leftday.setTextColor(ret.getResources().getColor(R.color.point));
         tv_leftday.setTypeface(null, Typeface.BOLD);
         ((TextView)ret.findViewById(R.id.textView4)).setVisibility(View.VISIBLE);
         ((TextView)ret.findViewById(R.id.textView5)).setVisibility(View.VISIBLE);
      }

      return ret;
   }
}
