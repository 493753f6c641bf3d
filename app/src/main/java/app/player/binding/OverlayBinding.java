/*
 * Binds a RelativeLayout root to three required children: an image view, a nested RelativeLayout
 * and a text view. bind looks them up in that order, stopping at the first absent one and throwing
 * with its resource name. Otherwise it returns an instance holding all four views. The inflate
 * methods inflate the layout, optionally attach it to a parent, and then call bind.
 */
package app.player.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixtevio.lib.zoneplayer.R;

public final class OverlayBinding implements ViewBinding {
  public final @NonNull RelativeLayout contentLayout;

  public final @NonNull AppCompatImageView iconView;

  private final @NonNull RelativeLayout rootView;

  public final @NonNull TextView labelText;

  private OverlayBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatImageView iconView,
      @NonNull RelativeLayout contentLayout, @NonNull TextView labelText) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.contentLayout = contentLayout;
    this.labelText = labelText;
  }

  @Override
  public @NonNull RelativeLayout getRoot() {
    return rootView;
  }

  public static @NonNull OverlayBinding bind(@NonNull View rootView) {
    // Breaking out of missingId leaves id set to the view that was not found.
    int id;
    missingId: {
      id = R.id.a3;
      AppCompatImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.r3;
      // This id is also the one TitleBlockBinding uses for its contentLayout, so both layouts
      // expose a nested child with the same id.
      RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.H7;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      // The root must itself be a RelativeLayout, or the cast throws ClassCastException.
      return new OverlayBinding((RelativeLayout) rootView, iconView, contentLayout, labelText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static @NonNull OverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static @NonNull OverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // If attachToParent is true while parent is null, this throws at addView.
    View root = inflater.inflate(R.layout.n1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
