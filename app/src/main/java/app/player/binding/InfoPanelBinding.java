/*
 * Wraps the views of the info panel layout so callers read them from final fields instead of
 * calling findViewById again. inflate builds the tree from R.layout.info_panel and passes its root
 * to bind. bind looks up each required child by id and calls the private constructor only when
 * every lookup succeeds. Otherwise it throws a NullPointerException naming the first id it could
 * not find.
 */
package app.player.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixtevio.lib.zoneplayer.R;

public final class InfoPanelBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootLayout;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final TextView firstTextView;

  @NonNull
  public final TextView secondTextView;

  @NonNull
  public final TextView thirdTextView;

  private InfoPanelBinding(@NonNull FrameLayout rootLayout, @NonNull LinearLayout contentLayout,
      @NonNull FrameLayout contentFrame, @NonNull TextView firstTextView,
      @NonNull TextView secondTextView, @NonNull TextView thirdTextView) {
    this.rootLayout = rootLayout;
    this.contentLayout = contentLayout;
    this.contentFrame = contentFrame;
    this.firstTextView = firstTextView;
    this.secondTextView = secondTextView;
    this.thirdTextView = thirdTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static InfoPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater creates no parent LayoutParams for the root, and the returned
    // view is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build LayoutParams from the parent
    // while still returning the layout's own root, which bind needs; any attaching is done
    // separately below.
    View root = inflater.inflate(R.layout.info_panel, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoPanelBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.info_content_layout;
      // findChildViewById searches below rootView, not rootView itself, and returns null when
      // nothing matches, which jumps to the throw with this id still set.
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // Casting throws ClassCastException if the layout root is not a FrameLayout; because it
      // comes after the first lookup, a missing content layout is reported before a wrong root
      // type.
      FrameLayout contentFrame = (FrameLayout) rootView;

      id = R.id.info_first_text;
      TextView firstTextView = ViewBindings.findChildViewById(rootView, id);
      if (firstTextView == null) {
        break missingId;
      }

      id = R.id.info_second_text;
      TextView secondTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondTextView == null) {
        break missingId;
      }

      id = R.id.info_third_text;
      TextView thirdTextView = ViewBindings.findChildViewById(rootView, id);
      if (thirdTextView == null) {
        break missingId;
      }

      return new InfoPanelBinding((FrameLayout) rootView, contentLayout, contentFrame,
          firstTextView, secondTextView, thirdTextView);
    }
    // Turns the numeric id into its full resource name, so a missing info_second_text yields a
    // message ending in id/info_second_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
