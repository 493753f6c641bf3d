package app.player.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import P.c_2;
import P.d_2;

import b.M_2;
import b.O_2;

import kr.ixtevio.lib.zoneplayer.R;

/**
 * Binding for R.Layout.list_with_icon: an icon, a list and a text view, all required.
 */
public final class ListWithIconBinding implements c_2 {
  @M_2
  private final LinearLayout rootView;

  @M_2
  public final AppCompatImageView icon;

  @M_2
  public final ListView listView;

  @M_2
  public final TextView emptyText;

  private ListWithIconBinding(@M_2 LinearLayout rootView, @M_2 AppCompatImageView icon,
      @M_2 ListView listView, @M_2 TextView emptyText) {
    this.rootView = rootView;
    this.icon = icon;
    this.listView = listView;
    this.emptyText = emptyText;
  }

  @Override
  @M_2
  public LinearLayout a() {
    return rootView;
  }

  @M_2
  public static ListWithIconBinding bind(@M_2 View view) {
    int id;
    // Lookups stop at the first null, and id then holds that view's id for the message. For
    // example, if both icon and list are missing, only the icon is named.
    missingId: {
      id = R.Id.list_with_icon_icon;
      AppCompatImageView icon = d_2.a(view, id);
      if (icon == null) {
        break missingId;
      }

      id = R.Id.list_with_icon_list;
      ListView listView = d_2.a(view, id);
      if (listView == null) {
        break missingId;
      }

      id = R.Id.list_with_icon_text;
      TextView emptyText = d_2.a(view, id);
      if (emptyText == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here.
      return new ListWithIconBinding((LinearLayout) view, icon, listView, emptyText);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @M_2
  public static ListWithIconBinding inflate(@M_2 LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @M_2
  public static ListWithIconBinding inflate(@M_2 LayoutInflater inflater,
      @O_2 ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; the explicit addView does it instead. With
    // attachToParent true, a null parent throws NullPointerException.
    View root = inflater.inflate(R.Layout.list_with_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
