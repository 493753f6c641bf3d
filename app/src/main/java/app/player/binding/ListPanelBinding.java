package app.player.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import P.c_2;
import P.d_2;

import b.M_2;
import b.O_2;

import kr.ixtevio.lib.zoneplayer.R;

/**
 * Holds the button and list of R.Layout.list_panel, looked up once in bind.
 */
public final class ListPanelBinding implements c_2 {
  @M_2
  private final RelativeLayout rootView;

  @M_2
  public final Button button;

  @M_2
  public final ListView listView;

  private ListPanelBinding(@M_2 RelativeLayout rootView, @M_2 Button button,
      @M_2 ListView listView) {
    this.rootView = rootView;
    this.button = button;
    this.listView = listView;
  }

  @Override
  @M_2
  public RelativeLayout a() {
    return rootView;
  }

  @M_2
  public static ListPanelBinding bind(@M_2 View view) {
    int id;
    // A null lookup breaks out with id still set to that lookup, so the exception names the first
    // missing view. The button is checked before the list.
    missingId: {
      id = R.Id.list_panel_button;
      Button button = d_2.a(view, id);
      if (button == null) {
        break missingId;
      }

      id = R.Id.list_panel_list;
      ListView listView = d_2.a(view, id);
      if (listView == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout.
      return new ListPanelBinding((RelativeLayout) view, button, listView);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @M_2
  public static ListPanelBinding inflate(@M_2 LayoutInflater inflater) {
    // With no parent the root is inflated detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @M_2
  public static ListPanelBinding inflate(@M_2 LayoutInflater inflater,
      @O_2 ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.Layout.list_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
