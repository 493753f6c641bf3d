/*
 * Feeds a RecyclerView with PlaybackInfo entries, inflating one draggable row per item and filling
 * it through the holder's bind. The adapter owns a single list that the mutators edit in place,
 * each followed by the matching RecyclerView notify call, except setItems, which only replaces the
 * contents and leaves the refresh to updateItems. Row taps, long presses and drag-handle taps go
 * to an ItemActionListener with the position read when the event fires. onCreateViewHolder only
 * ever builds DraggableLectureHolder, which adds the drag handle and the drag scale on top of the
 * base holder.
 */
package com.renvevex.ssamplusapp.zoonplayer.component;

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
import com.renvevex.ssamplusapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.ixtevio.lib.zoneplayer.data.PlaybackInfo;
import kr.ixtevio.lib.zoneplayer.itemtouchhelper.DragScaleProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import kr.ixtevio.lib.zoneplayer.util.StringUtils;
import kr.ixtevio.lib.zoneplayer.widget.CircleImageView;

public class LectureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private Context context;
  private LayoutInflater inflater;
  /**
   * Always the ArrayList created in the constructor and never reassigned, which is what lets
   * getItems cast it.
   */
  private List<PlaybackInfo> items;

  private ItemTouchHelper touchHelper;
  /**
   * May be null; each handler checks it before dispatching, so events that arrive before
   * setListener are dropped.
   */
  private ItemActionListener listener;

  public LectureAdapter(Context context) {
    this.context = context;
    items = new ArrayList<>();
    inflater = LayoutInflater.from(context);
  }

  /**
   * Looks up every row view once and keeps the layout's original subtitle and status colors, so
   * bind can restore them on a recycled row that an earlier bind recolored.
   */
  class LectureViewHolder extends RecyclerView.ViewHolder {
    CircleImageView thumbnail;
    TextView badge;
    TextView title;
    TextView subtitle;
    TextView status;
    ColorStateList subtitleColors;
    ColorStateList statusColors;

    View foreground;
    View background;

    LectureViewHolder(View itemView) {
      super(itemView);
      thumbnail = itemView.findViewById(R.id.thumbnail);
      badge = itemView.findViewById(R.id.badge);
      title = itemView.findViewById(R.id.title);
      subtitle = itemView.findViewById(R.id.subtitle);
      subtitleColors = subtitle.getTextColors();
      status = itemView.findViewById(R.id.status);
      statusColors = status.getTextColors();

      // foreground is the tappable content layer that receives the click listeners, and background
      // is the layer whose width getDragScale reports.
      foreground = itemView.findViewById(R.id.contentView);
      background = itemView.findViewById(R.id.extra_menu_layout);
    }

    /**
     * Branches on isCert and on whether remainDays is positive. Days left shows the
     * active badge. Otherwise the thumbnail is grayscaled and the expired badge is shown.
     */
    void bind(PlaybackInfo info) {
      // Reset comes first because a recycled holder may still carry the grayscale filter or the
      // primary_dark and expiry colors of a previous item, and only some branches below set these
      // again.
      thumbnail.clearColorFilter();
      subtitle.setTextColor(subtitleColors);
      status.setTextColor(statusColors);
      if (info.isCert) {
        if (info.remainDays > 0) {
          // startTime is read as a flag here: exactly 1 selects the unlimited label with the
          // accent color, and any other value selects the limited label with the player_expired
          // color.
          badge.setText(info.startTime == 1
            ? R.string.status_unlimited : R.string.status_limited);
          badge.setBackgroundResource(info.startTime == 1
            ? R.color.label_accent : R.color.player_expired);

          // A positive imageResId is used as a drawable resource id. Otherwise the thumbnail is
          // loaded from the local file at courseImage.
          if (info.imageResId > 0) {
            thumbnail.setImageResource(info.imageResId);
          } else {
            Picasso.with(context)
              .load("file://" + info.courseImage)
              .placeholder(R.drawable.default_thumbnail)
              .into(thumbnail);
          }
          title.setText(info.courseName);
          subtitle.setText(info.teacherName);

          // remainTime must be an integer string here, or NumberFormatException propagates out of
          // bind. Zero and negative values get fixed texts. Positive values are shown with the
          // expiration format.
          if (StringUtils.hasText(info.endTime) && StringUtils.hasText(info.remainTime)) {
            if (Integer.parseInt(info.remainTime) == 0) {
              status.setText(LectureAdapter.this.context.getString(R.string.player_status) + ": " + info.endTime + " "
                + LectureAdapter.this.context.getString(R.string.player_status_expiration)
                + ": \uc624\ub298 \uc218\uac15 \uc885\ub8cc");
              status.setTextColor(LectureAdapter.this.context.getResources().getColor(R.color.primary));
            } else if (Integer.parseInt(info.remainTime) < 0) {
              status.setText(LectureAdapter.this.context.getString(R.string.player_status) + ": " + info.endTime + " "
                + LectureAdapter.this.context.getString(R.string.player_status_expiration)
                + ": \uc218\uac15 \uae30\uac04 \uc885\ub8cc");
              status.setTextColor(LectureAdapter.this.context.getResources().getColor(R.color.player_expired));
            } else {
              // Example: remainTime "5" yields player_status, ": ", endTime, a space,
              // player_status_expiration, ": 5" and then the expiration format string, in the
              // status color restored at the top of bind.
              status.setText(LectureAdapter.this.context.getString(R.string.player_status) + ": " + info.endTime + " "
                + LectureAdapter.this.context.getString(R.string.player_status_expiration) + ": "
                + info.remainTime + LectureAdapter.this.context.getString(R.string.player_status_expiration_format));
            }
          } else {
            // A dash is shown when either endTime or remainTime has no text, and nothing is parsed
            // in that case.
            status.setText("-");
          }
        } else {
          if (info.imageResId > 0) {
            thumbnail.setImageResource(info.imageResId);
          } else {
            Picasso.with(context).load("file://" + info.courseImage).placeholder(R.drawable.default_thumbnail).into(thumbnail);
          }
          // The filter sits on the ImageView rather than on one drawable, so it also covers the
          // image Picasso sets after the load finishes; clearColorFilter at the top of the next
          // bind removes it.
          applyGrayscale(thumbnail);
          // setBackgroundColor replaces whatever drawable an earlier setBackgroundResource left on
          // a recycled badge.
          badge.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.primary_dark, context.getTheme()));
          subtitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.primary_dark, context.getTheme()));
          badge.setText(context.getString(R.string.status_expired));
          title.setText(info.courseName);
          subtitle.setText(info.teacherName);

          // Same three status texts as the active cert branch, and remainTime is still parsed, so
          // it must be an integer string here too.
          if (StringUtils.hasText(info.endTime) && StringUtils.hasText(info.remainTime)) {
            if (Integer.parseInt(info.remainTime) == 0) {
              status.setText(LectureAdapter.this.context.getString(R.string.player_status) + ": " + info.endTime + " "
                + LectureAdapter.this.context.getString(R.string.player_status_expiration)
                + ": \uc624\ub298 \uc218\uac15 \uc885\ub8cc");
              status.setTextColor(LectureAdapter.this.context.getResources().getColor(R.color.primary));
            } else if (Integer.parseInt(info.remainTime) < 0) {
              status.setText(LectureAdapter.this.context.getString(R.string.player_status) + ": " + info.endTime + " "
                + LectureAdapter.this.context.getString(R.string.player_status_expiration)
                + ": \uc218\uac15 \uae30\uac04 \uc885\ub8cc");
              status.setTextColor(LectureAdapter.this.context.getResources().getColor(R.color.player_expired));
            } else {
              status.setText(LectureAdapter.this.context.getString(R.string.player_status) + ": " + info.endTime + " "
                + LectureAdapter.this.context.getString(R.string.player_status_expiration) + ": "
                + info.remainTime + LectureAdapter.this.context.getString(R.string.player_status_expiration_format));
            }
          } else {
            status.setText("-");
          }
        }
      } else {
        // For non-cert items, zero and negative remainTime put the fixed text before the endTime
        // instead of after it.
        if (info.remainDays > 0) {
          // Same badge rule as the cert branch: startTime 1 gives the unlimited label and accent
          // color, anything else the limited label.
          badge.setText(info.startTime == 1
            ? R.string.status_unlimited : R.string.status_limited);
          badge.setBackgroundResource(info.startTime == 1
            ? R.color.label_accent : R.color.player_expired);

          if (info.imageResId > 0) {
            thumbnail.setImageResource(info.imageResId);
          } else {
            Picasso.with(context)
              .load("file://" + info.courseImage)
              .placeholder(R.drawable.default_thumbnail)
              .into(thumbnail);
          }
          title.setText(info.courseName);
          subtitle.setText(info.teacherName);

          if (StringUtils.hasText(info.endTime) && StringUtils.hasText(info.remainTime)) {
            if (Integer.parseInt(info.remainTime) == 0) {
              // Example: remainTime "0" gives the bracketed fixed text, then " ( ", player_status,
              // ": ", endTime and " ) ", tinted primary.
              status.setText("[\uc624\ub298 \uc218\uac15 \uc885\ub8cc] ( "
                + LectureAdapter.this.context.getString(R.string.player_status) + ": "
                + info.endTime + " ) ");
              status.setTextColor(LectureAdapter.this.context.getResources().getColor(R.color.primary));
            } else if (Integer.parseInt(info.remainTime) < 0) {
              status.setText("[\uc218\uac15 \uae30\uac04 \uc885\ub8cc] ( "
                + LectureAdapter.this.context.getString(R.string.player_status) + ": "
                + info.endTime + " ) ");
              status.setTextColor(LectureAdapter.this.context.getResources().getColor(R.color.player_expired));
            } else {
              // Positive remainTime uses the same status layout as the cert rows.
              status.setText(LectureAdapter.this.context.getString(R.string.player_status) + ": "
                + info.endTime + " "
                + LectureAdapter.this.context.getString(R.string.player_status_expiration) + ": "
                + info.remainTime + LectureAdapter.this.context.getString(R.string.player_status_expiration_format));
            }
          } else {
            status.setText("-");
          }
        } else {
          if (info.imageResId > 0) {
            thumbnail.setImageResource(info.imageResId);
          } else {
            Picasso.with(context)
              .load("file://" + info.courseImage)
              .placeholder(R.drawable.default_thumbnail)
              .into(thumbnail);
          }
          // Expired non-cert rows get the same grayscale thumbnail, primary_dark badge and
          // subtitle and expired badge text as expired cert rows.
          applyGrayscale(thumbnail);
          badge.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.primary_dark, context.getTheme()));
          subtitle.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.primary_dark, context.getTheme()));
          badge.setText(context.getString(R.string.status_expired));
          title.setText(info.courseName);
          subtitle.setText(info.teacherName);

          // Expired non-cert items show only the endTime, so remainTime is not parsed.
          if (StringUtils.hasText(info.endTime) && StringUtils.hasText(info.remainTime)) {
            status.setText(LectureAdapter.this.context.getString(R.string.player_status) + ": "
              + info.endTime + " ");
          } else {
            status.setText("-");
          }
        }
      }
    }
  }

  /**
   * A saturation of 0 makes the color matrix map each pixel to a gray of its brightness, so the
   * thumbnail renders in gray tones until the filter is cleared.
   */
  private void applyGrayscale(ImageView iv) {
    ColorMatrix matrix = new ColorMatrix();
    matrix.setSaturation(0);

    ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
    iv.setColorFilter(cf);
  }

  /**
   * onCreateViewHolder only builds this subclass, so the casts to it in onBindViewHolder hold for
   * every row.
   */
  class DraggableLectureHolder extends LectureViewHolder implements DragScaleProvider {
    View dragHandle;

    DraggableLectureHolder(View itemView) {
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
   * onItemAction serves both a long press on the row and a tap on its drag handle; onItemClick
   * passes the item's isCert and its remainDays as limitTime.
   */
  public interface ItemActionListener {
    void onItemAction(int position);

    void onItemClick(int position, boolean isCert, int limitTime);
  }

  public int insertItem(int position, PlaybackInfo item) {
    // Positions past the end are clamped, e.g. inserting at 10 into 3 items adds at 3 and returns
    // 3; a negative position is not clamped and makes add throw.
    int _position = (position > items.size()) ? items.size() : position;
    items.add(_position, item);
    notifyItemInserted(_position);
    return _position;
  }

  public void addItem(PlaybackInfo item) {
    items.add(item);
    int position = items.size() - 1;
    notifyItemInserted(position);
  }

  public ArrayList<PlaybackInfo> getItems() {
    // Returns the adapter's own list, not a copy; changes made through it send no notify calls, so
    // the caller has to refresh the view.
    return (ArrayList<PlaybackInfo>) items;
  }

  public PlaybackInfo getItem(int position) {
    return items.get(position);
  }


  public void swapItems(int fromPosition, int toPosition) {
    // Swaps just the two given slots; ReorderTouchCallback calls this for each onMove step, so a
    // dragged row travels by a series of swaps.
    Collections.swap(items, fromPosition, toPosition);
    notifyItemMoved(fromPosition, toPosition);
  }

  public void removeItem(PlaybackInfo item) {
    // indexOf compares with equals: with duplicates only the first match is removed, and an item
    // not in the list gives -1, which makes remove throw IndexOutOfBoundsException.
    int position = items.indexOf(item);
    items.remove(position);
    notifyItemRemoved(position);
  }

  public void setItems(List<PlaybackInfo> _items) {
    // The elements are copied into the owned list without any notification; passing the list from
    // getItems back in clears it before the copy and leaves it empty.
    items.clear();
    items.addAll(_items);
  }

  public void setTouchHelper(ItemTouchHelper touchHelper) {
    this.touchHelper = touchHelper;
  }

  public void setListener(ItemActionListener listener) {
    this.listener = listener;
  }

  public void updateItems(List<PlaybackInfo> playList) {
    setItems(playList);
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
    // The cast holds because every holder comes from onCreateViewHolder as a LectureViewHolder
    // subclass.
    LectureViewHolder target = (LectureViewHolder) holder;

    target.bind(items.get(position));
    // Listeners are replaced on each bind and capture the holder rather than the bound position,
    // so after moves or inserts a click still resolves to the row's current index.
    target.foreground.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        int current = holder.getAdapterPosition();
        if (listener != null && current != RecyclerView.NO_POSITION) {
          // The item and the reported index are both read from the holder at click time.
          PlaybackInfo item = items.get(current);
          listener.onItemClick(current, item.isCert, item.remainDays);
        }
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


    ((DraggableLectureHolder) holder).dragHandle.setOnClickListener(new View.OnClickListener() {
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
    // attachToRoot is false because RecyclerView attaches the row itself; parent is still passed
    // so the row gets proper layout params.
    View itemView = inflater.inflate(R.layout.itemview_lecture, parent, false);
    return new DraggableLectureHolder(itemView);
  }
}
