/*
 * Binds the widget_dev_item layout: a FrameLayout root holding one ToggleButton, kept under the
 * field name toogleButton. inflate creates the view tree and hands it to bind, which finds the
 * toggle by ID or throws naming the missing ID.
 */
package cz.jalmevel.et_kutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.jalmevel.et_kutils.R;

public final class WidgetDevItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ToggleButton toogleButton;

  private WidgetDevItemBinding(@NonNull FrameLayout rootView, @NonNull ToggleButton toogleButton) {
    this.rootView = rootView;
    this.toogleButton = toogleButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetDevItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetDevItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching still gives the root layout params suited to
    // parent. When attachToParent is true the root is added, which requires a non-null parent.
    View root = inflater.inflate(R.layout.widget_dev_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetDevItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.toogleButton;
      ToggleButton toogleButton = ViewBindings.findChildViewById(rootView, id);
      if (toogleButton == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after the toggle is found, so a missing toggle is
      // reported before a wrong root type.
      return new WidgetDevItemBinding((FrameLayout) rootView, toogleButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
