/*
 * Lists SuppPdsInfo entries in the same layout_pds_row rows, titled with each entry's file name
 * rather than its subject, reusing the row the list passes back.
 */
package com.renvevex.ssamplusapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.container.SuppPdsInfo;

import java.util.ArrayList;

public class SuppPdsDetailAdapter extends BaseAdapter{
	Context context;
	long firstdate = 0;
	ArrayList<SuppPdsInfo> list;
	int mode = 0;

	public SuppPdsDetailAdapter(Context context, ArrayList<SuppPdsInfo> list){
		this.context = context;
		this.list = list;
		this.firstdate = 0;
	}

	public void setList(ArrayList<SuppPdsInfo> list){
		this.list = list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SuppPdsInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; callers identify an entry by position through getItem.
		return 0;
	}
	public void setMode(int mode)
	{
		this.mode = mode;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SuppPdsInfo item = this.list.get(position);

		// Inflates only when no recycled row is offered; the text below is rebound on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_pds_row, parent, false);
		}

		TextView tv = (TextView)convertView.findViewById(R.id.tv_pdstitle);
		// The escaped sequence of a backslash then a slash becomes a plain slash, so "docs\/a.pdf"
		// shows as "docs/a.pdf".
		tv.setText(item.filename.replace("\\/", "/"));

		return convertView;
	}

	public void goDetail(int position){
		SuppPdsInfo item = this.list.get(position);
	}
}
