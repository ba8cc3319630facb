/*
 * Binds widget_checkbox_survay: a LinearLayout root containing a checkbox container layout, a
 * title layout and a title text. The root gets no named field of its own and is reached only
 * through getRoot. bind looks up the three children by id in declaration order, and the first
 * missing id ends in a NullPointerException naming it.
 */
package cz.jalmevel.et_kutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.jalmevel.et_kutils.R;

public final class WidgetCheckboxSurvayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by id lookup, so it is a descendant of the root, not the root itself.
   */
  @NonNull
  public final LinearLayout checkBoxLinearLayout;

  @NonNull
  public final LinearLayout titleLinearLayout;

  @NonNull
  public final TextView titleTextView;

  private WidgetCheckboxSurvayBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout checkBoxLinearLayout, @NonNull LinearLayout titleLinearLayout,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.checkBoxLinearLayout = checkBoxLinearLayout;
    this.titleLinearLayout = titleLinearLayout;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetCheckboxSurvayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetCheckboxSurvayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached. With attachToParent true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.widget_checkbox_survay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetCheckboxSurvayBinding bind(@NonNull View rootView) {
    int id;
    // Each break keeps the failing id. For example, a missing titleTextView leaves id =
    // R.id.titleTextView for the message below.
    missingId: {
      id = R.id.checkBoxLinearLayout;
      LinearLayout checkBoxLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxLinearLayout == null) {
        break missingId;
      }

      id = R.id.titleLinearLayout;
      LinearLayout titleLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLinearLayout == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new WidgetCheckboxSurvayBinding((LinearLayout) rootView, checkBoxLinearLayout,
          titleLinearLayout, titleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
