/*
 * Holds typed references to a LinearLayout root and five required children, including a ListView
 * and a Switch, so callers can read or update them without their own lookups. bind resolves the
 * children by id in a fixed order and throws a NullPointerException naming the first id it cannot
 * find. Otherwise it builds the instance through the private constructor. The inflate overloads
 * create the layout, optionally attach its root to a parent, and pass that root to bind.
 */
package app.player.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixtevio.lib.zoneplayer.R;

public final class SettingsBinding2 implements ViewBinding {
  public final @NonNull AppCompatImageView iconView;

  public final @NonNull ListView listView;

  private final @NonNull LinearLayout rootView;

  public final @NonNull Switch enabledSwitch;

  public final @NonNull TextView summaryText;

  public final @NonNull TextView titleText;

  private SettingsBinding2(@NonNull LinearLayout rootView, @NonNull AppCompatImageView iconView,
      @NonNull ListView listView, @NonNull Switch enabledSwitch, @NonNull TextView titleText,
      @NonNull TextView summaryText) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.listView = listView;
    this.enabledSwitch = enabledSwitch;
    this.titleText = titleText;
    this.summaryText = summaryText;
  }

  @Override
  public @NonNull LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Lookup order is: icon, list, switch, title, summary. If the switch is absent, id still holds
   * its id at the break, and getResourceName turns that into the resource name used in the
   * message.
   */
  public static @NonNull SettingsBinding2 bind(@NonNull View rootView) {
    // Breaking out of missingId leaves id set to the view that was not found.
    int id;
    missingId: {
      id = R.id.b3;
      AppCompatImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.E3;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.K6;
      // The target is android.widget.Switch, so a view of a different class with this id gives
      // ClassCastException instead.
      Switch enabledSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enabledSwitch == null) {
        break missingId;
      }

      id = R.id.Q7;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.V7;
      TextView summaryText = ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException when bind is given a root of another
      // class.
      return new SettingsBinding2((LinearLayout) rootView, iconView, listView, enabledSwitch,
          titleText, summaryText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Shorthand for inflating with no parent and no attaching, so the root receives no container
   * layout params.
   */
  public static @NonNull SettingsBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static @NonNull SettingsBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.m1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
