/*
 * Backs a ListView of PdsItem file names, inflating dataroom_popup_list_item for new rows and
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

import app.model.PdsItem;

import java.util.ArrayList;

public class ItemNameAdapter extends BaseAdapter {

    long lastItemId;
    int selectedPosition = 0;
    Context context;
    ArrayList<PdsItem> items;

    public ItemNameAdapter(Context context, ArrayList<PdsItem> datas) {
        this.context = context;
        this.items = datas;
        this.lastItemId = 0;
    }

    @Override
    public PdsItem getItem(int position) {
        return items.get(position);
    }

    public void prepareItem(int position) {
        PdsItem item = items.get(position);
    }

    public void setItems(ArrayList<PdsItem> datas) {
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
        PdsItem item = items.get(position);

        // The row text is fileName with each "\/" replaced by "/", so "docs\/a.pdf" shows as
        // "docs/a.pdf".
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.dataroom_popup_list_item, parent, false);
        }

        ((TextView)view.findViewById(R.id.dataTextView)).setText(item.fileName.replace("\\/", "/"));

        return view;
    }

}
