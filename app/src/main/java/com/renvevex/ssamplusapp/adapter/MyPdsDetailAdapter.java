/*
 * Lists MyPdsDetailInfo entries using the same layout_pds_row layout as the subject list, each row
 * showing only the entry's file name. Rows are recycled through convertView and inflated only when
 * none is given. setList replaces the backing list without notifying the view, and every row
 * reports item id 0.
 */
package com.renvevex.ssamplusapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.container.MyPdsDetailInfo;

import java.util.ArrayList;

public class MyPdsDetailAdapter extends BaseAdapter {

	Context context;
	ArrayList<MyPdsDetailInfo> list;
	long firstdate = 0;
	int mode = 0;

	public MyPdsDetailAdapter(Context context, ArrayList<MyPdsDetailInfo> list) {

		this.context = context;
		this.list = list;
		this.firstdate = 0;
	}

	public void setList(ArrayList<MyPdsDetailInfo> list){
		this.list = list;
	}
	
	public int getCount() {
		return list.size();
	}

	public MyPdsDetailInfo getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public void setMode(int mode){
		this.mode = mode;
	}
	public void goDetail(int position) {

		MyPdsDetailInfo mi = list.get(position);

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final MyPdsDetailInfo mi = list.get(position);

		View ret = convertView;

		if (ret == null) {
			ret = LayoutInflater.from(
					context).inflate(R.layout.layout_pds_row, parent,
					false);
		}

			TextView tv_filename = (TextView)ret.findViewById(R.id.tv_pdstitle);
			// Replaces each backslash-slash pair with a plain slash, so a filename "dir\/a.pdf"
			// shows as "dir/a.pdf". A null filename would throw.
			tv_filename.setText(mi.filename.replace("\\/", "/"));

		return ret;
	}

}
