/*
 * Fills the rows of the my-lecture list from LectureDetail items: title, subtitle, state text, a
 * remaining-days label, a progress percent and a progress bar. The label depends on the start
 * date, parsed as yy/MM/dd and compared with the current time, and on getLeftDay. Rows are
 * recycled, so each branch sets the label's text, color and the visibility of its two companion
 * views again. Any exception while binding is printed, and the row is returned as far as it was
 * filled.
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

import app.model.LectureDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LectureAdapter extends BaseAdapter {

    long lastItemId;
    int selectedPosition = 0;
    Context context;
    ArrayList<LectureDetail> items;

    public LectureAdapter(Context context, ArrayList<LectureDetail> lects) {
        this.context = context;
        this.items = lects;
        this.lastItemId = 0;
    }

    @Override
    public LectureDetail getItem(int position) {
        return items.get(position);
    }

    public void prepareItem(int position) {
        LectureDetail item = items.get(position);
    }

    public void setItems(ArrayList<LectureDetail> lects) {
        this.items = lects;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Throws for a position outside the list; getCount keeps ListView positions inside it.
        LectureDetail item = items.get(position);

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.mylecture_list_item, parent, false);
        }

        // Binding stops at the first failure, such as an unparsable start date; the views after
        // that point keep what the recycled row last showed.
        try {
            ((TextView)view.findViewById(R.id.mylectureListTitle)).setText(item.getTitle());
            ((TextView)view.findViewById(R.id.mylectureListPercent)).setText(item.getSubTitle());

            ((TextView)view.findViewById(R.id.mylectureListState)).setText(item.getStateText());

            Date today = new java.util.Date();

            String startDateText = item.getStartDate();
            // A new formatter for each row. Example: "24/03/05" parses to 5 March 2024 at local
            // midnight; a two-digit year is placed in the century window around the current date.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yy/MM/dd");
            Date startDate =  dateFormat.parse(startDateText);

            // The start date is midnight, so any moment of the start day after midnight already
            // counts as started and the lecture shows its remaining days from that day on.
            if(startDate.before(today)) {
                // 0 means the period ends today and a negative number means it is over; otherwise
                // the count includes today, so getLeftDay 4 shows "5" with the status and suffix
                // labels visible.
                if(item.getLeftDay() == 0) {
                    ((TextView)view.findViewById(R.id.mylectureListNumber)).setText("[오늘 수강 종료]");
                    ((TextView)view.findViewById(R.id.mylectureListNumber)).setTextColor(view.getResources().getColor(R.color.ssam_color));
                    ((TextView)view.findViewById(R.id.mylectureListNumberStatus)).setVisibility(View.GONE);
                    ((TextView)view.findViewById(R.id.mylectureListNumberSuffix)).setVisibility(View.GONE);
                } else if(item.getLeftDay() < 0) {
                    ((TextView)view.findViewById(R.id.mylectureListNumber)).setText("[수강 기간 종료]");
                    ((TextView)view.findViewById(R.id.mylectureListNumber)).setTextColor(view.getResources().getColor(R.color.ssam_dark_gray_color));
                    ((TextView)view.findViewById(R.id.mylectureListNumberStatus)).setVisibility(View.GONE);
                    ((TextView)view.findViewById(R.id.mylectureListNumberSuffix)).setVisibility(View.GONE);
                } else {
                    ((TextView)view.findViewById(R.id.mylectureListNumber)).setText(String.valueOf(item.getLeftDay() + 1));
                    ((TextView)view.findViewById(R.id.mylectureListNumber)).setTextColor(view.getResources().getColor(R.color.ssam_color));
                    ((TextView)view.findViewById(R.id.mylectureListNumber)).setTypeface(null, Typeface.BOLD);
                    ((TextView)view.findViewById(R.id.mylectureListNumberStatus)).setVisibility(View.VISIBLE);
                    ((TextView)view.findViewById(R.id.mylectureListNumberSuffix)).setVisibility(View.VISIBLE);
                }
            } else {
                ((TextView)view.findViewById(R.id.mylectureListNumber)).setText("수강전(개강:" + item.getStartDate() + ")");
                ((TextView)view.findViewById(R.id.mylectureListNumber)).setTextColor(view.getResources().getColor(R.color.ssam_color));
                ((TextView)view.findViewById(R.id.mylectureListNumberStatus)).setVisibility(View.GONE);
                ((TextView)view.findViewById(R.id.mylectureListNumberSuffix)).setVisibility(View.GONE);
            }
            ((TextView)view.findViewById(R.id.mylectureListRate)).setText(item.getProgress() + "%");

            ((ProgressBar)view.findViewById(R.id.mylectureProgressBar)).setProgress(item.getProgress());

        } catch (Exception e) {
            // The failure is only printed; the partly bound row is still shown.
            e.printStackTrace();
        }

        return view;
    }

}
