/*
 * Shows a lecture's content list with optional checkboxes for picking items, and icons for each
 * item's download state. Unlike a usual adapter, it keeps one View per position in viewsByPosition
 * and never reuses the convertView, so every rendered row stays in memory and toggleItem,
 * clearChecked and getCheckedIds can reach it later. getView shows a download icon when
 * DownloadDatabase has content info and a different icon when it has media, with the media check
 * winning. An item whose openYn is not "Y" gets a not-started icon and a disabled box. Check
 * changes go to the fragment only when it is a LectureDetailFragment.
 */
package com.renvevex.ssamplusapp.adapter;

import app.model.LectureData;

import com.renvevex.ssamplusapp.LectureDetailFragment;
import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.common.AppUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import kr.ixtevio.lib.zoneplayer.gui.download.DownloadDatabase;

public class LectureDownloadAdapter extends BaseAdapter {

    long lastItemId = 0;
    Context context;
    ArrayList<LectureData> items;
    boolean checkMode = false;

    /**
     * Used only to forward checked-count changes; other fragment types receive nothing.
     */
    Fragment fragment;

    /**
     * Together with lectureSeq, forms the local file name and the DownloadDatabase key
     * "<lecBasketSeq>a<lectureSeq>"; for example, 12 and 345 give "12a345".
     */
    int lecBasketSeq =0;
    int lectureSeq =0;

    /**
     * Keys are list positions; an entry exists only for a position rendered at least once, and
     * nothing here removes entries, so after setItems the cached rows still sit under their old
     * positions.
     */
    public Hashtable<Integer, View> viewsByPosition = new Hashtable<Integer, View>();

    public LectureDownloadAdapter(Context context, ArrayList<LectureData> datas,  int lecBasketSeq, int lectureSeq, Fragment fragment) {
        this.context = context;
        this.items = datas;
        this.lastItemId = lastItemId;
        this.fragment = fragment;

        this.lecBasketSeq =lecBasketSeq;
        this.lectureSeq =lectureSeq;

    }

    /**
     * Flips the box at position findId, saves the new state on the item so the next bind keeps it,
     * and tells the detail fragment whether a check was added or removed; a position never
     * rendered is left alone.
     */
    public void toggleItem(int findId) {

        if (viewsByPosition == null || viewsByPosition.size() == 0) {
            return;
        }

        List<Long> viewIds = new ArrayList<Long>();

        Enumeration<Integer> ids = viewsByPosition.keys();
        while (ids.hasMoreElements()) {
            Integer key = ids.nextElement();
            View view = viewsByPosition.get(key);
            ViewHolder viewHolder = (ViewHolder) view.getTag();

            // key is an Integer and findId an int, so == unboxes and compares values.
            if (key == findId) {
                viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
                // Indexes the current list by the cached position, so it relies on the cached rows
                // still matching the list.
                items.get(key).setChecked(viewHolder.checkBox.isChecked());

                // 상세보기 화면에 있는 버튼 상태 변경
                if (fragment.getClass().equals(LectureDetailFragment.class)) {
                    LectureDetailFragment detailFragment = (LectureDetailFragment) fragment;
                    detailFragment.updateCheckedCount(viewHolder.checkBox.isChecked());
                }

            }

        }

        Long[] idArr = viewIds.toArray(new Long[0]);
    }

    /**
     * Unchecks every visible checked row and reports each change to the detail fragment; returns
     * at once when no row has been rendered.
     */
    public void clearChecked() {
        if (viewsByPosition == null || viewsByPosition.size() == 0) {
            return ;
        }

        ArrayList<Long> checkedIds = new ArrayList<Long>();

        Enumeration<Integer> ids = viewsByPosition.keys();
        while (ids.hasMoreElements()) {
            Integer key = ids.nextElement();
            View view = viewsByPosition.get(key);
            ViewHolder viewHolder = (ViewHolder) view.getTag();

            // Boxes hidden because checkMode is off are skipped even if checked.
            if (viewHolder.checkBox.getVisibility() == View.VISIBLE
                    && viewHolder.checkBox.isChecked()) {

                viewHolder.checkBox.setChecked(false);

                if (fragment.getClass().equals(LectureDetailFragment.class)) {
                    LectureDetailFragment detailFragment = (LectureDetailFragment)fragment;
                    detailFragment.updateCheckedCount(viewHolder.checkBox.isChecked());
                }
            }
        }
    }

    /**
     * Returns null when no row has been rendered and an empty array when none is checked. Each
     * entry is the list position of a checked row.
     */
    public Long[] getCheckedIds() {
        if (viewsByPosition == null || viewsByPosition.size() == 0) {
            return null;
        }

        ArrayList<Long> checkedIds = new ArrayList<Long>();

        Enumeration<Integer> ids = viewsByPosition.keys();
        while (ids.hasMoreElements()) {
            Integer key = ids.nextElement();
            View view = viewsByPosition.get(key);
            ViewHolder viewHolder = (ViewHolder) view.getTag();

            // Hashtable keys come in no set order, so the result is not sorted; with rows 0–4
            // rendered and rows 1 and 3 checked, it holds 1 and 3 in either order.
            if (viewHolder.checkBox.getVisibility() == View.VISIBLE
                    && viewHolder.checkBox.isChecked()) {
                checkedIds.add(key.longValue());
            }
        }

        return checkedIds.toArray(new Long[0]);
    }



    @Override
    public LectureData getItem(int position) {
        return items.get(position);
    }

    public void prepareItem(int position) {
        LectureData item = items.get(position);
    }

    public void setItems(ArrayList<LectureData> datas) {
        this.items = datas;
    }

    /**
     * Applies on the next getView of each row, so the caller must call notifyDataSetChanged for
     * visible rows to show or hide their boxes.
     */
    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Holds the views looked up once for a cached row; stored as that row's tag.
     */
    static class ViewHolder {
        CheckBox checkBox;
        TextView progressText;
        TextView titleText;
        ProgressBar progressBar;
        TextView extraText;
        LinearLayout container;
        ImageView statusIcon;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LectureData item = items.get(position);
        ViewHolder viewHolder = new ViewHolder();

        // A position's view is inflated once; after that, the cached view for that position is
        // returned and the convertView argument is ignored.
        if(!viewsByPosition.containsKey(position)) {
            view = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.lecturedetail_list_item_check, parent, false);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.downloadCheckBox);
            viewHolder.progressText = (TextView) view.findViewById(R.id.progressText);
            viewHolder.titleText = (TextView) view.findViewById(R.id.titleText);
            viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            viewHolder.statusIcon = (ImageView) view.findViewById(R.id.downloadStatusIcon);

            view.setTag(viewHolder);

            viewsByPosition.put(position, view);
            // The checkbox is also tagged under the downloadCheckBox id, so code holding the row
            // can reach the box without a lookup.
            view.setTag(R.id.downloadCheckBox, viewHolder.checkBox);
        } else {
            view = viewsByPosition.get(position);
            viewHolder = (ViewHolder)view.getTag();
        }

        // Example: basket 12, lecture 345 and content 7 give "12_345_7.mp4"; here it is only
        // logged.
        String fileName = lecBasketSeq + "_" + lectureSeq + "_" + item.getContentNo() + ".mp4";
        AppUtils.debugLog("file:"+fileName + "/" + item.getFilePath());

        // After this, the box's id is its position, so looking up R.id.downloadCheckBox on a row
        // no longer finds it; the holder and the tag keep the reference.
        viewHolder.checkBox.setId(position);
        // Each bind sets the box from item.isChecked(), which the fragment's tap and toggleItem keep.
        viewHolder.checkBox.setChecked(item.isChecked());
        viewHolder.checkBox.setFocusable(false);
        if (checkMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }


        viewHolder.progressText.setText(item.getProgress() + "%");

        viewHolder.titleText.setText(item.getContentNo() + ". " + item.getTitle() + " (" + item.getDurationMinutes() + "분)");

        // Cleared first, because the cached view still shows the icon from its last bind.
        viewHolder.statusIcon.setVisibility(View.GONE);

        // Both lookups use the same fixed first key, the "<basket>a<lecture>" key and the content
        // number; the media check runs second, so its icon replaces the download icon when both
        // match.
        if (DownloadDatabase.getInstance(context).findContentInfo("72", String.valueOf(lecBasketSeq + "a" + lectureSeq), String.valueOf(item.getContentNo())) != null) {
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
            viewHolder.statusIcon.setImageResource(R.drawable.icon_download);
        }

        if (DownloadDatabase.getInstance(context).findMedia("72", String.valueOf(lecBasketSeq + "a" + lectureSeq), String.valueOf(item.getContentNo())) != null) {
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
            viewHolder.statusIcon.setImageResource(R.drawable.icon_megan);
        }

        // Re-enabled on every bind; an item that is not open then gets the not-started icon over
        // any download icon and a box that cannot be checked.
        viewHolder.checkBox.setEnabled(true);
        if (!item.getOpenYn().equals("Y")) {
            viewHolder.statusIcon.setImageResource(R.drawable.icon_notstart);
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setEnabled(false);
        }

        viewHolder.progressBar.setProgress(item.getProgress());

        return view;
    }

}
