/*
 * Lists PdsFile entries in lecture_download_list_item rows, showing each subject with escaped
 * slashes turned back into plain ones. Rows reuse convertView, and the list can be swapped through
 * setItems.
 */
package com.renvevex.ssamplusapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvevex.ssamplusapp.R;

import app.model.PdsFile;

import java.util.ArrayList;

public class EscapedTextAdapter extends BaseAdapter {

    ArrayList<PdsFile> items;
    Context context;
    int mode = 0;
    long baseId = 0;

    public EscapedTextAdapter(Context context, ArrayList<PdsFile> items)
    {
        super();

        this.context = context;
        this.items = items;
        baseId = 0;
    }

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

        PdsFile item = items.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lecture_download_list_item, parent, false);
        }
        // String.replace works literally, so each backslash-slash pair becomes a slash, e.g.
        // "notes\/week1" shows as "notes/week1"; a null subject throws here.
        String code = item.subject.replace("\\/", "/");

        ((TextView)convertView.findViewById(R.id.tv_title)).setText(code);

        return convertView;
    }

    public PdsFile getItem(int pos) {
        return items.get(pos);
    }


    public void prefetch(int pos) {
        PdsFile item = items.get(pos);

    }

    /**
     * Stores the list by reference without notifying the ListView; the caller must call
     * notifyDataSetChanged.
     */
    public void setItems(ArrayList<PdsFile> items) { this.items = items;  }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
