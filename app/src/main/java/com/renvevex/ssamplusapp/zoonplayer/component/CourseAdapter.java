/*
 * Shows a list of courses in a RecyclerView, where each row has a foreground course panel over an
 * action area that holds a delete icon. onBindViewHolder fills a row through
 * ItemBaseViewHolder.bind and attaches click, long-click and delete-icon listeners. Those
 * listeners report the row's current layout position to the CourseAdapterListener set from
 * outside. The add, remove and move methods change mCourseList and then send the matching notify
 * call. The drag callback calls move, and the swipe extension reads getActionWidth from the holder
 * to know how wide the action area is.
 */
package com.renvevex.ssamplusapp.zoonplayer.component;

import android.content.Context;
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
import com.renvevex.ssamplusapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.ixtevio.lib.zoneplayer.data.CourseInfoData;
import kr.ixtevio.lib.zoneplayer.itemtouchhelper.Extension;
import kr.ixtevio.lib.zoneplayer.itemtouchhelper.ItemTouchHelperExtension;
import kr.ixtevio.lib.zoneplayer.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.widget.CircleImageView;

public class CourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    /**
     * Created once in the constructor and refilled in place by setCourseList, never replaced. That
     * is why the ArrayList cast in getCourseList holds, and why a caller holding that reference
     * sees later changes.
     */
    private List<CourseInfoData> mCourseList;

    private LayoutInflater mLayoutInflater;

    private CourseAdapterListener mListener;

    private ItemTouchHelperExtension mItemTouchHelperExtension;

    public CourseAdapter(Context context) {
        this.mContext = context;
        mCourseList = new ArrayList<>();
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses this one layout and one holder type, so viewType is ignored and the casts
        // in onBindViewHolder always succeed.
        View v = mLayoutInflater.inflate(R.layout.row_course_extension, parent, false);
        return new ItemSwipeWithActionWidthViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The holder is always an ItemSwipeWithActionWidthViewHolder, which extends
        // ItemBaseViewHolder, so both casts in this method hold.
        ItemBaseViewHolder base = ((ItemBaseViewHolder) holder);
        CourseInfoData item = mCourseList.get(position);
        base.bind(item);

        // Listeners are set again on every bind and replace those left from the row's previous
        // item. They read holder.getLayoutPosition() at click time instead of the bound position,
        // so a row that has been dragged or shifted reports its current index.
        base.mLayoutCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    CourseInfoData data = mCourseList.get(holder.getLayoutPosition());
                    mListener.onItemSelectedListener(holder.getLayoutPosition(), data.isCert, data.intRemainTime);
                }
            }
        });

        // The long press and the delete icon both report through onDeleteSelectedListener. The
        // adapter removes nothing itself; the listener decides, for example by calling removeItem.
        base.mLayoutCourse.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onDeleteSelectedListener(holder.getLayoutPosition());
                }
                // Returning true consumes the long press, so the plain click listener does not
                // also fire.
                return true;
            }
        });

        ItemSwipeWithActionWidthViewHolder swipeExtensionItem = ((ItemSwipeWithActionWidthViewHolder) holder);
        swipeExtensionItem.mActionViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDeleteSelectedListener(holder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCourseList.size();
    }

    public void setOnSelectedListener(CourseAdapterListener listener) {
        this.mListener = listener;
    }

    public void setCourseList(List<CourseInfoData> courseList) {
        // Copies the entries but sends no notify call, so use updateList or notify the adapter
        // yourself afterwards. A null argument makes addAll throw NullPointerException.
        mCourseList.clear();
        mCourseList.addAll(courseList);
    }

    public void updateList(List<CourseInfoData> courseList) {
        setCourseList(courseList);
        notifyDataSetChanged();
    }

    public ArrayList<CourseInfoData> getCourseList()
    {
        // Returns the live list, not a copy; changes made through it bypass the notify calls.
        return (ArrayList<CourseInfoData>) mCourseList;
    }

    public CourseInfoData getItem(int position)
    {
        return mCourseList.get(position);
    }

    public void setItemTouchHelperExtension(ItemTouchHelperExtension itemTouchHelperExtension) {
        mItemTouchHelperExtension = itemTouchHelperExtension;
    }

    public void addItem(CourseInfoData data)
    {
        mCourseList.add(data);
        // After the add, the new entry sits at size-1; with 3 items before the call it lands at
        // index 3.
        notifyItemInserted(mCourseList.size()-1);
    }

    public int addItem(int position, CourseInfoData data) {
        // Clamps positions past the end, so position 10 with 4 items inserts at 4 and returns 4.
        // Negative positions are not clamped, and ArrayList.add throws IndexOutOfBoundsException
        // for them.
        if (position > mCourseList.size()) position = mCourseList.size();
        mCourseList.add(position, data);
        notifyItemInserted(position);
        return position;
    }

    public void removeItem(CourseInfoData data) {
        // indexOf matches by equals and finds the first match. If the data is not in the list it
        // returns -1, and remove(-1) throws.
        int position = mCourseList.indexOf(data);
        mCourseList.remove(position);
        notifyItemRemoved(position);
    }

    public void move(int from, int to) {
        // Swaps the two entries. During a drag, positions change one neighbour at a time, and for
        // adjacent indices a swap is the same as the move that notifyItemMoved announces.
        Collections.swap(mCourseList, from, to);
        notifyItemMoved(from, to);
    }

    class ItemBaseViewHolder extends RecyclerView.ViewHolder {

        CircleImageView ivCourseThumb;
        TextView tvOnStudy;
        TextView tvTeacher;
        TextView tvCourseName;
        TextView tvEndTime;

        View mLayoutCourse;
        View mLayoutExtension;

        ItemBaseViewHolder(View itemView) {
            super(itemView);
            ivCourseThumb = (CircleImageView) itemView.findViewById(R.id.iv_course_thumb);
            tvOnStudy = (TextView) itemView.findViewById(R.id.tv_on_study);
            tvTeacher = (TextView) itemView.findViewById(R.id.tv_teacher);
            tvCourseName = (TextView) itemView.findViewById(R.id.tv_course_name);
            tvEndTime = (TextView) itemView.findViewById(R.id.tv_end_time);

            // mLayoutCourse is the foreground panel that the touch callback slides sideways, and
            // mLayoutExtension is the action area behind it whose width is reported as the action
            // width.
            mLayoutCourse = itemView.findViewById(R.id.row_course);
            mLayoutExtension = itemView.findViewById(R.id.row_action);
        }

        /**
         * Picks one of four layouts from isCert and whether intRemainTime is positive. Rows with
         * time left show an on-study or not-yet label. Rows without time left get a grey
         * thumbnail, light course-name text and the expired label. Within each case, parsing the
         * remainTime string picks the end-time wording.
         */
        void bind(CourseInfoData item) {
            // Holders are recycled, so a grey filter left from an expired item must be cleared
            // before this item is drawn.
            ivCourseThumb.clearColorFilter();
            if (item.isCert) {
                if (item.intRemainTime > 0) {
                    // A positive resource id wins. Otherwise the image loads from the local file
                    // path through Picasso, showing the account placeholder until it arrives.
                    if (item.courseImageResID > 0) {
                        ivCourseThumb.setImageResource(item.courseImageResID);
                    } else {
                        Picasso.with(mContext)
                                .load("file://" + item.courseImagePath)
                                .placeholder(R.drawable.ic_account_circle)
                                .into(ivCourseThumb);
                    }
                    // Only onStudy == 1 gives the on_study text with indigo; any other value gives
                    // yet_study with red.
                    tvOnStudy.setText(item.onStudy == 1 ? R.string.on_study : R.string.yet_study);
                    tvOnStudy.setBackgroundResource(item.onStudy == 1 ? R.color.indigo_500 : R.color.red_500);
                    tvTeacher.setText(item.teacherName);
                    tvCourseName.setText(item.courseName);

                    // The end-time line needs both strings to be non-blank, otherwise it shows
                    // "-". remainTime is parsed as an int, so a non-numeric value throws
                    // NumberFormatException.
                    if (StringUtil.isNotBlank(item.endTime) && StringUtil.isNotBlank(item.remainTime)) {
                        // "0" appends a fixed Korean phrase for ending today, in the point colour,
                        // and a negative value appends the period-ended phrase in red. "5" gives
                        // end_time, the end time, remain_time, then "5" followed by the day
                        // string.
                        if (Integer.parseInt(item.remainTime) == 0) {
                            tvEndTime.setText(mContext.getString(R.string.end_time) + ": " + item.endTime + " " +
                                    mContext.getString(R.string.remain_time) + ": 오늘 수강 종료");
                            tvEndTime.setTextColor(mContext.getResources().getColor(R.color.point));
                        } else if (Integer.parseInt(item.remainTime) < 0 ) {
                            tvEndTime.setText(mContext.getString(R.string.end_time) + ": " + item.endTime + " " +
                                    mContext.getString(R.string.remain_time) + ": 수강 기간 종료");
                            tvEndTime.setTextColor(mContext.getResources().getColor(R.color.red_500));
                        } else {
                            tvEndTime.setText(mContext.getString(R.string.end_time) + ": " + item.endTime + " " +
                                    mContext.getString(R.string.remain_time) + ": " + item.remainTime + mContext.getString(R.string.day));
                        }
                    } else {
                        tvEndTime.setText("-");
                    }

                } else {
                    if (item.courseImageResID > 0) {
                        ivCourseThumb.setImageResource(item.courseImageResID);
                    } else {
                        Picasso.with(mContext)
                                .load("file://" + item.courseImagePath)
                                .placeholder(R.drawable.ic_account_circle)
                                .into(ivCourseThumb);
                    }
                    // The filter sits on the view, not on the bitmap, so it still applies after
                    // Picasso fills the image later.
                    setGrayScale(ivCourseThumb);
                    tvOnStudy.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.font_light, mContext.getTheme()));
                    tvCourseName.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.font_light, mContext.getTheme()));
                    tvOnStudy.setText(mContext.getString(R.string.expired));
                    tvTeacher.setText(item.teacherName);
                    tvCourseName.setText(item.courseName);
                    if (StringUtil.isNotBlank(item.endTime) && StringUtil.isNotBlank(item.remainTime)) {
                        if (Integer.parseInt(item.remainTime) == 0) {
                            // For rows without time left, the status phrase comes first in
                            // brackets, followed by the end time in parentheses.
                            tvEndTime.setText("[오늘 수강 종료] ( " + mContext.getString(R.string.end_time) + ": "+item.endTime+" ) ");
                            tvEndTime.setTextColor(mContext.getResources().getColor(R.color.point));
                        } else if (Integer.parseInt(item.remainTime) < 0 ) {
                            tvEndTime.setText("[수강 기간 종료] ( " + mContext.getString(R.string.end_time) + ": " + item.endTime + " ) ");
                            tvEndTime.setTextColor(mContext.getResources().getColor(R.color.red_500));
                        } else {
                            tvEndTime.setText(mContext.getString(R.string.end_time) + ": "+item.endTime+" " +
                                    mContext.getString(R.string.remain_time) + ": " + item.remainTime+mContext.getString(R.string.day));
                        }
                    } else {
                        tvEndTime.setText("-");
                    }
                }
            } else {
                // Non-certified rows with time left show the normal study label, but format the
                // end time in the bracketed style.
                if (item.intRemainTime > 0) {
                    if (item.courseImageResID > 0) {
                        ivCourseThumb.setImageResource(item.courseImageResID);
                    } else {
                        Picasso.with(mContext)
                                .load("file://" + item.courseImagePath)
                                .placeholder(R.drawable.ic_account_circle)
                                .into(ivCourseThumb);
                    }
                    tvOnStudy.setText(item.onStudy == 1 ? R.string.on_study : R.string.yet_study);
                    tvOnStudy.setBackgroundResource(item.onStudy == 1 ? R.color.indigo_500 : R.color.red_500);
                    tvTeacher.setText(item.teacherName);
                    tvCourseName.setText(item.courseName);
                    if (StringUtil.isNotBlank(item.endTime) && StringUtil.isNotBlank(item.remainTime)) {
                        if (Integer.parseInt(item.remainTime) == 0) {
                            tvEndTime.setText("[오늘 수강 종료] ( " + mContext.getString(R.string.end_time) + ": "+item.endTime+" ) ");
                            tvEndTime.setTextColor(mContext.getResources().getColor(R.color.point));
                        } else if (Integer.parseInt(item.remainTime) < 0 ) {
                            tvEndTime.setText("[수강 기간 종료] ( " + mContext.getString(R.string.end_time) + ": "+item.endTime+" ) ");
                            tvEndTime.setTextColor(mContext.getResources().getColor(R.color.red_500));
                        } else {
                            tvEndTime.setText(mContext.getString(R.string.end_time) + ": "+item.endTime+" " +
                                    mContext.getString(R.string.remain_time) + ": " + item.remainTime+mContext.getString(R.string.day));
                        }
                    } else {
                        tvEndTime.setText("-");
                    }

                } else {
                    if (item.courseImageResID > 0) {
                        ivCourseThumb.setImageResource(item.courseImageResID);
                    } else {
                        Picasso.with(mContext)
                                .load("file://" + item.courseImagePath)
                                .placeholder(R.drawable.ic_account_circle)
                                .into(ivCourseThumb);
                    }
                    setGrayScale(ivCourseThumb);
                    tvOnStudy.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.font_light, mContext.getTheme()));
                    tvCourseName.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.font_light, mContext.getTheme()));
                    tvOnStudy.setText(mContext.getString(R.string.expired));
                    tvTeacher.setText(item.teacherName);
                    tvCourseName.setText(item.courseName);
                    if (StringUtil.isNotBlank(item.endTime) && StringUtil.isNotBlank(item.remainTime)) {
                        // Non-certified rows without time left show only the end time, with no
                        // remaining-days part.
                        tvEndTime.setText(mContext.getString(R.string.end_time) + ": "+item.endTime+" ");
                    } else {
                        tvEndTime.setText("-");
                    }
                }
            }
        }
    }

    class ItemSwipeWithActionWidthViewHolder extends ItemBaseViewHolder implements Extension {

        View mActionViewDelete;

        ItemSwipeWithActionWidthViewHolder(View itemView) {
            super(itemView);
            mActionViewDelete = itemView.findViewById(R.id.iv_action_delete);
        }

        @Override
        public float getActionWidth() {
            // Reads the action area's current width, which is 0 until that view has been laid out.
            return mLayoutExtension.getWidth();
        }

    }

    /**
     * 이미지를 흑백 필터로 적용
     */
    private void setGrayScale(ImageView imageView) {
        // Saturation 0 maps every pixel to its grey luminance while keeping alpha.
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
        imageView.setColorFilter(colorMatrixColorFilter);
    }

    /**
     * onItemSelectedListener gets the row's position plus that entry's isCert and intRemainTime
     * values. onDeleteSelectedListener gets only the position.
     */
    public interface CourseAdapterListener {
        void onItemSelectedListener(int position, boolean isCert, int remainDay);
        void onDeleteSelectedListener(int position);
    }
}
