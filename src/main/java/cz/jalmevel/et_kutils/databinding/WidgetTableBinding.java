/*
 * Wraps the widget_table layout, whose root LinearLayout is also exposed as rowLinearLayout, so
 * both fields hold the same view object. bind looks up no children; it only checks for null and
 * casts.
 */
package cz.jalmevel.et_kutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cz.jalmevel.et_kutils.R;

public final class WidgetTableBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same instance getRoot returns, so views added here become direct children of the
   * root.
   */
  @NonNull
  public final LinearLayout rowLinearLayout;

  private WidgetTableBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout rowLinearLayout) {
    this.rootView = rootView;
    this.rowLinearLayout = rowLinearLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetTableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // If attachToParent is true, the addView below needs a non-null parent.
    View root = inflater.inflate(R.layout.widget_table, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetTableBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // This cast throws ClassCastException if the root is not a LinearLayout.
    LinearLayout rowLinearLayout = (LinearLayout) rootView;
    return new WidgetTableBinding((LinearLayout) rootView, rowLinearLayout);
  }
}
