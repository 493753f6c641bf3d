package app.player.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import P.c_2;
import P.d_2;

import b.M_2;
import b.O_2;

import kr.ixtevio.lib.zoneplayer.R;

/**
 * Binding for R.Layout.image_frame, which has exactly one required child view.
 */
public final class ImageFrameBinding implements c_2 {
  @M_2
  private final FrameLayout rootView;

  @M_2
  public final ImageView imageView;

  private ImageFrameBinding(@M_2 FrameLayout rootView, @M_2 ImageView imageView) {
    this.rootView = rootView;
    this.imageView = imageView;
  }

  @Override
  @M_2
  public FrameLayout a() {
    return rootView;
  }

  @M_2
  public static ImageFrameBinding bind(@M_2 View view) {
    int id;
    // With a single lookup, any failure reports R.Id.image_frame_image.
    missingId: {
      id = R.Id.image_frame_image;
      ImageView imageView = d_2.a(view, id);
      if (imageView == null) {
        break missingId;
      }

      // The root itself must be a FrameLayout. Any other type throws ClassCastException here.
      return new ImageFrameBinding((FrameLayout) view, imageView);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @M_2
  public static ImageFrameBinding inflate(@M_2 LayoutInflater inflater) {
    // Creates a root with no parent, so it is not attached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @M_2
  public static ImageFrameBinding inflate(@M_2 LayoutInflater inflater,
      @O_2 ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.Layout.image_frame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
