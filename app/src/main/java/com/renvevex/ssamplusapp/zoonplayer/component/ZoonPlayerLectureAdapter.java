/*
 * Turns ZoneDownloadData lecture entries into swipeable RecyclerView rows, each showing a 1-based
 * sequence number, a name, a duration and end-date line, a progress bar and a video quality label.
 * List handling follows the same pattern as the course adapter: an owned ArrayList, a silent
 * setCourseList, a redrawing updateList and per-item notifications from addItem, removeItem and
 * move. onBindViewHolder calls the two-argument bind with the adapter position, so row numbers
 * follow list order. Taps, long presses and the delete view report the holder's current layout
 * position to the optional LectureAdapterListener. getFormatDate turns epoch-second values into
 * dotted dates.
 */
package com.renvevex.ssamplusapp.zoonplayer.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvevex.ssamplusapp.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import kr.ixtevio.lib.zoneplayer.interfaces.ZoneDownloadData;
import kr.ixtevio.lib.zoneplayer.itemtouchhelper.Extension;
import kr.ixtevio.lib.zoneplayer.itemtouchhelper.ItemTouchHelperExtension;
import kr.ixtevio.lib.zoneplayer.util.Lib;

public class ZoonPlayerLectureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private Context mContext;
    private List<ZoneDownloadData> mLectureList;
    private ItemTouchHelperExtension mItemTouchHelperExtension;
    private LectureAdapterListener mListener;
    private LayoutInflater mLayoutInflater;

    /**
     * Listener for item selection and delete (remove) action
     */
    public interface LectureAdapterListener {

        /**
         * Called on a short tap of the row body, with the position read at click time.
         */
        void onItemSelectedListener(int position);

        /**
         * Called both by a long press of the row body and by a tap on the swipe-revealed delete
         * view.
         */
        void onDeleteSelectedListener(int position);
    }

    public ZoonPlayerLectureAdapter(Context context) {
        mContext = context;
        mLectureList = new ArrayList<>();
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses one layout and one holder type, which makes both casts in
        // onBindViewHolder hold.
        View v = mLayoutInflater.inflate(R.layout.row_lecture_extension, parent, false);
        return new ItemSwipeWithActionWidthViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ItemBaseViewHolder itemHolder= (ItemBaseViewHolder) holder;
        // The adapter position is passed as the sequence, so the first row shows 1 whatever
        // lectureSeq holds.
        itemHolder.bind(mLectureList.get(position), position);
        itemHolder.mLayoutLecture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null) {
                    mListener.onItemSelectedListener(holder.getLayoutPosition());
                }
            }
        });
        itemHolder.mLayoutLecture.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(mListener != null) {
                    mListener.onDeleteSelectedListener(holder.getLayoutPosition());
                }
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });
        ItemSwipeWithActionWidthViewHolder widthViewHolder = (ItemSwipeWithActionWidthViewHolder)holder;
        widthViewHolder.mActionViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    mListener.onDeleteSelectedListener(holder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mLectureList.size();
    }

    public void setOnSelectedListener(LectureAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Copies the given elements into the adapter's own list and sends no notification. Use
     * updateList while the list is on screen.
     */
    public void setCourseList(List<ZoneDownloadData> list) {
        mLectureList.clear();
        mLectureList.addAll(list);
    }

    public void updateList(List<ZoneDownloadData> list) {
        setCourseList(list);
        notifyDataSetChanged();
    }

    public ArrayList<ZoneDownloadData> getCourseList() {
        // Returns the live backing list rather than a copy. The cast holds because the constructor
        // creates an ArrayList.
        return (ArrayList<ZoneDownloadData>)mLectureList;
    }

    public ZoneDownloadData getItem(int index) {
        return mLectureList.get(index);
    }

    public void setItemTouchHelperExtension(ItemTouchHelperExtension helperExtension) {
        mItemTouchHelperExtension = helperExtension;
    }

    public void addItem(ZoneDownloadData item) {
        mLectureList.add(item);
        notifyItemInserted(mLectureList.size() - 1);
    }
    
    /**
     * A position past the end becomes an append: with 4 items, a request for 10 inserts at 4. The
     * used index is returned.
     */
    public int addItem(int position, ZoneDownloadData item) {
        if(position > mLectureList.size()) {
            position = mLectureList.size();
        }
        mLectureList.add(position, item);
        notifyItemInserted(position);
        return position;
    }

    /**
     * The item must be present. indexOf matches by equals and removes the first equal entry.
     */
    public void removeItem(ZoneDownloadData item) {
        int position = mLectureList.indexOf(item);
        mLectureList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * The two entries trade places rather than shifting the items between them.
     */
    public void move(int fromPosition, int toPosition) {
        Collections.swap(mLectureList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    //
    // 상속 받은 클래스를 정의한다.
    //
    class ItemSwipeWithActionWidthViewHolder extends ItemBaseViewHolder implements Extension{

        View mActionViewDelete;

        ItemSwipeWithActionWidthViewHolder(View view) {
            super(view);
            mActionViewDelete = view.findViewById(R.id.iv_action_delete);
        }

        @Override
        public float getActionWidth() {
            // Width of the action area behind the row, which sets how far a swipe can open it. It
            // is 0 before layout.
            return mLayoutExtension.getWidth();
        }
    }

    class ItemBaseViewHolder extends RecyclerView.ViewHolder {

        // 공통 사용
        TextView tvLectureSeq;
        TextView tvLectureName;
        TextView tvDurationEndTime;
        ProgressBar pbProgress;
        View layoutLecturePlay;
        TextView tvVideoQuality;
        View mLayoutLecture;
        View mLayoutExtension;

        ItemBaseViewHolder(View view) {
            super(view);

            tvLectureSeq = view.findViewById(R.id.tv_lecture_seq);
            tvLectureName = view.findViewById(R.id.tv_lecture_name);
            tvDurationEndTime = view.findViewById(R.id.tv_duration_end_time);
            pbProgress = view.findViewById(R.id.pb_progress);
            layoutLecturePlay = view.findViewById(R.id.layout_lecture_play);
            tvVideoQuality = view.findViewById(R.id.tv_video_quality);
            mLayoutLecture = view.findViewById(R.id.row_lecture);
            mLayoutExtension = view.findViewById(R.id.row_action);
        }

        /**
         * Numbers the row from the item's zero-based lectureSeq, so a lectureSeq of 0 shows 1.
         */
        void bind(ZoneDownloadData item) {
            tvLectureSeq.setText(Integer.toString(item.lectureSeq + 1));
            tvLectureName.setText(item.lectureName);

            if(item.isCert > 0) {
                try {
                    // durationTime holds seconds. For example, "5400" becomes 5,400,000
                    // milliseconds for Lib.millisToText. A null or non-numeric value throws
                    // NumberFormatException, and the catch below provides a fallback.
                    long millis = Long.parseLong(item.durationTime) * 1000;
                    tvDurationEndTime.setText(Lib.millisToText(millis) + " / " + getFormatDate(item.certEndTime));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    tvDurationEndTime.setText(getFormatDate(item.certEndTime));
                }
            } else {
                try {
                    long millis = Long.parseLong(item.durationTime) * 1000;
                    tvDurationEndTime.setText(Lib.millisToText(millis) + " / " + getFormatDate(item.certEndTime));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    tvDurationEndTime.setText(mContext.getString(R.string.no_expired));
                }

            }
            pbProgress.setProgress(item.progressRate);
            tvVideoQuality.setText(item.videoQualityName);
        }

        /**
         * Same as the single-argument bind, but numbers the row from the supplied seq instead of
         * lectureSeq.
         */
        void bind(ZoneDownloadData item, int seq) {
            tvLectureSeq.setText(Integer.toString(seq + 1));
            tvLectureName.setText(item.lectureName);

            // isCert is an int flag here, and any positive value counts as certified.
            if(item.isCert > 0) {
                try {
                    // On success, both certified and uncertified rows show the duration followed
                    // by the formatted certEndTime.
                    long millis = Long.parseLong(item.durationTime) * 1000;
                    tvDurationEndTime.setText(Lib.millisToText(millis) + " / " + getFormatDate(item.certEndTime));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    // When duration parsing fails, a certified row still shows its end date.
                    tvDurationEndTime.setText(getFormatDate(item.certEndTime));
                }
            } else {
                try {
                    long millis = Long.parseLong(item.durationTime) * 1000;
                    tvDurationEndTime.setText(Lib.millisToText(millis) + " / " + getFormatDate(item.certEndTime));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    // An uncertified row with an unparseable duration shows the no-expired text
                    // instead of a date.
                    tvDurationEndTime.setText(mContext.getString(R.string.no_expired));
                }

            }
            // progressRate is passed through unchanged, and ProgressBar keeps the shown value
            // within 0 to its max.
            pbProgress.setProgress(item.progressRate);
            tvVideoQuality.setText(item.videoQualityName);
        }
    }

    /**
     * 초 단위 시간을 2017.01.01 과 같은 날짜형식 문자열로 변환한다.
     */
    private String getFormatDate(long secondTime) {
        // Uses the device's default time zone and locale, so the same seconds value can map to
        // different days on different devices.
        Calendar calendar = Calendar.getInstance();
        // The input is in seconds, so it is scaled to milliseconds. For example, 1,000 becomes
        // 1,000,000.
        calendar.setTimeInMillis(secondTime*1000);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, which is why 1 is added when formatting.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Year is padded to four digits and month and day to two, so January, which Calendar
        // reports as 0, prints as 01.
        return String.format("%04d.%02d.%02d", year, month + 1, day);
    }
}
