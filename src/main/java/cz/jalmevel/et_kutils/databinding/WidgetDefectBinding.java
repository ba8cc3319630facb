/*
 * Holds typed references to the views of the widget_defect layout, so callers can reach them
 * without their own findViewById calls. Both inflate overloads end in bind, which looks up each
 * required child by ID and builds the instance. rootView and container are the same
 * ConstraintLayout object, taken from the root by a cast rather than a search. Every field is
 * final, so the references stay those found at bind time.
 */
package cz.jalmevel.et_kutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.jalmevel.et_kutils.R;

public final class WidgetDefectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final AppCompatImageView imageThumb;

  @NonNull
  public final AppCompatImageView imageThumbBg;

  @NonNull
  public final AppCompatImageView imgArrow;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textSubtitle;

  @NonNull
  public final TextView textTitle;

  private WidgetDefectBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull AppCompatImageView imageThumb,
      @NonNull AppCompatImageView imageThumbBg, @NonNull AppCompatImageView imgArrow,
      @NonNull ProgressBar progressBar, @NonNull TextView textSubtitle,
      @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.container = container;
    this.imageThumb = imageThumb;
    this.imageThumbBg = imageThumbBg;
    this.imgArrow = imgArrow;
    this.progressBar = progressBar;
    this.textSubtitle = textSubtitle;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetDefectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetDefectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from parent for
    // the layout's root attributes, and leaves attaching to the next step. When attachToParent is
    // true, parent must not be null.
    View root = inflater.inflate(R.layout.widget_defect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetDefectBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its ID in id before searching. A break out of this block therefore leaves
    // id naming the first missing view, in the order imageThumb, imageThumbBg, imgArrow,
    // progressBar, textSubtitle, textTitle.
    missingId: {
      // There is no lookup for container because it is the root itself. The cast throws
      // ClassCastException if the layout root is not a ConstraintLayout.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.imageThumb;
      AppCompatImageView imageThumb = ViewBindings.findChildViewById(rootView, id);
      if (imageThumb == null) {
        break missingId;
      }

      id = R.id.imageThumbBg;
      AppCompatImageView imageThumbBg = ViewBindings.findChildViewById(rootView, id);
      if (imageThumbBg == null) {
        break missingId;
      }

      id = R.id.imgArrow;
      AppCompatImageView imgArrow = ViewBindings.findChildViewById(rootView, id);
      if (imgArrow == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.textSubtitle;
      TextView textSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textSubtitle == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      return new WidgetDefectBinding((ConstraintLayout) rootView, container, imageThumb,
          imageThumbBg, imgArrow, progressBar, textSubtitle, textTitle);
    }
    // Reached only through a break. The numeric ID is turned into its package:type/entry resource
    // name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
