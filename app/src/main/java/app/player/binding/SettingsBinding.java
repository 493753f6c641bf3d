/*
 * Gives the settings screen typed access to its views. bind looks up twelve children of the
 * LinearLayout root by ID and passes them with the root to the private constructor, which only
 * stores them in public final fields. The inflate overloads build the layout from its resource and
 * then call bind, so every construction path goes through the same checks. The lookups run in
 * declaration order and the first null ends the search, so the thrown message names exactly one ID
 * even if several are missing.
 */
package app.player.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kr.ixtevio.lib.zoneplayer.R;

/**
 * Binding for R.layout.settings: six rows, two dividers, a switch and three text views, all
 * required.
 */
public final class SettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout firstRow;

  /**
   * Typed only as View, so bind accepts a view of any class under this ID, unlike the typed
   * fields, whose lookups cast.
   */
  @NonNull
  public final View firstDivider;

  @NonNull
  public final RelativeLayout secondRow;

  @NonNull
  public final RelativeLayout thirdRow;

  @NonNull
  public final RelativeLayout fourthRow;

  @NonNull
  public final RelativeLayout fifthRow;

  @NonNull
  public final RelativeLayout sixthRow;

  @NonNull
  public final Switch toggleSwitch;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final View bottomDivider;

  /**
   * The argument order must match the call in bind: several parameters share the type
   * RelativeLayout or View, and swapping two of them would still compile.
   */
  private SettingsBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout firstRow,
      @NonNull View firstDivider, @NonNull RelativeLayout secondRow,
      @NonNull RelativeLayout thirdRow, @NonNull RelativeLayout fourthRow,
      @NonNull RelativeLayout fifthRow, @NonNull RelativeLayout sixthRow,
      @NonNull Switch toggleSwitch, @NonNull TextView titleText, @NonNull TextView subtitleText,
      @NonNull TextView valueText, @NonNull View bottomDivider) {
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
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBinding bind(@NonNull View view) {
    // Points at the ID being looked up. If the first five rows are found but the sixth is not, it
    // is left at R.id.settings_sixth_row and the message is built from that ID.
    int id;
    missingId: {
      id = R.id.settings_first_row;
      RelativeLayout firstRow = ViewBindings.findChildViewById(view, id);
      if (firstRow == null) {
        break missingId;
      }

      id = R.id.settings_first_divider;
      View firstDivider = ViewBindings.findChildViewById(view, id);
      if (firstDivider == null) {
        break missingId;
      }

      id = R.id.settings_second_row;
      RelativeLayout secondRow = ViewBindings.findChildViewById(view, id);
      if (secondRow == null) {
        break missingId;
      }

      id = R.id.settings_third_row;
      RelativeLayout thirdRow = ViewBindings.findChildViewById(view, id);
      if (thirdRow == null) {
        break missingId;
      }

      id = R.id.settings_fourth_row;
      RelativeLayout fourthRow = ViewBindings.findChildViewById(view, id);
      if (fourthRow == null) {
        break missingId;
      }

      id = R.id.settings_fifth_row;
      RelativeLayout fifthRow = ViewBindings.findChildViewById(view, id);
      if (fifthRow == null) {
        break missingId;
      }

      id = R.id.settings_sixth_row;
      RelativeLayout sixthRow = ViewBindings.findChildViewById(view, id);
      if (sixthRow == null) {
        break missingId;
      }

      id = R.id.settings_toggle;
      // Switch here is the android.widget class, so a view of another class under this ID fails
      // the cast with ClassCastException.
      Switch toggleSwitch = ViewBindings.findChildViewById(view, id);
      if (toggleSwitch == null) {
        break missingId;
      }

      id = R.id.settings_title;
      TextView titleText = ViewBindings.findChildViewById(view, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.settings_subtitle;
      TextView subtitleText = ViewBindings.findChildViewById(view, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.settings_value;
      TextView valueText = ViewBindings.findChildViewById(view, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.settings_bottom_divider;
      View bottomDivider = ViewBindings.findChildViewById(view, id);
      if (bottomDivider == null) {
        break missingId;
      }

      return new SettingsBinding((LinearLayout) view, firstRow, firstDivider, secondRow, thirdRow,
          fourthRow, fifthRow, sixthRow, toggleSwitch, titleText, subtitleText, valueText,
          bottomDivider);
    }
    String missingId = view.getResources().getResourceName(id);
    // The fixed prefix is followed by the full resource name of the absent ID, so the message
    // identifies which view in the layout is missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the returned view is the LinearLayout root that bind casts;
    // with attachToRoot true, inflate would return the parent instead.
    View root = inflater.inflate(R.layout.settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
