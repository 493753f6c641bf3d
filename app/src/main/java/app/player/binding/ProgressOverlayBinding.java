/*
 * Exposes the progress_overlay layout's LinearLayout root with its TextView, ImageView and
 * ProgressBar. The inflate overloads create the view tree from the layout resource. bind then
 * matches the three children by ID in the order text, image, progress bar. A missing child ends
 * bind with a NullPointerException naming that child's ID, and a root that is not a LinearLayout
 * fails on the cast.
 */
package app.player.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kr.ixtevio.lib.zoneplayer.R;

/**
 * Holds the views of R.layout.progress_overlay. Every field is set once in bind, and bind never
 * returns a binding with a null field.
 */
public final class ProgressOverlayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ProgressBar progressBar;

  private ProgressOverlayBinding(@NonNull LinearLayout rootView, @NonNull TextView textView,
      @NonNull ImageView imageView, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.textView = textView;
    this.imageView = imageView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressOverlayBinding bind(@NonNull View view) {
    // Holds the ID of the lookup in progress. For example, if the text and image are found but not
    // the progress bar, it is left at R.id.overlay_progress.
    int id;
    missingId: {
      id = R.id.overlay_text;
      TextView textView = ViewBindings.findChildViewById(view, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.overlay_image;
      ImageView imageView = ViewBindings.findChildViewById(view, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.overlay_progress;
      ProgressBar progressBar = ViewBindings.findChildViewById(view, id);
      if (progressBar == null) {
        break missingId;
      }

      return new ProgressOverlayBinding((LinearLayout) view, textView, imageView, progressBar);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ProgressOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.progress_overlay, parent, false);
    if (attachToParent) {
      // Added only after inflation, so the root keeps the layout parameters derived from the
      // parent and the method still returns this binding's root rather than the parent.
      parent.addView(root);
    }
    return bind(root);
  }
}
