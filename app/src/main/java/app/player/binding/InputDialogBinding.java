/*
 * Binds the input dialog layout, exposing its root LinearLayout, an EditText and a label TextView
 * as final fields. inflate creates the tree from R.layout.input_dialog and passes its root to
 * bind. bind resolves both children and builds the binding only when both exist, otherwise it
 * throws with the missing id's name.
 */
package app.player.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.ixtevio.lib.zoneplayer.R;

public final class InputDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final EditText editTextInput;

  @NonNull
  public final TextView labelTextView;

  private InputDialogBinding(@NonNull LinearLayout rootLayout, @NonNull EditText editTextInput,
      @NonNull TextView labelTextView) {
    this.rootLayout = rootLayout;
    this.editTextInput = editTextInput;
    this.labelTextView = labelTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static InputDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InputDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for LayoutParams here; attaching is left to the next step so the
    // layout root, not the parent, is returned to bind.
    View root = inflater.inflate(R.layout.input_dialog, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, or this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.input_dialog_edit_text;
      // The edit text is checked first, so if both children are missing the message names
      // input_dialog_edit_text.
      EditText editTextInput = ViewBindings.findChildViewById(rootView, id);
      if (editTextInput == null) {
        break missingId;
      }

      id = R.id.input_dialog_label_text;
      TextView labelTextView = ViewBindings.findChildViewById(rootView, id);
      if (labelTextView == null) {
        break missingId;
      }

      // The root is cast without a check and throws ClassCastException if the layout root is not a
      // LinearLayout.
      return new InputDialogBinding((LinearLayout) rootView, editTextInput, labelTextView);
    }
    // id still holds the value set just before the failed lookup, so the message names exactly
    // that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
