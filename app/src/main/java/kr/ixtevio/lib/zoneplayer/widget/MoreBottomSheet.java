/*
 * Shows a bottom sheet dialog with a list of rows whose icons and titles come from resource arrays
 * and whose subtitles come from two strings given at creation. newInstance stores those strings
 * and an OnIndexChangedListener on a new sheet. setupDialog then inflates the layout, attaches
 * ItemAdapter and passes row taps to that listener. ItemAdapter reads the sheet's topText and
 * bottomText as it binds each row, so both are set before the dialog is built.
 */
package kr.ixtevio.lib.zoneplayer.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.interfaces.OnIndexChangedListener;
import kr.ixtevio.lib.zoneplayer.util.StringUtils;

public class MoreBottomSheet extends BottomSheetDialogFragment {
    public static final String TAG = "MoreBottomSheet";
    @SuppressLint("StaticFieldLeak")
	private static MoreBottomSheet instance;
    private String topText;
    private String bottomText;
    private OnIndexChangedListener listener;
    private ListView listView;

    /**
     * Builds a new sheet on every call and sets its fields directly, so the values live on that
     * object rather than in fragment arguments.
     */
    public static MoreBottomSheet newInstance(String topText, String bottomText,
                                              OnIndexChangedListener listener) {
        if (instance != null)  instance = null;
        instance = new MoreBottomSheet();
        instance.topText = topText;
        instance.bottomText = bottomText;
        instance.listener = listener;
        return instance;
    }

    /**
     * Inflates with a null parent because the dialog becomes the view's parent once setContentView
     * runs at the end.
     */
    @SuppressLint("InflateParams")
	@Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.dialog_more_bottom_sheet, null);
        listView = (ListView) contentView.findViewById(R.id.list_view);

        listView.setAdapter(new ItemAdapter(getContext()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The listener is read from this sheet, so a tap goes to the listener it was
                // created with. The first argument is always 0 and the
                // second is the row position.
                if (listener != null)  listener.onIndexChanged(0, position);
            }
        });

        dialog.setContentView(contentView);
    }

    /**
     * Inner class, so getView can read the outer sheet's topText and bottomText.
     */
    private final class ItemAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        ItemAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The row count is the length of the more_items array, the same array that supplies
            // row titles in getView.
            int[] icons = context.getResources().getIntArray(R.array.more_items);
            return icons.length;
        }

        @Override
        public Object getItem(int position) {
            // Nothing calls for row objects here; rows are built from resources by position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Using the position as the id makes the id in onItemClick equal to the row index.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iconImageView;
            TextView titleTextView;
            TextView subtitleTextView;

            // A new row view is inflated only when no view is recycled; a recycled view keeps its
            // views in a ViewHolder tag, which saves repeated findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_more_bottom_sheet, parent, false);
                iconImageView = (ImageView) convertView.findViewById(R.id.item_icon);
                titleTextView = (TextView) convertView.findViewById(R.id.item_title);
                subtitleTextView= (TextView) convertView.findViewById(R.id.item_subtitle);
                convertView.setTag(new ViewHolder(position, iconImageView, titleTextView, subtitleTextView));
            } else {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                iconImageView = holder.icon;
                titleTextView = holder.title;
                subtitleTextView = holder.subtitle;
            }

            // Icons come from more_icons at the same index as the title, so both arrays must list
            // rows in the same order.
            iconImageView.setImageDrawable(context.getResources().obtainTypedArray(R.array.more_icons).getDrawable(position));
            titleTextView.setText(context.getResources().getStringArray(R.array.more_items)[position]);

            // Only row 1 shows bottomText; every other row shows topText, so rows 0 and 2 both get
            // topText. A subtitle is set only when the string has text.
            switch (position) {
                case 1:
                    if (StringUtils.hasText(bottomText)) {
                        subtitleTextView.setText(bottomText);
                    }
                    break;
                default:
                    if (StringUtils.hasText(topText)) {
                        subtitleTextView.setText(topText);
                    }
                    break;
            }

            return convertView;
        }
    }

    /**
     * Keeps one row's child views so a recycled row can be bound again without searching the
     * layout.
     */
    private final class ViewHolder {
        int position;
        ImageView icon;
        TextView title;
        TextView subtitle;

        ViewHolder(int position, ImageView icon, TextView title, TextView subtitle) {
            this.position = position;
            this.icon = icon;
            this.title = title;
            this.subtitle = subtitle;
        }
    }
}
