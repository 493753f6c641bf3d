/*
 * Turns a list of CourseInfoData entries into swipeable RecyclerView rows, each showing a
 * thumbnail, a study-state badge, the teacher, the course name and an end-time line. The adapter
 * keeps its own ArrayList. setCourseList refills it without notifying, updateList refills it and
 * redraws every row, and addItem, removeItem and move edit it and send the matching per-item
 * notification. onBindViewHolder passes each item to the holder's bind. It then wires tap,
 * long-press and delete-view clicks to the optional CourseAdapterListener, which receives the
 * holder's current layout position. bind picks one of four layouts from isCert and intRemainTime
 * and greys out rows whose intRemainTime is zero or less.
 */
package com.renvevex.ssamplusapp.zoonplayer.component;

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
import com.renvevex.ssamplusapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.ixtevio.lib.zoneplayer.data.CourseInfoData;
import kr.ixtevio.lib.zoneplayer.itemtouchhelper.Extension;
import kr.ixtevio.lib.zoneplayer.itemtouchhelper.ItemTouchHelperExtension;
import kr.ixtevio.lib.zoneplayer.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.widget.CircleImageView;

public class SuppCourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private Context mContext;
    /**
     * Created once in the constructor and never reassigned, so every method here, and every caller
     * of getCourseList, works on this same instance.
     */
    private List<CourseInfoData> mCourseList;
    private ItemTouchHelperExtension mItemTouchHelperExtension;
    /**
     * Optional callback. Each handler checks it for null, so rows can be tapped safely before
     * setOnSelectedListener is called.
     */
    private CourseAdapterListener mListener;
    private LayoutInflater mLayoutInflater;

    /**
     * Listener for item selection and delete (remove) action
     */
    public interface CourseAdapterListener {

        /**
         * Called on a short tap of the row body. It passes the item's isCert and intRemainTime so
         * the receiver can branch without fetching the item.
         */
        void onItemSelectedListener(int position, boolean isCert, int intRemainTime);

        /**
         * Called both on a long press of the row body and on a tap of the swipe-revealed delete
         * view.
         */
        void onDeleteSelectedListener(int position);
    }

    public SuppCourseAdapter(Context context) {
        mContext = context;
        mCourseList = new ArrayList<>();
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout and one holder type serve every row, because getItemViewType is not
        // overridden. That is what makes both casts in onBindViewHolder hold.
        View v = mLayoutInflater.inflate(R.layout.row_course_extension, parent, false);
        return new ItemSwipeWithActionWidthViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ItemBaseViewHolder itemHolder= (ItemBaseViewHolder) holder;
        itemHolder.bind(mCourseList.get(position));
        // Listeners are replaced on every bind, so a recycled holder never keeps a handler tied to
        // its previous item.
        itemHolder.mLayoutCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    // The position is read when the click happens rather than captured at bind
                    // time. The item looked up therefore still matches the row after inserts,
                    // removals or moves that shifted it without a rebind.
                    CourseInfoData data = mCourseList.get(holder.getLayoutPosition());
                    mListener.onItemSelectedListener(holder.getLayoutPosition(), data.isCert, data.intRemainTime);
                }
            }
        });
        itemHolder.mLayoutCourse.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(mListener != null) {
                    mListener.onDeleteSelectedListener(holder.getLayoutPosition());
                }
                // Returning true consumes the long press, so the tap listener does not also fire
                // when the finger lifts.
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
        return mCourseList.size();
    }

    public void setOnSelectedListener(CourseAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Copies the elements into the adapter's own list, so later structural changes to the caller's
     * list do not show up here. No notification is sent, so use updateList once the RecyclerView
     * is already displaying data.
     */
    public void setCourseList(List<CourseInfoData> list) {
        mCourseList.clear();
        mCourseList.addAll(list);
    }

    public void updateList(List<CourseInfoData> list) {
        setCourseList(list);
        notifyDataSetChanged();
    }

    public ArrayList<CourseInfoData> getCourseList() {
        // Returns the live backing list rather than a copy, so edits made through it skip the
        // adapter's notifications. The cast holds because the constructor creates an ArrayList.
        return (ArrayList<CourseInfoData>)mCourseList;
    }

    public CourseInfoData getItem(int index) {
        return mCourseList.get(index);
    }

    public void setItemTouchHelperExtension(ItemTouchHelperExtension helperExtension) {
        mItemTouchHelperExtension = helperExtension;
    }

    public void addItem(CourseInfoData item) {
        mCourseList.add(item);
        // The new item lands at the last index. For example, a list of 3 grows to 4 and position 3
        // is announced.
        notifyItemInserted(mCourseList.size() - 1);
    }
    
    /**
     * A position past the end becomes an append: with 5 items, a request for 9 inserts at 5. The
     * index actually used is returned. Negative positions are not adjusted, and List.add throws
     * IndexOutOfBoundsException for them.
     */
    public int addItem(int position, CourseInfoData item) {
        if(position > mCourseList.size()) {
            position = mCourseList.size();
        }
        mCourseList.add(position, item);
        notifyItemInserted(position);
        return position;
    }

    /**
     * The item must be present. indexOf matches by equals, so the first equal entry is the one
     * removed.
     */
    public void removeItem(CourseInfoData item) {
        int position = mCourseList.indexOf(item);
        mCourseList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * The two entries trade places. For example, moving 2 to 3 leaves the old item 3 at index 2.
     */
    public void move(int fromPosition, int toPosition) {
        Collections.swap(mCourseList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    //
    // 상속 받은 클래스를 정의한다.
    //
    class ItemSwipeWithActionWidthViewHolder extends ItemBaseViewHolder implements Extension{

        /**
         * Delete view revealed when the row is swiped open. Its click handler is attached in
         * onBindViewHolder.
         */
        View mActionViewDelete;

        ItemSwipeWithActionWidthViewHolder(View view) {
            super(view);
            mActionViewDelete = view.findViewById(R.id.iv_action_delete);
        }

        @Override
        public float getActionWidth() {
            // Tells the swipe helper how far the row may slide to uncover the action area. This is
            // the view's laid-out width, which is 0 before the first layout pass.
            return mLayoutExtension.getWidth();
        }
    }

    /**
     * Finds the row's child views once at creation, so bind only sets content and never searches
     * the view tree.
     */
    class ItemBaseViewHolder extends RecyclerView.ViewHolder {

        // 공통 사용
        CircleImageView ivCourseThumb;
        TextView tvOnStudy;
        TextView tvTeacher;
        TextView tvCourseName;
        TextView tvEndTime;
        View mLayoutCourse;
        View mLayoutExtension;
        /**
         * Default text colors captured from the freshly inflated layout. bind restores them on
         * every call, because a recycled row tinted for an ended or expired item would otherwise
         * keep that color for the next item.
         */
        ColorStateList mCourseNameColors;
        ColorStateList mEndTimeColors;

        ItemBaseViewHolder(View view) {
            super(view);
            ivCourseThumb = view.findViewById(R.id.iv_course_thumb);
            tvOnStudy = view.findViewById(R.id.tv_on_study);
            tvTeacher = view.findViewById(R.id.tv_teacher);
            tvCourseName = view.findViewById(R.id.tv_course_name);
            tvEndTime = view.findViewById(R.id.tv_end_time);
            mLayoutCourse = view.findViewById(R.id.row_course);
            mLayoutExtension = view.findViewById(R.id.row_action);
            mCourseNameColors = tvCourseName.getTextColors();
            mEndTimeColors = tvEndTime.getTextColors();
        }

        /**
         * Starts by undoing every per-item tint. It then branches on isCert and on whether
         * intRemainTime is above 0, giving four cases that differ in badge, greying and end-time
         * wording.
         */
        void bind(CourseInfoData item) {
            // Removes any grayscale filter left over from an expired item the holder showed
            // before.
            ivCourseThumb.clearColorFilter();
            tvCourseName.setTextColor(mCourseNameColors);
            tvEndTime.setTextColor(mEndTimeColors);
            if(item.isCert) {
                if(item.intRemainTime > 0) {
                    // A positive courseImageResID takes priority. Otherwise Picasso loads the
                    // image from the local file path and shows the placeholder until it arrives.
                    if (item.courseImageResID > 0)
                        ivCourseThumb.setImageResource(item.courseImageResID);
                    else
                        Picasso.with(mContext)
                                .load("file://" + item.courseImagePath)
                                .placeholder(R.drawable.ic_account_circle)
                                .into(ivCourseThumb);
                    // onStudy equal to 1 gives the on-study text on indigo. Any other value gives
                    // the yet-to-study text on red.
                    tvOnStudy.setText(item.onStudy == 1 ? R.string.on_study : R.string.yet_study);
                    tvOnStudy.setBackgroundResource(item.onStudy == 1 ? R.color.indigo_500 : R.color.red_500);
                    tvTeacher.setText(item.teacherName);
                    tvCourseName.setText(item.courseName);
                    // Both strings must be non-blank before remainTime is parsed. A non-numeric
                    // remainTime makes Integer.parseInt throw NumberFormatException, which this
                    // method does not catch.
                    if (StringUtil.isNotBlank(item.endTime) && StringUtil.isNotBlank(item.remainTime)) {
                        // remainTime 0 appends a fixed Korean suffix in the point color. A
                        // negative value appends a different fixed suffix in red. A positive value
                        // falls through to the day count.
                        if (Integer.parseInt(item.remainTime) == 0) {
                            tvEndTime.setText(mContext.getString(R.string.end_time) + ": " + item.endTime + " " + mContext.getString(R.string.remain_time) + ": 오늘 수강 종료");
                            tvEndTime.setTextColor(mContext.getResources().getColor(R.color.point));
                        } else if (Integer.parseInt(item.remainTime) < 0) {
                            tvEndTime.setText(mContext.getString(R.string.end_time) + ": " + item.endTime + " " + mContext.getString(R.string.remain_time) + ": 수강 기간 종료");
                            tvEndTime.setTextColor(mContext.getResources().getColor(R.color.red_500));
                        } else {
                            // For example, remainTime "3" gives the end-time label, endTime, the
                            // remain-time label, then 3 followed by the day string, in the default
                            // color restored above.
                            tvEndTime.setText(mContext.getString(R.string.end_time) + ": " + item.endTime + " " + mContext.getString(R.string.remain_time) + ": " + item.remainTime + mContext.getString(R.string.day));
                        }
                    } else {
                        // A dash is shown whenever either endTime or remainTime is blank.
                        tvEndTime.setText("-");
                    }
                } else {
                    // Certified but intRemainTime is 0 or below: the row gets the same image
                    // lookup, then is greyed out and labelled expired.
                    if (item.courseImageResID > 0)
                        ivCourseThumb.setImageResource(item.courseImageResID);
                    else
                        Picasso.with(mContext)
                                .load("file://" + item.courseImagePath)
                                .placeholder(R.drawable.ic_account_circle)
                                .into(ivCourseThumb);
                    // The filter stays on the thumbnail until the next bind clears it.
                    setGrayScale(ivCourseThumb);
                    // This branch sets the badge with a background color, while the active
                    // branches use a resource. Both paths overwrite the badge, so neither leaks
                    // into a recycled row.
                    tvOnStudy.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.font_light, mContext.getTheme()));
                    tvCourseName.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.font_light, mContext.getTheme()));
                    tvOnStudy.setText(mContext.getString(R.string.expired));
                    tvTeacher.setText(item.teacherName);
                    tvCourseName.setText(item.courseName);
                    // Same remainTime handling as the active certified case, including the
                    // uncaught parse of remainTime.
                    if (StringUtil.isNotBlank(item.endTime) && StringUtil.isNotBlank(item.remainTime)) {
                        if (Integer.parseInt(item.remainTime) == 0) {
                            tvEndTime.setText(mContext.getString(R.string.end_time) + ": " + item.endTime + " " + mContext.getString(R.string.remain_time) + ": 오늘 수강 종료");
                            tvEndTime.setTextColor(mContext.getResources().getColor(R.color.point));
                        } else if (Integer.parseInt(item.remainTime) < 0) {
                            tvEndTime.setText(mContext.getString(R.string.end_time) + ": " + item.endTime + " " + mContext.getString(R.string.remain_time) + ": 수강 기간 종료");
                            tvEndTime.setTextColor(mContext.getResources().getColor(R.color.red_500));
                        } else {
                            tvEndTime.setText(mContext.getString(R.string.end_time) + ": " + item.endTime + " " + mContext.getString(R.string.remain_time) + ": " + item.remainTime + mContext.getString(R.string.day));
                        }
                    } else {
                        tvEndTime.setText("-");
                    }
                }
            } else {
                // Not certified and still active: the badge and image match the certified active
                // case, but the ended states put a bracketed Korean label before the end time
                // instead.
                if(item.intRemainTime > 0) {
                    if (item.courseImageResID > 0)
                        ivCourseThumb.setImageResource(item.courseImageResID);
                    else
                        Picasso.with(mContext)
                                .load("file://" + item.courseImagePath)
                                .placeholder(R.drawable.ic_account_circle)
                                .into(ivCourseThumb);

                    tvOnStudy.setText(item.onStudy == 1 ? R.string.on_study : R.string.yet_study);
                    tvOnStudy.setBackgroundResource(item.onStudy == 1 ? R.color.indigo_500 : R.color.red_500);
                    tvTeacher.setText(item.teacherName);
                    tvCourseName.setText(item.courseName);
                    if (StringUtil.isNotBlank(item.endTime) && StringUtil.isNotBlank(item.remainTime)) {
                        if (Integer.parseInt(item.remainTime) == 0) {
                            // remainTime 0 shows the bracketed label with the end time in
                            // parentheses, in the point color. A negative value does the same in
                            // red.
                            tvEndTime.setText("[오늘 수강 종료] ( " + mContext.getString(R.string.end_time) + ": " + item.endTime + " ) ");
                            tvEndTime.setTextColor(mContext.getResources().getColor(R.color.point));
                        } else if (Integer.parseInt(item.remainTime) < 0) {
                            tvEndTime.setText("[수강 기간 종료] ( " + mContext.getString(R.string.end_time) + ": " + item.endTime + " ) ");
                            tvEndTime.setTextColor(mContext.getResources().getColor(R.color.red_500));
                        } else {
                            tvEndTime.setText(mContext.getString(R.string.end_time) + ": " + item.endTime + " " + mContext.getString(R.string.remain_time) + ": " + item.remainTime + mContext.getString(R.string.day));
                        }
                    } else {
                        tvEndTime.setText("-");
                    }
                } else {
                    // Not certified and intRemainTime at or below 0: the row is greyed and marked
                    // expired like the certified expired case.
                    if (item.courseImageResID > 0)
                        ivCourseThumb.setImageResource(item.courseImageResID);
                    else
                        Picasso.with(mContext)
                                .load("file://" + item.courseImagePath)
                                .placeholder(R.drawable.ic_account_circle)
                                .into(ivCourseThumb);

                    setGrayScale(ivCourseThumb);
                    tvOnStudy.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.font_light, mContext.getTheme()));
                    tvCourseName.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.font_light, mContext.getTheme()));
                    tvOnStudy.setText(mContext.getString(R.string.expired));
                    tvTeacher.setText(item.teacherName);
                    tvCourseName.setText(item.courseName);
                    // Only the end time is shown here. remainTime is checked for blankness but is
                    // not parsed or displayed.
                    if (StringUtil.isNotBlank(item.endTime) && StringUtil.isNotBlank(item.remainTime)) {
                        tvEndTime.setText(mContext.getString(R.string.end_time) + ": " + item.endTime + " ");
                    } else {
                        tvEndTime.setText("-");
                    }
                }
            }
        }
    }

    /**
     * A ColorMatrix with saturation 0 removes all color from the image, leaving only brightness.
     */
    private void setGrayScale(ImageView imageView) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0); //0 means grayscale
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
        imageView.setColorFilter(cf);
    }
}
