/*
 * Lists MyPdsInfo entries as layout_pds_row rows, each showing only the entry's subject. Rows are
 * recycled through convertView and inflated only when none is given. setList replaces the backing
 * list without notifying the view, and every row reports item id 0.
 */
package com.renvevex.ssamplusapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.container.MyPdsInfo;

import java.util.ArrayList;

public class MyPdsAdapter extends BaseAdapter {

	Context context;
	ArrayList<MyPdsInfo> list;
	long firstdate = 0;
	int mode = 0;

	public MyPdsAdapter(Context context, ArrayList<MyPdsInfo> list) {

		this.context = context;
		this.list = list;
		this.firstdate = 0;
	}

	public void setList(ArrayList<MyPdsInfo> list){
		this.list = list;
	}
	
	public int getCount() {
		return list.size();
	}

	public MyPdsInfo getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public void setMode(int mode){
		this.mode = mode;
	}
	public void goDetail(int position) {

		MyPdsInfo mi = list.get(position);

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final MyPdsInfo mi = list.get(position);

		View ret = convertView;

		if (ret == null) {
			ret = LayoutInflater.from(
					context).inflate(R.layout.layout_pds_row, parent,
					false);
		}

			TextView tv_divname = (TextView)ret.findViewById(R.id.tv_pdstitle);
			// Replaces each backslash-slash pair with a plain slash, so a subject "a\/b" shows as
			// "a/b". A null subject would throw.
			tv_divname.setText(mi.subject.replace("\\/", "/"));

		return ret;
	}

}
