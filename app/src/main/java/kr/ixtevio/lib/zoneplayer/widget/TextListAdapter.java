/*
 * Adapts a list of strings into rows that each hold one TextView, and reuses recycled rows through
 * a ViewHolder kept in the row's tag. Each bind tags the TextView with its position, and a tap
 * reports that position and its string to an OnErrorListener. A null list counts as empty.
 */
package kr.ixtevio.lib.zoneplayer.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.interfaces.OnErrorListener;

public class TextListAdapter extends BaseAdapter {
	private ArrayList<String> mItems;
	
	private LayoutInflater mInflater;
	
	private OnErrorListener mListener;
	
	public TextListAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public TextListAdapter(Context context, ArrayList<String> items) {
		mItems = items;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public String getItem(int position) {
		// Positions at or past the end return null instead of throwing; with a null list, position
		// 0 returns null.
		return getCount() > position ? mItems.get(position) : null;
	}

	public void setListener(OnErrorListener listener) {
		this.mListener = listener;
	}
	
	/**
	 * Only swaps the list reference held here; it does not notify the list view of the change.
	 */
	public void setItems(ArrayList<String> items) {
		mItems = items;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.text_list_item, parent, false);
			textView = (TextView) convertView.findViewById(R.id.text_list_item_text);
			ViewHolder holder = new ViewHolder(textView);
			convertView.setTag(holder);
		} else {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			textView = holder.textView;
		}

        // The position tag is rewritten on every bind because recycled rows move between
        // positions, and the click handler reads it to find the current item.
        textView.setTag(position);
		textView.setOnClickListener(mItemClickListener);
		textView.setText(getItem(position));
		
		return convertView;
	}
	
	private View.OnClickListener mItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            if (mListener != null) {
                // Casts the tag back to the position, so a row bound at position 3 reports 3 and
                // the fourth string.
                mListener.onError((Integer)v.getTag(), mItems.get((Integer)v.getTag()));
            }
		}
	};

	private class ViewHolder {
		TextView textView;

		ViewHolder(TextView textView) {
			this.textView = textView;
		}
	}
}
