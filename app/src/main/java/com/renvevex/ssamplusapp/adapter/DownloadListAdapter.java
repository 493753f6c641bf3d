/*
 * Shows LectureItem rows for download selection, each with a checkbox, a title line and a status
 * icon taken from the download database. getView does not recycle convertView; it inflates one row
 * per position and keeps it in viewCache. toggleItem, uncheckAll and getCheckedIds work only on
 * those cached rows, so a position counts only after it has been bound at least once. The owning
 * fragment is told about check changes: LectureDetailFragment on toggles and
 * LectureDownloadFragment on clears, while selectable decides whether checkboxes show at all.
 */
package com.renvevex.ssamplusapp.adapter;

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

import com.renvevex.ssamplusapp.LectureDetailFragment;
import com.renvevex.ssamplusapp.LectureDownloadFragment;
import com.renvevex.ssamplusapp.R;
import com.renvevex.ssamplusapp.common.AppUtils;

import app.model.LectureItem;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class DownloadListAdapter extends BaseAdapter {

    ArrayList<LectureItem> items;
    Context context;
    int categoryId;

    long baseId = 0;
    Fragment fragment;
    boolean selectable = false;

    /**
     * regCode, brdDbSrl and categoryId feed the per-row file name and the database lookup key;
     * fragment is the one notified when checks change.
     */
    public DownloadListAdapter(Context context, ArrayList<LectureItem> items, String regCode, int brdDbSrl, String azureAcntId, int categoryId, Fragment fragment)
    {
        super();

        this.context = context;
        this.items = items;
        this.baseId = baseId;
        this.fragment = fragment;

        this.brdDbSrl = brdDbSrl;
        this.regCode = regCode;
        this.azureAcntId = azureAcntId;
        this.categoryId = categoryId;

    }

    /**
     * Holds the child views of one cached row; it is stored as the row's plain tag and read back
     * on later binds of that position.
     */
    static class ViewHolder {
        LinearLayout rowLayout;
        TextView titleView, infoView, extraView;
        CheckBox checkBox;
        ProgressBar progressBar;
        ImageView statusIcon;
    }

    /**
     * Maps a list position to the row inflated for it; entries are added in getView and never
     * removed by this class.
     */
    public Hashtable<Integer, View> viewCache = new Hashtable<Integer, View>();
    String regCode;
    String azureAcntId;

    int brdDbSrl;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LectureItem item = items.get(position);
        ViewHolder viewHolder = new ViewHolder();
        View rowLayout;

        // The first bind of a position inflates and caches a row; later binds return that same row
        // whatever convertView holds.
        if (!viewCache.containsKey(position)) {
            rowLayout = (LinearLayout) LayoutInflater.from(
                    this.context).inflate(R.layout.download_list_item, parent,
                    false);

            viewHolder.checkBox = rowLayout.findViewById(R.id.item_checkbox);
            viewHolder.titleView = rowLayout
                    .findViewById(R.id.item_title);
            viewHolder.infoView = rowLayout
                    .findViewById(R.id.item_info);
            viewHolder.progressBar = rowLayout
                    .findViewById(R.id.progressBar);
            viewHolder.statusIcon = rowLayout
                    .findViewById(R.id.statusIcon);

            rowLayout.setTag(viewHolder);
            viewCache.put(position, rowLayout);
            // The checkbox is also kept under the item_checkbox tag key, because setId below
            // replaces its view id with the position.
            rowLayout.setTag(R.id.item_checkbox, viewHolder.checkBox);

        } else {
            rowLayout = viewCache.get(position);
            viewHolder = (ViewHolder) rowLayout.getTag();
        }

        // For example, regCode "A1", brdDbSrl 12 and lectureNo 3 give "A1_12_3.mp4"; the name is
        // only logged here.
        final String mFileName = regCode + "_" + brdDbSrl + "_" + item.lectureNo + ".mp4";
        AppUtils.log("file:" + mFileName + "/" + item.getFileName());

        // Each bind sets the checkbox from item.isChecked(), overriding whatever the cached row
        // showed before.
        viewHolder.checkBox.setId(position);
        viewHolder.checkBox.setChecked(item.isChecked());

        // Not focusable, so the ListView row can still take item clicks.
        viewHolder.checkBox.setFocusable(false);

        if(selectable) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        viewHolder.infoView.setText(item.lectureNo + ". " + item.title + " (" + item.duration + "분)");
        // Icon choice builds up in order: hidden by default, the normal icon when content info
        // exists, the saving icon when a media entry exists, and the limit icon when the item is
        // not playable, with each later step overriding the earlier ones.
        viewHolder.statusIcon.setVisibility(View.GONE);

        // The lookup key joins categoryId, "b" and brdDbSrl, e.g. 5 and 120 give "5b120", and the
        // lecture key is passed as the item id.
        Object filedownload = kr.ixtevio.lib.zoneplayer.gui.download.DownloadDatabase.getInstance(context).findContentInfo("72",  "" + categoryId + "b"  + brdDbSrl , String.valueOf(item.getLectureKey()));
        if (filedownload != null) {
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
            viewHolder.statusIcon.setImageResource(R.drawable.ico_download_normal);
        }
        Object filedownloadAlt = kr.ixtevio.lib.zoneplayer.gui.download.DownloadDatabase.getInstance(context).findMedia("72",  "" + categoryId + "b" + brdDbSrl , String.valueOf(item.getLectureKey()));
        if (filedownloadAlt != null) {
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
            viewHolder.statusIcon.setImageResource(R.drawable.ico_small_download_saving); // 저장중 아이콘으로 교체
        }

        // Only the exact value "Y" enables the checkbox; anything else disables it and shows the
        // limit icon.
        if(item.isPlayable().equals("Y")) {
            viewHolder.checkBox.setEnabled(true);
        } else {
            viewHolder.statusIcon.setImageResource(R.drawable.download_limit);
            viewHolder.statusIcon.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setEnabled(false);
        }

        return rowLayout;
    }

    public LectureItem getItem(int pos) {
        return items.get(pos);
    }

    public void prefetch(int pos) {
        LectureItem item = items.get(pos);
    }

    public void setItems(ArrayList<LectureItem> items) {
        this.items = items;
    }

    /**
     * Takes effect only when rows are bound again, since getView reads selectable on each bind.
     */
    public void setSelectable(boolean mode) {
        selectable = mode;
    }

    // 리스트에서 체크 설정
    public void toggleItem(int pos) {
        // Flips the checkbox of the cached row at pos, and a position not yet bound is ignored.
        // The notification goes out only when the fragment's class is exactly
        // LectureDetailFragment, not a subclass.
        if( viewCache == null ) return;
        else if(viewCache.size() == 0) return;

        ViewHolder viewHolder;
        View rowLayout;
        ArrayList<Long> checkedIds = new ArrayList<Long>();

        for(Enumeration<Integer> keys = viewCache.keys(); keys.hasMoreElements();) {
            Integer cachedPosition = keys.nextElement();
            rowLayout = viewCache.get(cachedPosition);
            viewHolder = (ViewHolder) rowLayout.getTag();
            // 현재 선택한 위치만 체크 상태를 바꾼다
            if ( cachedPosition == pos ) {

                viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());

                // LectureDetailFragment인 경우 체크 상태를 알린다.
                if (fragment.getClass().equals(LectureDetailFragment.class)) {
                    ((LectureDetailFragment) fragment).updateCheckedCount(viewHolder.checkBox.isChecked());
                }
            }
        }
        Long[] checked = checkedIds.toArray(new Long[0]);
    }

    // 보이는 체크박스의 체크를 모두 해제한다.
    public void uncheckAll() {
        // Clears only visible, checked boxes, and notifies LectureDownloadFragment once per box it
        // clears, each time passing false.
        if( viewCache == null ) return;
        else if(viewCache.size() == 0) return;

        ViewHolder viewHolder;
        View rowLayout;

        ArrayList<Long> checkedIds = new ArrayList<Long>();

        for(Enumeration<Integer> keys = viewCache.keys(); keys.hasMoreElements();) {
            Integer cachedPosition = keys.nextElement();

            rowLayout = viewCache.get(cachedPosition);
            viewHolder = (ViewHolder) rowLayout.getTag();
 
            if ( viewHolder.checkBox.getVisibility() == View.VISIBLE ) {
                if (viewHolder.checkBox.isChecked()) {
                    viewHolder.checkBox.setChecked(false);

                    // LectureDownloadFragment인 경우 체크 상태를 알린다.
                    if (fragment.getClass().equals(LectureDownloadFragment.class)) {
                        ((LectureDownloadFragment) fragment).updateButtonState(viewHolder.checkBox.isChecked());
                    }
                }
            }
        }
    }

    public Long[] getCheckedIds() {
        // Returns the list positions, not lecture keys, of the visible checked boxes among cached
        // rows, in Hashtable enumeration order, which need not be ascending. It returns null
        // rather than an empty array when nothing is cached.
        if( viewCache == null ) return null;
        else if(viewCache.size() == 0) return null;

        ViewHolder viewHolder;
        Long checkedCount = 0L;
        View rowLayout;
        ArrayList<Long> checkedIds = new ArrayList<Long>();

        for(Enumeration<Integer> keys = viewCache.keys(); keys.hasMoreElements();) {
            Integer cachedPosition = keys.nextElement();
            rowLayout = viewCache.get(cachedPosition);
            viewHolder = (ViewHolder) rowLayout.getTag();
            if ( viewHolder.checkBox.getVisibility() == View.VISIBLE ) {
                // 행 위치를 담는다
                if (viewHolder.checkBox.isChecked()) {
                    checkedIds.add(cachedPosition.longValue());
                }
            }
            checkedCount++;
        }

        return checkedIds.toArray(new Long[0]);
    }
}
