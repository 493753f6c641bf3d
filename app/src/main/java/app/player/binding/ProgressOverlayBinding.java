package app.player.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import P.c_2;
import P.d_2;

import b.M_2;
import b.O_2;

import kr.ixtevio.lib.zoneplayer.R;

/**
 * Holds the views of R.Layout.progress_overlay. Every field is set once in bind, and bind never
 * returns a binding with a null field.
 */
public final class ProgressOverlayBinding implements c_2 {
  @M_2
  private final LinearLayout rootView;

  @M_2
  public final TextView textView;

  @M_2
  public final ImageView imageView;

  @M_2
  public final ProgressBar progressBar;

  private ProgressOverlayBinding(@M_2 LinearLayout rootView, @M_2 TextView textView,
      @M_2 ImageView imageView, @M_2 ProgressBar progressBar) {
    this.rootView = rootView;
    this.textView = textView;
    this.imageView = imageView;
    this.progressBar = progressBar;
  }

  @Override
  @M_2
  public LinearLayout a() {
    return rootView;
  }

  @M_2
  public static ProgressOverlayBinding bind(@M_2 View view) {
    int id;
    // id is set before each lookup, so after a break it still names the view that was not found.
    // The lookups run in this order and stop at the first miss.
    missingId: {
      id = R.Id.overlay_text;
      TextView textView = d_2.a(view, id);
      if (textView == null) {
        break missingId;
      }

      id = R.Id.overlay_image;
      ImageView imageView = d_2.a(view, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.Id.overlay_progress;
      ProgressBar progressBar = d_2.a(view, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ProgressOverlayBinding((LinearLayout) view, textView, imageView, progressBar);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @M_2
  public static ProgressOverlayBinding inflate(@M_2 LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @M_2
  public static ProgressOverlayBinding inflate(@M_2 LayoutInflater inflater,
      @O_2 ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false gives the root layout params from parent without adding it.
    // The addView below does the attaching, so with attachToParent true, parent must not be null.
    View root = inflater.inflate(R.Layout.progress_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
