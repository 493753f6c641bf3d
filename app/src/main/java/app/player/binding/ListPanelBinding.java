/*
 * Binds the list_panel layout, whose RelativeLayout root holds a Button and a ListView. Callers
 * either inflate the layout through one of the inflate overloads or pass an already built root to
 * bind. Both routes end in bind, which checks the button first and the list second and fails on
 * the first one that is absent.
 */
package app.player.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kr.ixtevio.lib.zoneplayer.R;

/**
 * Holds the button and list of R.layout.list_panel, looked up once in bind.
 */
public final class ListPanelBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final ListView listView;

  private ListPanelBinding(@NonNull RelativeLayout rootView, @NonNull Button button,
      @NonNull ListView listView) {
    this.rootView = rootView;
    this.button = button;
    this.listView = listView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListPanelBinding bind(@NonNull View view) {
    int id;
    // Leaving this block through break means a lookup returned null; reaching the return means
    // both views were found.
    missingId: {
      id = R.id.list_panel_button;
      Button button = ViewBindings.findChildViewById(view, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.list_panel_list;
      ListView listView = ViewBindings.findChildViewById(view, id);
      if (listView == null) {
        break missingId;
      }

      return new ListPanelBinding((RelativeLayout) view, button, listView);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ListPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout parameters from a container and is not
    // attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
