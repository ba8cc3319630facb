/*
 * Binds widget_block_image, a LinearLayout root holding an image, a progress bar for it and a
 * subtitle text. bind uses the root itself as contentLinearLayout, then finds photo,
 * photoProgressBar and subtitleTextView by id in that order, stopping at the first one missing.
 * Both inflate overloads build the view tree and go through bind, so a returned binding has all
 * four views non-null.
 */
package cz.jalmevel.et_kutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.jalmevel.et_kutils.R;

public final class WidgetBlockImageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same LinearLayout as rootView.
   */
  @NonNull
  public final LinearLayout contentLinearLayout;

  @NonNull
  public final ImageView photo;

  @NonNull
  public final ProgressBar photoProgressBar;

  @NonNull
  public final TextView subtitleTextView;

  private WidgetBlockImageBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentLinearLayout, @NonNull ImageView photo,
      @NonNull ProgressBar photoProgressBar, @NonNull TextView subtitleTextView) {
    this.rootView = rootView;
    this.contentLinearLayout = contentLinearLayout;
    this.photo = photo;
    this.photoProgressBar = photoProgressBar;
    this.subtitleTextView = subtitleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetBlockImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetBlockImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and attached by hand only when attachToParent is true, which then requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.widget_block_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetBlockImageBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup. If subtitleTextView is missing, the break leaves id =
    // R.id.subtitleTextView, and the exception names it.
    missingId: {
      LinearLayout contentLinearLayout = (LinearLayout) rootView;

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

      id = R.id.subtitleTextView;
      TextView subtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTextView == null) {
        break missingId;
      }

      return new WidgetBlockImageBinding((LinearLayout) rootView, contentLinearLayout, photo,
          photoProgressBar, subtitleTextView);
    }
    // The message is the fixed prefix followed by the resource name from getResourceName, in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
