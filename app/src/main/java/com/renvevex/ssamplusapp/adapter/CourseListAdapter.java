/*
 * Binds LectureItem2 rows into course_list_item views for a ListView, showing lecture name,
 * professor and division, plus a remaining-days label whose text, colour and suffix views depend
 * on leftDay. Items arrive only through setItems, which must be called before the list asks for a
 * count or a row. Row views are reused through convertView, so each branch sets the same views
 * again rather than relying on a fresh layout.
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

import app.model.LectureItem2;

import java.util.ArrayList;

public class CourseListAdapter extends BaseAdapter {

    ArrayList<LectureItem2> items;
    Context context;
    int mode = 0;
    long baseId = 0;

    public CourseListAdapter(Context context)
    {
        super();
        this.context = context;
    }

    /**
     * Throws if setItems has not been called yet, since items starts out null.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Every row reports id 0, whatever its position.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LectureItem2 item = items.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.course_list_item, parent, false);
        }

        ((TextView)convertView.findViewById(R.id.tv_item_title)).setText(item.lectureName);
        ((TextView)convertView.findViewById(R.id.tv_subtitle)).setText(item.profName);
        ((TextView)convertView.findViewById(R.id.tv_item_period)).setText(item.divName);

        // leftDay 0 shows the ends-today label in red, and a negative value shows the access-ended
        // label in grey; both hide the two suffix views. A positive value, e.g. 12, shows "12" in
        // bold red with both suffix views visible.
        int day = item.leftDay;
        if(day == 0){
            ((TextView)convertView.findViewById(R.id.tv_remain_day)).setText("[오늘 수강 종료]");
            ((TextView)convertView.findViewById(R.id.tv_remain_day)).setTextColor(convertView.getResources().getColor(R.color.user_red));
            ((TextView)convertView.findViewById(R.id.tv_remain_day_gesi)).setVisibility(View.GONE);
            ((TextView)convertView.findViewById(R.id.tv_9x9)).setVisibility(View.GONE);
        }else if(day < 0){
            ((TextView)convertView.findViewById(R.id.tv_remain_day)).setText("[수강 기간 종료]");
            ((TextView)convertView.findViewById(R.id.tv_remain_day)).setTextColor(convertView.getResources().getColor(R.color.rgb747474));
            ((TextView)convertView.findViewById(R.id.tv_remain_day_gesi)).setVisibility(View.GONE);
            ((TextView)convertView.findViewById(R.id.tv_9x9)).setVisibility(View.GONE);

        }else{
            ((TextView)convertView.findViewById(R.id.tv_remain_day)).setText(String.valueOf(item.leftDay));
            ((TextView)convertView.findViewById(R.id.tv_remain_day)).setTextColor(convertView.getResources().getColor(R.color.user_red));
            ((TextView)convertView.findViewById(R.id.tv_remain_day)).setTypeface(null, Typeface.BOLD);
            ((TextView)convertView.findViewById(R.id.tv_remain_day_gesi)).setVisibility(View.VISIBLE);
            ((TextView)convertView.findViewById(R.id.tv_9x9)).setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public LectureItem2 getItem(int pos) {
        return items.get(pos);
    }


    public void prefetch(int pos) {
        LectureItem2 item = items.get(pos);

    }

    /**
     * Stores the list by reference and does not call notifyDataSetChanged, so the caller must do
     * that after swapping lists.
     */
    public void setItems(ArrayList<LectureItem2> items) {
        this.items = items;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
