/*
 * Binds the item info layout, exposing an ImageView and two TextViews under a LinearLayout root as
 * final fields. inflate creates the tree from R.layout.item_info and hands its root to bind. bind
 * looks the children up in the order icon, title, subtitle and builds the binding only after all
 * three are found. A missing child produces a NullPointerException that names its resource id.
 */
package app.player.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixtevio.lib.zoneplayer.R;

public final class ItemInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final TextView subtitleTextView;

  private ItemInfoBinding(@NonNull LinearLayout rootLayout, @NonNull ImageView iconView,
      @NonNull TextView titleTextView, @NonNull TextView subtitleTextView) {
    this.rootLayout = rootLayout;
    this.iconView = iconView;
    this.titleTextView = titleTextView;
    this.subtitleTextView = subtitleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ItemInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is deliberately false here, so the returned view is the layout root that bind
    // expects; attaching to parent happens only on request below.
    View root = inflater.inflate(R.layout.item_info, parent, false);
    if (attachToParent) {
      // parent may be null only when attachToParent is false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.item_info_icon;
      // The assignment also casts: a view with this id that is not an ImageView throws
      // ClassCastException instead of reaching the null check.
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.item_info_title_text;
      // Reached only when the icon was found, so with both icon and title missing the error
      // reports item_info_icon.
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.item_info_subtitle_text;
      TextView subtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTextView == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if the inflated layout's root is not a
      // LinearLayout.
      return new ItemInfoBinding((LinearLayout) rootView, iconView, titleTextView,
          subtitleTextView);
    }
    // getResourceName maps the id to its full name, for example a message ending in
    // id/item_info_subtitle_text when only the subtitle is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
