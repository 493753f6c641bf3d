/*
 * Wraps the list_with_icon layout: a LinearLayout root holding an AppCompatImageView, a ListView
 * and a TextView. bind resolves the three children in the order icon, list, text and stops at the
 * first one that is absent. A layout missing both the list and the text therefore reports only the
 * list's ID. Both inflate overloads build the tree and pass its root to bind.
 */
package app.player.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kr.ixtevio.lib.zoneplayer.R;

/**
 * Binding for R.layout.list_with_icon: an icon, a list and a text view, all required.
 */
public final class ListWithIconBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final ListView listView;

  @NonNull
  public final TextView emptyText;

  private ListWithIconBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView icon,
      @NonNull ListView listView, @NonNull TextView emptyText) {
    this.rootView = rootView;
    this.icon = icon;
    this.listView = listView;
    this.emptyText = emptyText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListWithIconBinding bind(@NonNull View view) {
    int id;
    missingId: {
      id = R.id.list_with_icon_icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(view, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.list_with_icon_list;
      ListView listView = ViewBindings.findChildViewById(view, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.list_with_icon_text;
      // The generic lookup's result is cast to TextView on assignment, so a view of an unrelated
      // class under this ID throws ClassCastException instead of breaking out.
      TextView emptyText = ViewBindings.findChildViewById(view, id);
      if (emptyText == null) {
        break missingId;
      }

      return new ListWithIconBinding((LinearLayout) view, icon, listView, emptyText);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ListWithIconBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with no parent and attachToParent false, so the caller
    // must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListWithIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_with_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
