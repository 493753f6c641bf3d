/*
 * Backs a ListView of ChapterPds subjects, inflating dataroom_popup_list_item for new rows and
 * reusing the recycled view otherwise. setItems swaps the backing list without notifying the list,
 * so the caller must call notifyDataSetChanged afterwards for the rows to redraw.
 */
package com.renvevex.ssamplusapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvevex.ssamplusapp.R;

import app.model.ChapterPds;

import java.util.ArrayList;

public class StringAdapter extends BaseAdapter {

    long lastItemId;
    int selectedPosition = 0;
    Context context;
    ArrayList<ChapterPds> items;

    public StringAdapter(Context context, ArrayList<ChapterPds> datas) {
        this.context = context;
        this.items = datas;
        this.lastItemId = 0;
    }

    @Override
    public ChapterPds getItem(int position) {
        return items.get(position);
    }

    public void prepareItem(int position) {
        ChapterPds item = items.get(position);
    }

    public void setItems(ArrayList<ChapterPds> datas) {
        this.items = datas;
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
        // getCount reads the same list, so the positions the ListView asks for stay in range as
        // long as the list is not changed without a notify.
        ChapterPds item = items.get(position);

        // The row text is subject with each "\/" replaced by "/", so "Ch1\/Ch2" shows as
        // "Ch1/Ch2".
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.dataroom_popup_list_item, parent, false);
        }

        ((TextView)view.findViewById(R.id.dataTextView)).setText(item.subject.replace("\\/", "/"));

        return view;
    }

}
