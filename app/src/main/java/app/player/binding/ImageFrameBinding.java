/*
 * Gives typed access to the image_frame layout: a FrameLayout root and one ImageView. inflate
 * builds the view tree and hands it to bind. bind either finds the ImageView by its ID and wraps
 * both, or throws a NullPointerException carrying that ID's resource name.
 */
package app.player.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kr.ixtevio.lib.zoneplayer.R;

/**
 * Binding for R.layout.image_frame, which has exactly one required child view.
 */
public final class ImageFrameBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView imageView;

  private ImageFrameBinding(@NonNull FrameLayout rootView, @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageFrameBinding bind(@NonNull View view) {
    int id;
    // With a single lookup, any failure reports R.id.image_frame_image.
    missingId: {
      id = R.id.image_frame_image;
      ImageView imageView = ViewBindings.findChildViewById(view, id);
      if (imageView == null) {
        break missingId;
      }

      return new ImageFrameBinding((FrameLayout) view, imageView);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ImageFrameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageFrameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the layout's own root rather than the
    // parent. The parent only supplies layout parameters, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.image_frame, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }
}
