package app.player.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import P.c_2;
import P.d_2;

import b.M_2;
import b.O_2;

import kr.ixtevio.lib.zoneplayer.R;

/**
 * Binding for R.Layout.settings: six rows, two dividers, a switch and three text views, all
 * required.
 */
public final class SettingsBinding implements c_2 {
  @M_2
  private final LinearLayout rootView;

  @M_2
  public final RelativeLayout firstRow;

  @M_2
  public final View firstDivider;

  @M_2
  public final RelativeLayout secondRow;

  @M_2
  public final RelativeLayout thirdRow;

  @M_2
  public final RelativeLayout fourthRow;

  @M_2
  public final RelativeLayout fifthRow;

  @M_2
  public final RelativeLayout sixthRow;

  @M_2
  public final Switch toggleSwitch;

  @M_2
  public final TextView titleText;

  @M_2
  public final TextView subtitleText;

  @M_2
  public final TextView valueText;

  @M_2
  public final View bottomDivider;

  /**
   * Several arguments share a type (six RelativeLayouts, two Views, three TextViews), so swapping
   * two of them still compiles. The order must match the call at the end of bind.
   */
  private SettingsBinding(@M_2 LinearLayout rootView, @M_2 RelativeLayout firstRow,
      @M_2 View firstDivider, @M_2 RelativeLayout secondRow,
      @M_2 RelativeLayout thirdRow, @M_2 RelativeLayout fourthRow,
      @M_2 RelativeLayout fifthRow, @M_2 RelativeLayout sixthRow,
      @M_2 Switch toggleSwitch, @M_2 TextView titleText, @M_2 TextView subtitleText,
      @M_2 TextView valueText, @M_2 View bottomDivider) {
    this.rootView = rootView;
    this.firstRow = firstRow;
    this.firstDivider = firstDivider;
    this.secondRow = secondRow;
    this.thirdRow = thirdRow;
    this.fourthRow = fourthRow;
    this.fifthRow = fifthRow;
    this.sixthRow = sixthRow;
    this.toggleSwitch = toggleSwitch;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.valueText = valueText;
    this.bottomDivider = bottomDivider;
  }

  @Override
  @M_2
  public LinearLayout a() {
    return rootView;
  }

  @M_2
  public static SettingsBinding bind(@M_2 View view) {
    int id;
    // Eleven lookups run in the order below. The first one that returns null ends the block with
    // id still naming it, and the later views are not looked up.
    missingId: {
      id = R.Id.settings_first_row;
      RelativeLayout firstRow = d_2.a(view, id);
      if (firstRow == null) {
        break missingId;
      }

      id = R.Id.settings_first_divider;
      // Typed as plain View, so any view class with this id is accepted. Only a null result fails.
      View firstDivider = d_2.a(view, id);
      if (firstDivider == null) {
        break missingId;
      }

      id = R.Id.settings_second_row;
      RelativeLayout secondRow = d_2.a(view, id);
      if (secondRow == null) {
        break missingId;
      }

      id = R.Id.settings_third_row;
      RelativeLayout thirdRow = d_2.a(view, id);
      if (thirdRow == null) {
        break missingId;
      }

      id = R.Id.settings_fourth_row;
      RelativeLayout fourthRow = d_2.a(view, id);
      if (fourthRow == null) {
        break missingId;
      }

      id = R.Id.settings_fifth_row;
      RelativeLayout fifthRow = d_2.a(view, id);
      if (fifthRow == null) {
        break missingId;
      }

      id = R.Id.settings_sixth_row;
      RelativeLayout sixthRow = d_2.a(view, id);
      if (sixthRow == null) {
        break missingId;
      }

      id = R.Id.settings_toggle;
      Switch toggleSwitch = d_2.a(view, id);
      if (toggleSwitch == null) {
        break missingId;
      }

      id = R.Id.settings_title;
      TextView titleText = d_2.a(view, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.Id.settings_subtitle;
      TextView subtitleText = d_2.a(view, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.Id.settings_value;
      TextView valueText = d_2.a(view, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.Id.settings_bottom_divider;
      View bottomDivider = d_2.a(view, id);
      if (bottomDivider == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException even after every
      // child was found.
      return new SettingsBinding((LinearLayout) view, firstRow, firstDivider, secondRow, thirdRow,
          fourthRow, fifthRow, sixthRow, toggleSwitch, titleText, subtitleText, valueText,
          bottomDivider);
    }
    // Reached only through a break, so id is always the id of a lookup that returned null.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @M_2
  public static SettingsBinding inflate(@M_2 LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @M_2
  public static SettingsBinding inflate(@M_2 LayoutInflater inflater,
      @O_2 ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so parent only supplies layout params. With attachToParent true,
    // a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.Layout.settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
