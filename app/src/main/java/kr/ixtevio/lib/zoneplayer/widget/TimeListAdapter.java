/*
 * Adapts PlaylistItem entries into rows that show a time, where each item's url holds whole
 * seconds, plus a delete icon. getView inflates or reuses a row with a ViewHolder, tags both the
 * row and the icon with the position, and converts the seconds to milliseconds for
 * Logger.formatTime. A row click passes the position and item to the select listener. An icon
 * click passes the list size, item and position to the action listener and then refreshes the
 * list.
 */
package kr.ixtevio.lib.zoneplayer.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.data.PlaylistItem;
import kr.ixtevio.lib.zoneplayer.interfaces.OnDataReceivedListener;
import kr.ixtevio.lib.zoneplayer.interfaces.OnItemDataListener;
import kr.ixtevio.lib.zoneplayer.util.Logger;

public class TimeListAdapter extends BaseAdapter {

    private ArrayList<PlaylistItem> items;

    private LayoutInflater inflater;

    /**
     * The select listener handles row taps; the action listener handles delete-icon taps.
     */
    private OnItemDataListener selectListener;
    private OnDataReceivedListener actionListener;

    public void setActionListener(OnDataReceivedListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setSelectListener(OnItemDataListener selectListener) {
        this.selectListener = selectListener;
    }

    public TimeListAdapter(Context context, ArrayList<PlaylistItem> items) {
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for positions at or past the end instead of throwing.
        return getCount() > position ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row;
        ViewHolder holder;
        TextView timeText;
        ImageView deleteImage;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_time_list, parent, false);
            row = convertView.findViewById(R.id.item_row);
            timeText = (TextView) convertView.findViewById(R.id.time_text);
            deleteImage = (ImageView) convertView.findViewById(R.id.delete_image);
            holder = new ViewHolder(row, timeText, deleteImage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            row = holder.row;
            timeText = holder.timeText;
            deleteImage = holder.icon;
        }
        // Both tags are reset on each bind, so a recycled row and its icon report the position
        // they now show.
        row.setTag(position);
        row.setOnClickListener(itemClickListener);
        deleteImage.setTag(position);
        deleteImage.setOnClickListener(actionClickListener);
        String timeData = ((PlaylistItem) getItem(position)).url;
        int time = 0;
        try {
            // For example, url "5" becomes 5000 ms; a url that is not an integer has its exception
            // printed and shows as time 0.
            time = Integer.parseInt(timeData) * 1000;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        timeText.setText(Logger.formatTime(time));

        return convertView;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectListener != null) {
                selectListener.onItemData((int) v.getTag(), items.get((int) v.getTag()));
            }
        }
    };

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (actionListener != null) {
                // items.size() is evaluated before the listener runs, so it is the count at the
                // moment of the tap.
                actionListener.onDataReceived(items.size(), items.get((int) v.getTag()), (int) v.getTag());
            }
            // Refreshes the list even without a listener, so any change the listener made to items
            // appears at once.
            TimeListAdapter.this.notifyDataSetChanged();
        }
    };

    private class ViewHolder {

        View row;
        TextView timeText;
        ImageView icon;

        ViewHolder(View row, TextView text, ImageView icon) {
            this.row = row;
            timeText = text;
            this.icon = icon;
        }

    }
}
