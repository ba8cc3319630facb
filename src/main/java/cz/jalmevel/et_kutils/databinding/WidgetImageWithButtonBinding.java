/*
 * Binds the widget_image_with_button layout: a ConstraintLayout root, exposed again as
 * contentLinearLayout, plus a FloatingActionButton, an ImageView, a ProgressBar and a
 * RelativeLayout. Either inflate overload ends in bind, which resolves the four children by ID in
 * a fixed order and throws on the first that is missing. Every field is final and set from a
 * non-null value, so callers can use them without checks.
 */
package cz.jalmevel.et_kutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.jalmevel.et_kutils.R;

public final class WidgetImageWithButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLinearLayout;

  @NonNull
  public final FloatingActionButton floatingActionButton;

  @NonNull
  public final ImageView photo;

  @NonNull
  public final ProgressBar photoProgressBar;

  @NonNull
  public final RelativeLayout relativeLayout;

  private WidgetImageWithButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLinearLayout,
      @NonNull FloatingActionButton floatingActionButton, @NonNull ImageView photo,
      @NonNull ProgressBar photoProgressBar, @NonNull RelativeLayout relativeLayout) {
    this.rootView = rootView;
    this.contentLinearLayout = contentLinearLayout;
    this.floatingActionButton = floatingActionButton;
    this.photo = photo;
    this.photoProgressBar = photoProgressBar;
    this.relativeLayout = relativeLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetImageWithButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetImageWithButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With parent given but attachToRoot false, the root receives layout params generated by
    // parent. Adding happens only when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.widget_image_with_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetImageWithButtonBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break from any null lookup jumps past the return. Because id is assigned before each
    // search, it then holds the missing view's ID, checked in the order floatingActionButton,
    // photo, photoProgressBar, relativeLayout.
    missingId: {
      // Taken from the root by cast rather than by ID. A root that is not a ConstraintLayout
      // throws ClassCastException here.
      ConstraintLayout contentLinearLayout = (ConstraintLayout) rootView;

      id = R.id.floatingActionButton;
      FloatingActionButton floatingActionButton = ViewBindings.findChildViewById(rootView, id);
      if (floatingActionButton == null) {
        break missingId;
      }

      id = R.id.photo;
      ImageView photo = ViewBindings.findChildViewById(rootView, id);
      if (photo == null) {
        break missingId;
      }

      id = R.id.photoProgressBar;
      ProgressBar photoProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (photoProgressBar == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      return new WidgetImageWithButtonBinding((ConstraintLayout) rootView, contentLinearLayout,
          floatingActionButton, photo, photoProgressBar, relativeLayout);
    }
    // The resource name of the failing ID goes into the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
