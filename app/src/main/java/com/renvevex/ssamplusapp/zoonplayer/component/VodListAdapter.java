/*
 * Shows ContentInfo entries in a RecyclerView, one draggable row each, with a 1-based number, a
 * label, a duration and date line, a progress bar and a title. The adapter owns one list that the
 * mutators edit in place with the matching notify calls, while setItems only copies and
 * updateItems also refreshes. Row taps go to onItemClick, and long presses or drag-handle taps go
 * to onItemAction, each with the position read when the event fires.
 */
package com.renvevex.ssamplusapp.zoonplayer.component;

import android.annotation.SuppressLint;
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

import kr.ixtevio.lib.zoneplayer.interfaces.ContentInfo;
import kr.ixtevio.lib.zoneplayer.itemtouchhelper.DragScaleProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import kr.ixtevio.lib.zoneplayer.util.Logger;

public class VodListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private Context context;
  private LayoutInflater inflater;
  /**
   * Always the ArrayList created in the constructor and never reassigned, which is what lets
   * getItems cast it.
   */
  private List<ContentInfo> items;

  private ItemTouchHelper touchHelper;
  private OnVodActionListener listener;

  public VodListAdapter(Context context) {
    this.context = context;
    items = new ArrayList<>();
    inflater = LayoutInflater.from(context);
  }

  class VodViewHolder extends RecyclerView.ViewHolder {
    TextView index;
    TextView label;
    TextView duration;
    TextView title;

    ProgressBar progressBar;
    View actionArea;

    View foreground;
    View background;

    VodViewHolder(View itemView) {
      super(itemView);
      index = itemView.findViewById(R.id.index);
      label = itemView.findViewById(R.id.label);
      duration = itemView.findViewById(R.id.duration);
      progressBar = itemView.findViewById(R.id.progress_bar);
      actionArea = itemView.findViewById(R.id.action_area);
      title = itemView.findViewById(R.id.cancel_title);

      foreground = itemView.findViewById(R.id.foreground_view);
      background = itemView.findViewById(R.id.extra_menu_layout);
    }

    @SuppressLint("SetTextI18n")
    void bind(ContentInfo info) {
      // Numbers the row from downloadedPages plus one rather than from its list position;
      // onBindViewHolder calls bindWithPosition instead.
      index.setText(Integer.toString(info.downloadedPages + 1));
      label.setText(info.savePath);
      if (info.flag > 0) {
        try {
          // fileHash is read as a count of seconds and scaled to milliseconds, e.g. "90" becomes
          // 90000 for Logger.formatTime, followed by the date of startTime.
          long ms = Long.parseLong(info.fileHash) * 1000;
          duration.setText(Logger.formatTime(ms) + " / " + formatDate(info.startTime));
        } catch (NumberFormatException e) {
          e.printStackTrace();
          // On a row with positive flag, a non-numeric fileHash falls back to the startTime date
          // alone.
          duration.setText(formatDate(info.startTime));
        }
      } else {
        try {
          long ms = Long.parseLong(info.fileHash) * 1000;
          duration.setText(Logger.formatTime(ms) + " / " + formatDate(info.startTime));
        } catch (NumberFormatException e) {
          e.printStackTrace();
          // With flag zero or negative, a non-numeric fileHash shows the download_cancel text with
          // no date.
          duration.setText(context.getString(R.string.download_cancel));
        }
      }

      // The progress comes from the flags field, which is separate from the flag tested above.
      progressBar.setProgress(info.flags);
      title.setText(info.coverUrl);
    }

    @SuppressLint("SetTextI18n")
    void bindWithPosition(ContentInfo info, int position) {
      // Example: the row at position 2 shows 3.
      index.setText(Integer.toString(position + 1));
      label.setText(info.savePath);

      if (info.flag > 0) {
        try {
          long ms = Long.parseLong(info.fileHash) * 1000;
          duration.setText(Logger.formatTime(ms) + " / " + formatDate(info.startTime));
        } catch (NumberFormatException e) {
          e.printStackTrace();
          duration.setText(formatDate(info.startTime));
        }
      } else {
        try {
          long ms = Long.parseLong(info.fileHash) * 1000;
          duration.setText(Logger.formatTime(ms) + " / " + formatDate(info.startTime));
        } catch (NumberFormatException e) {
          e.printStackTrace();
          duration.setText(context.getString(R.string.download_cancel));
        }
      }

      progressBar.setProgress(info.flags);
      title.setText(info.coverUrl);
    }
  }

  class DraggableVodHolder extends VodViewHolder implements DragScaleProvider {
    View dragHandle;

    DraggableVodHolder(View itemView) {
      super(itemView);
      dragHandle = itemView.findViewById(R.id.drag_handle);
    }

    @Override
    public float getDragScale() {
      // Reports the background layer's width as a float; it is 0 until that view has been laid
      // out.
      return (float) background.getWidth();
    }
  }

  /**
   * onItemAction serves both a long press on the row and a tap on its drag handle.
   */
  public interface OnVodActionListener {
    void onItemAction(int position);
    void onItemClick(int position);
  }

  @SuppressLint("DefaultLocale")
  private String formatDate(long unixTimestamp) {
    Calendar calendar = Calendar.getInstance();
    // startTime is Unix seconds; the 1000L multiplier does the math in long, giving milliseconds
    // without int overflow, and the device's default time zone decides the calendar day.
    calendar.setTimeInMillis(unixTimestamp * 1000L);
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    // Calendar.MONTH counts from 0, hence the + 1; the year is padded to four digits and month and
    // day to two, joined by dots.
    return String.format("%04d.%02d.%02d", year, month + 1, day);
  }

  public int insertItem(int position, ContentInfo item) {
    // Positions past the end are clamped to the size, and that index is returned; a negative
    // position makes add throw.
    int _position = (position > items.size()) ? items.size() : position;
    items.add(_position, item);
    notifyItemInserted(_position);
    return _position;
  }

  public void addItem(ContentInfo item) {
    items.add(item);
    int position = items.size() - 1;
    notifyItemInserted(position);
  }

  public ArrayList<ContentInfo> getItems() {
    // Returns the adapter's own list, not a copy; changes made through it send no notify calls.
    return (ArrayList<ContentInfo>) items;
  }

  public ContentInfo getItem(int position) {
    return items.get(position);
  }

  public void swapItems(int fromPosition, int toPosition) {
    Collections.swap(items, fromPosition, toPosition);
    notifyItemMoved(fromPosition, toPosition);
  }

  public void removeItem(ContentInfo item) {
    // indexOf compares with equals; an item not in the list gives -1, which makes remove throw
    // IndexOutOfBoundsException.
    int position = items.indexOf(item);
    items.remove(position);
    notifyItemRemoved(position);
  }

  public void setItems(List<ContentInfo> _items) {
    // Copies the elements without any notification; passing the list from getItems back in clears
    // it before the copy and leaves it empty.
    items.clear();
    items.addAll(_items);
  }

  public void setTouchHelper(ItemTouchHelper touchHelper) {
    this.touchHelper = touchHelper;
  }

  public void setListener(OnVodActionListener listener) {
    this.listener = listener;
  }

  public void updateItems(List<ContentInfo> vodList) {
    setItems(vodList);
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    VodViewHolder target = (VodViewHolder) holder;
    // The shown number comes from the bound position, not from the item.
    target.bindWithPosition(items.get(position), position);
    // Listeners capture the holder and read getAdapterPosition at click time, so they follow the
    // row after moves.
    target.foreground.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null)
          listener.onItemClick(holder.getAdapterPosition());
      }
    });

    target.foreground.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        if (listener != null)
          listener.onItemAction(holder.getAdapterPosition());
        // Returning true consumes the long press, so no click follows it.
        return true;
      }
    });

    ((DraggableVodHolder) holder).dragHandle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A tap on the drag handle reports the same action as a long press on the row.
        if (listener != null)
          listener.onItemAction(holder.getAdapterPosition());
      }
    });
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Every row is a DraggableVodHolder, which is why onBindViewHolder can cast to it.
    View itemView = inflater.inflate(R.layout.itemview_vod, parent, false);
    return new DraggableVodHolder(itemView);
  }
}
