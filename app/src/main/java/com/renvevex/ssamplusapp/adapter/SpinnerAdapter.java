/*
 * ArrayAdapter of strings for a Spinner that draws both the closed selection and the dropdown
 * entries with the platform's simple spinner layouts, forcing 14sp text. It keeps its own
 * reference to the items list given to the superclass. Both views read the label from that list by
 * position and recycle convertView when one is given.
 */
package com.renvevex.ssamplusapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter<String> {
	Context context;
	ArrayList<String> items = new ArrayList<String>();

	public SpinnerAdapter(Context context, int resource, ArrayList<String> items) {
		super(context, resource, items);
		this.items = items;
		this.context = context;
	}

	/**
	 * Uses the dropdown layout for the open list, while getView uses the plain spinner item layout
	 * for the closed selection.
	 */
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
		tv.setText(this.items.get(position));
		// The one-argument setTextSize uses scaled pixels, so 14 follows the user's font scale
		// setting.
		tv.setTextSize(14.0f);
		return convertView;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(android.R.layout.simple_spinner_item, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
		tv.setText(this.items.get(position));
		tv.setTextSize(14.0f);
		return convertView;
	}
}
