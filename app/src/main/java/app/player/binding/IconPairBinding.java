package app.player.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import P.c_2;
import P.d_2;

import b.M_2;
import b.O_2;

import kr.ixtevio.lib.zoneplayer.R;

/**
 * Binding for R.Layout.icon_pair, with two required ImageViews under a LinearLayout root.
 */
public final class IconPairBinding implements c_2 {
  @M_2
  private final LinearLayout rootView;

  @M_2
  public final ImageView leftIcon;

  @M_2
  public final ImageView rightIcon;

  /**
   * Both icons are ImageViews, so swapping leftIcon and rightIcon here or in bind compiles but
   * binds them the wrong way round.
   */
  private IconPairBinding(@M_2 LinearLayout rootView, @M_2 ImageView leftIcon,
      @M_2 ImageView rightIcon) {
    this.rootView = rootView;
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
  }

  @Override
  @M_2
  public LinearLayout a() {
    return rootView;
  }

  @M_2
  public static IconPairBinding bind(@M_2 View view) {
    int id;
    // The left icon is looked up first. If both are missing, only R.Id.icon_pair_left is reported.
    missingId: {
      id = R.Id.icon_pair_left;
      ImageView leftIcon = d_2.a(view, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.Id.icon_pair_right;
      ImageView rightIcon = d_2.a(view, id);
      if (rightIcon == null) {
        break missingId;
      }

      return new IconPairBinding((LinearLayout) view, leftIcon, rightIcon);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @M_2
  public static IconPairBinding inflate(@M_2 LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @M_2
  public static IconPairBinding inflate(@M_2 LayoutInflater inflater,
      @O_2 ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.Layout.icon_pair, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
