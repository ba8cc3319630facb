/*
 * Binds the gallery image widget layout: an image view and a progress bar inside a FrameLayout
 * root, which is also exposed as containerFrameLayout. inflate creates the tree and bind looks up
 * the two children in order. bind throws a NullPointerException naming the first one it cannot
 * find, so a binding only exists when both are present.
 */
package cz.jalmevel.et_gallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.jalmevel.et_gallery.R;

public final class WidgetGalleryImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout containerFrameLayout;

  @NonNull
  public final AppCompatImageView imageAppCompatImageView;

  @NonNull
  public final ProgressBar imageProgressBar;

  /**
   * containerFrameLayout and rootView receive the same view from bind.
   */
  private WidgetGalleryImageBinding(@NonNull final FrameLayout rootView,
      @NonNull final FrameLayout containerFrameLayout,
      @NonNull final AppCompatImageView imageAppCompatImageView,
      @NonNull final ProgressBar imageProgressBar) {
    this.rootView = rootView;
    this.containerFrameLayout = containerFrameLayout;
    this.imageAppCompatImageView = imageAppCompatImageView;
    this.imageProgressBar = imageProgressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetGalleryImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetGalleryImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps root as the widget's own FrameLayout; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.widget_gallery_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetGalleryImageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of another class fails with ClassCastException
      // before missing children are checked.
      FrameLayout containerFrameLayout = (FrameLayout) rootView;

      // If this lookup fails, id still holds R.id.imageAppCompatImageView and the progress bar is
      // never looked up.
      id = R.id.imageAppCompatImageView;
      AppCompatImageView imageAppCompatImageView = ViewBindings.findChildViewById(rootView, id);
      if (imageAppCompatImageView == null) {
        break missingId;
      }

      id = R.id.imageProgressBar;
      ProgressBar imageProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (imageProgressBar == null) {
        break missingId;
      }

      return new WidgetGalleryImageBinding((FrameLayout) rootView, containerFrameLayout,
          imageAppCompatImageView, imageProgressBar);
    }
    // The break leaves id on the missing view, and getResourceName gives its package:id/entry name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
