/*
 * Holds direct references to the views of one inflated row layout: a LinearLayout root with three
 * image views and two text views. inflate creates the layout and hands its root to bind, which
 * looks up each required child by id and either builds an instance or throws, naming the first id
 * it could not find. Callers read the public fields instead of repeating lookups, and getRoot
 * returns the root for adding to a parent.
 */
package app.player.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixtevio.lib.zoneplayer.R;

public final class InfoRowBinding implements ViewBinding {
  public final @NonNull AppCompatImageView arrowView;

  public final @NonNull AppCompatImageView checkIcon;

  public final @NonNull AppCompatImageView iconView;

  private final @NonNull LinearLayout rootView;

  public final @NonNull TextView subtitleText;

  public final @NonNull TextView titleText;

  /**
   * Private so that instances only come from bind, which has already checked that every argument
   * was found.
   */
  private InfoRowBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView iconView,
      @NonNull AppCompatImageView arrowView, @NonNull AppCompatImageView checkIcon,
      @NonNull TextView titleText, @NonNull TextView subtitleText) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.arrowView = arrowView;
    this.checkIcon = checkIcon;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  @Override
  public @NonNull LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Views are checked in a fixed order: icon, arrow, check, title, subtitle. If both the arrow and
   * the title are absent, the message names only the arrow's id, because the search stops at the
   * first miss.
   */
  public static @NonNull InfoRowBinding bind(@NonNull View rootView) {
    // Breaking out of missingId leaves id set to the view that was not found.
    int id;
    missingId: {
      id = R.id.t5;
      AppCompatImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.v5;
      AppCompatImageView arrowView = ViewBindings.findChildViewById(rootView, id);
      if (arrowView == null) {
        break missingId;
      }

      id = R.id.w5;
      AppCompatImageView checkIcon = ViewBindings.findChildViewById(rootView, id);
      if (checkIcon == null) {
        break missingId;
      }

      id = R.id.x5;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.w7;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the given root is not a LinearLayout, even if all
      // of the children were found.
      return new InfoRowBinding((LinearLayout) rootView, iconView, arrowView, checkIcon, titleText,
          subtitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static @NonNull InfoRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static @NonNull InfoRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the row, while false keeps the
    // return value the row itself rather than parent. Attaching is then done by hand, so bind
    // still receives the row, and attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.l1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
