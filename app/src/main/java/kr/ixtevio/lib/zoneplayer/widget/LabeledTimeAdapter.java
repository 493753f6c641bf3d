/*
 * Adapts NamedPlaylistItem entries into rows that show a time and a label; the item's url holds
 * whole seconds and its name holds the label. getView inflates or reuses a row, caching its views
 * in a ViewHolder, and tags the row with its position. It converts the seconds to milliseconds for
 * Logger.formatTime. A row click reads that tag back and passes the position and item to the
 * OnItemChangedListener, if one is set.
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
import kr.ixtevio.lib.zoneplayer.data.NamedPlaylistItem;
import kr.ixtevio.lib.zoneplayer.interfaces.OnItemChangedListener;
import kr.ixtevio.lib.zoneplayer.util.Logger;

public class LabeledTimeAdapter extends BaseAdapter {

    private ArrayList<NamedPlaylistItem> items;

    private LayoutInflater inflater;

    /**
     * Replaces only the list reference; nothing here calls notifyDataSetChanged, so the caller has
     * to.
     */
    public void setItems(ArrayList<NamedPlaylistItem> items) {
        this.items = items;
    }

    private OnItemChangedListener listener;

    public void setListener(OnItemChangedListener listener) {
        this.listener = listener;
    }

    public LabeledTimeAdapter(Context context, ArrayList<NamedPlaylistItem> items) {
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Leaves items null, which getCount reports as zero until setItems is called.
     */
    public LabeledTimeAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for any position at or past the end instead of throwing.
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
        TextView timeText;
        TextView labelText;
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_labeled_time_list, parent, false);
            row = convertView.findViewById(R.id.item_row);
            timeText = (TextView) convertView.findViewById(R.id.labeled_time_text);
            labelText = (TextView) convertView.findViewById(R.id.label_text);
            holder = new ViewHolder(row, timeText, labelText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            row = holder.row;
            timeText = holder.timeText;
            labelText = holder.labelText;
        }
        // The tag is reset on every bind because a recycled row would otherwise carry the position
        // it showed before to the click listener.
        row.setTag(position);
        row.setOnClickListener(itemClickListener);
        String timeData = ((NamedPlaylistItem) getItem(position)).url;
        String label = ((NamedPlaylistItem) getItem(position)).name;
        int time = 0;
        try {
            // For example, url "90" becomes 90000 ms; a url that is not an integer has its
            // exception printed and the row shows time 0.
            time = Integer.parseInt(timeData) * 1000;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        timeText.setText(Logger.formatTime(time));
        labelText.setText(label);

        return convertView;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Reads the position from the row tag set in getView and looks the item up in the
                // current list.
                listener.onItemChanged((int) v.getTag(), items.get((int) v.getTag()));
            }
        }
    };

    private class ViewHolder {

        View row;
        TextView timeText;
        TextView labelText;

        ViewHolder(View row, TextView time, TextView label) {
            this.row = row;
            timeText = time;
            labelText = label;
        }

    }
}
