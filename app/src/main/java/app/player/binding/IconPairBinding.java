/*
 * Inflates or wraps the icon_pair layout and exposes its LinearLayout root and two ImageViews as
 * final fields. Both inflate overloads end in bind. bind finds each child by ID in a fixed order
 * and either builds the binding or throws, so a binding it returns never holds a null view.
 */
package app.player.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kr.ixtevio.lib.zoneplayer.R;

/**
 * Binding for R.layout.icon_pair, with two required ImageViews under a LinearLayout root.
 */
public final class IconPairBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final ImageView rightIcon;

  private IconPairBinding(@NonNull LinearLayout rootView, @NonNull ImageView leftIcon,
      @NonNull ImageView rightIcon) {
    this.rootView = rootView;
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IconPairBinding bind(@NonNull View view) {
    // Set just before each lookup, so after a break it still holds the ID whose lookup failed, and
    // the code after the block turns that ID into a resource name for the message.
    int id;
    // The left icon is looked up first. If both are missing, only R.id.icon_pair_left is reported.
    missingId: {
      id = R.id.icon_pair_left;
      ImageView leftIcon = ViewBindings.findChildViewById(view, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.icon_pair_right;
      ImageView rightIcon = ViewBindings.findChildViewById(view, id);
      if (rightIcon == null) {
        break missingId;
      }

      // The cast expects the given view to be the layout's LinearLayout root; a root of any other
      // type throws ClassCastException here.
      return new IconPairBinding((LinearLayout) view, leftIcon, rightIcon);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static IconPairBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IconPairBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.icon_pair, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
