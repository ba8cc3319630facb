/*
 * Binds widget_date_from_to, a LinearLayout root with two matching from and to groups. Each group
 * has a FrameLayout, a TextInputLayout and a TextInputEditTextEternal. bind resolves six ids, the
 * three from views first and then the three to views. The first id not found is reported in a
 * NullPointerException, so no binding is built with part of the views missing. Both inflate
 * overloads go through bind.
 */
package cz.jalmevel.et_kutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import cz.jalmevel.et_kutils.R;
import cz.jalmevel.et_kutils.view.TextInputEditTextEternal;

public final class WidgetDateFromToBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout fromButton;

  @NonNull
  public final TextInputEditTextEternal fromTextInputEditText;

  @NonNull
  public final TextInputLayout fromTextInputLayout;

  @NonNull
  public final FrameLayout toButton;

  @NonNull
  public final TextInputEditTextEternal toTextInputEditText;

  @NonNull
  public final TextInputLayout toTextInputLayout;

  private WidgetDateFromToBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout fromButton,
      @NonNull TextInputEditTextEternal fromTextInputEditText,
      @NonNull TextInputLayout fromTextInputLayout, @NonNull FrameLayout toButton,
      @NonNull TextInputEditTextEternal toTextInputEditText,
      @NonNull TextInputLayout toTextInputLayout) {
    this.rootView = rootView;
    this.fromButton = fromButton;
    this.fromTextInputEditText = fromTextInputEditText;
    this.fromTextInputLayout = fromTextInputLayout;
    this.toButton = toButton;
    this.toTextInputEditText = toTextInputEditText;
    this.toTextInputLayout = toTextInputLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetDateFromToBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetDateFromToBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflate. addView runs only for attachToParent true and then needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.widget_date_from_to, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetDateFromToBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup. For example, if only toTextInputLayout is absent, the five
    // earlier lookups succeed and the message names toTextInputLayout.
    missingId: {
      id = R.id.fromButton;
      FrameLayout fromButton = ViewBindings.findChildViewById(rootView, id);
      if (fromButton == null) {
        break missingId;
      }

      id = R.id.fromTextInputEditText;
      // The result is assigned as TextInputEditTextEternal. A view with this id of another class
      // makes the assignment throw ClassCastException.
      TextInputEditTextEternal fromTextInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (fromTextInputEditText == null) {
        break missingId;
      }

      id = R.id.fromTextInputLayout;
      TextInputLayout fromTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (fromTextInputLayout == null) {
        break missingId;
      }

      id = R.id.toButton;
      FrameLayout toButton = ViewBindings.findChildViewById(rootView, id);
      if (toButton == null) {
        break missingId;
      }

      id = R.id.toTextInputEditText;
      TextInputEditTextEternal toTextInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (toTextInputEditText == null) {
        break missingId;
      }

      id = R.id.toTextInputLayout;
      TextInputLayout toTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (toTextInputLayout == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the view passed in is not a LinearLayout.
      return new WidgetDateFromToBinding((LinearLayout) rootView, fromButton, fromTextInputEditText,
          fromTextInputLayout, toButton, toTextInputEditText, toTextInputLayout);
    }
    // Converts the failing int id into its resource name so the exception shows which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
