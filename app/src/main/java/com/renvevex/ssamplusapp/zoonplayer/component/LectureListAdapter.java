/*
 * Shows lecture cards in a RecyclerView and reports taps, long presses and swipe-area taps to a
 * LectureActionListener. The card list lives in one ArrayList that the insert, add, move, remove
 * and replace methods change, each followed by the matching notify call so the view stays in step.
 * onCreateViewHolder inflates card_lecture into a SwipeViewHolder, and onBindViewHolder calls bind
 * to fill it from a PlaybackInfo and attaches the click handlers. The holder's drag scale comes
 * from its background view width, which the drag helper reads through DragScaleProvider.
 */
package com.renvevex.ssamplusapp.zoonplayer.component;

import com.renvevex.ssamplusapp.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.ixtevio.lib.zoneplayer.data.PlaybackInfo;
import kr.ixtevio.lib.zoneplayer.itemtouchhelper.DragScaleProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import kr.ixtevio.lib.zoneplayer.util.StringUtils;
import kr.ixtevio.lib.zoneplayer.widget.CircleImageView;

/**
 * RecyclerView adapter for lecture cards. onCreateViewHolder always builds a SwipeViewHolder, and
 * onBindViewHolder casts to it.
 */
public class LectureListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Created once in the constructor and changed in place afterwards, so getItems can cast it
     * back to ArrayList.
     */
    private List<PlaybackInfo> items;

    private ItemTouchHelper touchCallback;
    /**
     * May be null; every handler in onBindViewHolder checks it before calling.
     */
    private LectureActionListener listener;

    /**
     * Holds the card's child views plus the text colors the layout started with, so a recycled
     * card can be reset before it is bound again.
     */
    class LectureViewHolder extends RecyclerView.ViewHolder {

        CircleImageView thumbnail;
        TextView statusLabel;
        TextView titleLabel;
        TextView subtitleLabel;
        TextView periodLabel;
        ColorStateList subtitleColors;
        ColorStateList periodColors;

        View contentView;
        View backgroundView;

        LectureViewHolder(View v) {
            super(v);

            thumbnail = v.findViewById(R.id.thumbnail);
            statusLabel = v.findViewById(R.id.statusLabel);
            titleLabel = v.findViewById(R.id.titleLabel);
            subtitleLabel = v.findViewById(R.id.subtitle);
            periodLabel = v.findViewById(R.id.periodLabel);
            // Captured once per holder from the inflated layout; bind restores these because some
            // branches turn the labels grey, yellow or rose pink.
            subtitleColors = subtitleLabel.getTextColors();
            periodColors = periodLabel.getTextColors();

            contentView = v.findViewById(R.id.content);
            backgroundView = v.findViewById(R.id.background);
        }

        /**
         * Branches on isCert and on durationTime. A durationTime of 0 or less is drawn as
         * downloading, with a grayscale thumbnail and grey labels. A positive selectedIndex is
         * used as a drawable resource; otherwise the thumbnail loads from thumbnailPath as a file
         * URI.
         */
        void bind(PlaybackInfo item) {
            // Holders are reused, so the grayscale filter and label colors left by a previous
            // downloading or expiring item are undone first. The status background and label texts
            // need no reset because every branch sets them.
            thumbnail.clearColorFilter();
            subtitleLabel.setTextColor(subtitleColors);
            periodLabel.setTextColor(periodColors);
            // Both outer branches draw the same thumbnail and status choices. They differ mainly
            // in how the period line is worded: certified playable items use the "user key: X
            // period: Y" form even for 0 or negative days, and the other cases use a bracketed
            // status.
            if (item.isCert) {
                if (item.durationTime > 0) {
                    // selectedIndex doubles as a drawable id, so any positive value must be a real
                    // resource or setImageResource fails to find it.
                    if (item.selectedIndex > 0) {
                        thumbnail.setImageResource(item.selectedIndex);
                    } else {
                        // The placeholder icon is shown until Picasso finishes loading the file,
                        // and stays if the file cannot be loaded.
                        Picasso.with(context).load("file://" + item.thumbnailPath).placeholder(R.drawable.icon_thumb_null).into(thumbnail);
                    }
                    // A startTime of 1 selects the live label and theme color. Any other value
                    // selects the video label and rose pink.
                    statusLabel.setText(item.startTime == 1 ? R.string.status_live_play : R.string.status_video_play);
                    statusLabel.setBackgroundResource(item.startTime == 1 ? R.color.colorTheme : R.color.rosePinkColor);
                    titleLabel.setText(item.courseName);
                    subtitleLabel.setText(item.lectureName);

                    // etcInfo is parsed as days left: 0 means the course ends today, negative
                    // means it has ended, and positive shows the count. A non-numeric etcInfo
                    // throws NumberFormatException, so both fields must hold text for this block
                    // to run.
                    if (StringUtils.hasText(item.userKey) && StringUtils.hasText(item.etcInfo)) {
                        if (Integer.parseInt(item.etcInfo) == 0) {
                            periodLabel.setText(context.getString(R.string.label_user_key) + ": " + item.userKey + " " + context.getString(R.string.label_period) + ": " + "오늘 수강 종료");
                            periodLabel.setTextColor(context.getResources().getColor(R.color.yellowColor));
                        } else if (Integer.parseInt(item.etcInfo) < 0) {
                            periodLabel.setText(context.getString(R.string.label_user_key) + ": " + item.userKey + " " + context.getString(R.string.label_period) + ": " + "수강 기간 종료");
                            periodLabel.setTextColor(context.getResources().getColor(R.color.rosePinkColor));
                        } else {
                            // Worked example: etcInfo "5" and userKey "A1" give "<user key>: A1
                            // <period>: 5<days left>".
                            periodLabel.setText(context.getString(R.string.label_user_key) + ": " + item.userKey + " " + context.getString(R.string.label_period) + ": " + item.etcInfo + context.getString(R.string.label_days_left));
                        }
                    } else {
                        periodLabel.setText("-");
                    }
                }
                else {
                    if (item.selectedIndex > 0) {
                        thumbnail.setImageResource(item.selectedIndex);
                    } else {
                        Picasso.with(context).load("file://" + item.thumbnailPath).placeholder(R.drawable.icon_thumb_null).into(thumbnail);
                    }
                    // The filter is stored on the ImageView, so it also applies to the image
                    // Picasso delivers later, after this call returns.
                    applyGrayscale(thumbnail);
                    // Here a color value is set directly, whereas the playable branches pass a
                    // color resource id to setBackgroundResource.
                    statusLabel.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.greyColor, context.getTheme()));
                    subtitleLabel.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.greyColor, context.getTheme()));

                    statusLabel.setText(context.getString(R.string.status_downloading));
                    titleLabel.setText(item.courseName);
                    subtitleLabel.setText(item.lectureName);

                    if (StringUtils.hasText(item.userKey) && StringUtils.hasText(item.etcInfo)) {
                        if (Integer.parseInt(item.etcInfo) == 0) {
                            // Worked example: etcInfo "0" with userKey "A1" gives "[오늘 수강 종료] (
                            // <user key>: A1 ) " in yellow.
                            periodLabel.setText("[" + "오늘 수강 종료" + "] " + "( " + context.getString(R.string.label_user_key) + ": " + item.userKey + " ) ");
                            periodLabel.setTextColor(context.getResources().getColor(R.color.yellowColor));
                        } else if (Integer.parseInt(item.etcInfo) < 0) {
                            periodLabel.setText("[" + "수강 기간 종료" + "] " + "( " + context.getString(R.string.label_user_key) + ": " + item.userKey + " ) ");
                            periodLabel.setTextColor(context.getResources().getColor(R.color.rosePinkColor));
                        } else {
                            periodLabel.setText(context.getString(R.string.label_user_key) + ": " + item.userKey + " " + context.getString(R.string.label_period) + ": " + item.etcInfo + context.getString(R.string.label_days_left));
                        }
                    } else {
                        periodLabel.setText("-");
                    }
                }
            } else {
                // Non-certified items also branch on durationTime, but their period line always
                // uses the bracketed form for 0 and negative days.
                if (item.durationTime > 0 ) {
                    if (item.selectedIndex > 0) {
                        thumbnail.setImageResource(item.selectedIndex);
                    } else {
                        Picasso.with(context).load("file://" + item.thumbnailPath).placeholder(R.drawable.icon_thumb_null).into(thumbnail);
                    }
                    statusLabel.setText(item.startTime == 1 ? R.string.status_live_play : R.string.status_video_play);
                    statusLabel.setBackgroundResource(item.startTime == 1 ? R.color.colorTheme : R.color.rosePinkColor);
                    titleLabel.setText(item.courseName);
                    subtitleLabel.setText(item.lectureName);

                    if (StringUtils.hasText(item.userKey) && StringUtils.hasText(item.etcInfo)) {
                        if (Integer.parseInt(item.etcInfo) == 0) {
                            periodLabel.setText("[" + "오늘 수강 종료" + "] " + "( " + context.getString(R.string.label_user_key) + ": " + item.userKey + " ) ");
                            periodLabel.setTextColor(context.getResources().getColor(R.color.yellowColor));
                        } else if (Integer.parseInt(item.etcInfo) < 0) {
                            periodLabel.setText("[" + "수강 기간 종료" + "] " + "( " + context.getString(R.string.label_user_key) + ": " + item.userKey + " ) ");
                            periodLabel.setTextColor(context.getResources().getColor(R.color.rosePinkColor));
                        } else {
                            periodLabel.setText(context.getString(R.string.label_user_key) + ": " + item.userKey + " " + context.getString(R.string.label_period) + ": " + item.etcInfo + context.getString(R.string.label_days_left));
                        }
                    } else {
                        periodLabel.setText("-");
                    }
                }
                else {
                    if (item.selectedIndex > 0) {
                        thumbnail.setImageResource(item.selectedIndex);
                    } else {
                        Picasso.with(context).load("file://" + item.thumbnailPath).placeholder(R.drawable.icon_thumb_null).into(thumbnail);
                    }
                    applyGrayscale(thumbnail);
                    statusLabel.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.greyColor, context.getTheme()));
                    subtitleLabel.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.greyColor, context.getTheme()));

                    statusLabel.setText(context.getString(R.string.status_downloading));
                    titleLabel.setText(item.courseName);
                    subtitleLabel.setText(item.lectureName);

                    // In this branch the period is never shown; only the user key appears.
                    if (StringUtils.hasText(item.userKey) && StringUtils.hasText(item.etcInfo)) {
                        periodLabel.setText(context.getString(R.string.label_user_key) + ": " + item.userKey + " ");
                    } else {
                        periodLabel.setText("-");
                    }
                }
            }
        }
    }

    /**
     * The only holder type this adapter creates; it adds the swipe area view and the drag scale.
     */
    class SwipeViewHolder extends LectureViewHolder implements DragScaleProvider {

        View swipeView;

        SwipeViewHolder(View v) {
            super(v);

            swipeView = v.findViewById(R.id.swipe);
        }

        @Override
        public float getDragScale() {
            // The drag scale is the background view's current width in pixels. It is 0 before
            // layout.
            return super.backgroundView.getWidth();
        }
    }

    /**
     * Starts with an empty list, so nothing is drawn until items are added or replaced.
     */
    public LectureListAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Saturation 0 removes all color while keeping brightness, so the thumbnail shows in grey
     * tones.
     */
    private void applyGrayscale(ImageView view) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        view.setColorFilter(filter);
    }

    /**
     * An index past the end is clamped to the end, and the position actually used is returned. A
     * negative index throws.
     */
    public int insertItem(int index, PlaybackInfo item) {
        // Worked example: with 3 items, index 7 becomes 3, the item is appended and 3 is returned
        // to the caller.
        if(index > items.size()) {
            index = items.size();
        }

        items.add(index, item);
        notifyItemInserted(index);
        return index;
    }

    public void addItem(PlaybackInfo item) {
        items.add(item);
        // After the add, the new item sits at size minus 1; with 4 items the notified position is
        // 3.
        notifyItemInserted(items.size() - 1);
    }

    /**
     * The cast holds because items is always the ArrayList created in the constructor; setItems
     * copies into it and never replaces it.
     */
    public ArrayList<PlaybackInfo> getItems() {
        // Returns the live list, not a copy, so changes made through it bypass the notify calls.
        return (ArrayList<PlaybackInfo>) items;
    }

    public PlaybackInfo getItem(int index) {
        return items.get(index);
    }

    /**
     * Exchanges the two positions. Moving one step at a time, as a drag does, keeps the list and
     * the move animation in step.
     */
    public void moveItem(int originIndex, int destIndex) {
        Collections.swap(items, originIndex, destIndex);
        notifyItemMoved(originIndex, destIndex);
    }

    /**
     * The item is found with equals() and must be present. indexOf returns -1 for an absent item,
     * and remove(-1) throws.
     */
    public void removeItem(PlaybackInfo item) {
        int position = items.indexOf(item);
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Copies into the existing list and does not notify. Use replaceItems when the view must
     * refresh.
     */
    public void setItems(List<PlaybackInfo> items) {
        // Clearing first means passing the very list returned by getItems leaves the adapter
        // empty, since that list is cleared before it is read.
        this.items.clear();
        this.items.addAll(items);
    }

    public void setTouchCallback(ItemTouchHelper callback) {
        this.touchCallback = callback;
    }

    public void setItemListener(LectureActionListener listener) {
        this.listener = listener;
    }

    /**
     * notifyDataSetChanged rebinds every visible card, since no finer change is known after a bulk
     * copy.
     */
    public void replaceItems(List<PlaybackInfo> items) {
        setItems(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Safe because onCreateViewHolder only returns SwipeViewHolder, a subclass of
        // LectureViewHolder.
        LectureViewHolder viewHolder = (LectureViewHolder) holder;
        viewHolder.bind(items.get(position));

        // New listeners are attached on each bind, replacing the ones set for the card's previous
        // item.
        viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than taken from the bind argument,
                // because inserts, moves and removals shift items without rebinding them.
                // NO_POSITION means the holder is no longer attached to an item.
                int current = holder.getAdapterPosition();
                if(listener != null && current != RecyclerView.NO_POSITION) {
                    PlaybackInfo item = items.get(current);
                    // isCert and durationTime are passed along so the receiver can tell a
                    // downloading card from a playable one without looking the item up.
                    listener.onItemClick(current, item.isCert, item.durationTime);
                }
            }
        });
        viewHolder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    // The position is passed as it stands, which is RecyclerView.NO_POSITION (-1)
                    // while the holder has no adapter position.
                    listener.onItemLongClick(holder.getAdapterPosition());
                }
                // Returning true consumes the long press, so the ordinary click listener does not
                // also fire.
                return true;
            }
        });
        SwipeViewHolder swipeViewHolder = (SwipeViewHolder) holder;
        // Tapping the swipe area reports the same event as a long press on the card.
        swipeViewHolder.swipeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onItemLongClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent is passed so
        // layout params resolve.
        View v = inflater.inflate(R.layout.card_lecture, parent, false);
        // viewType is ignored because only one card layout exists.
        return new SwipeViewHolder(v);
    }

    /**
     * Implemented by the screen that owns the list; positions are adapter positions at the moment
     * of the event.
     */
    public interface LectureActionListener {
        void onItemClick(int position, boolean isCert, int durationTime);
        void onItemLongClick(int position);
    }
}
