/*
 * Wraps the widget_pick_image layout, a LinearLayout root holding a button, a frame, a delete
 * image, an image and a subtitle text, and exposes each of these as a non-null field. Both inflate
 * overloads end in bind, which must find all five children by id before the private constructor
 * runs, so an instance never holds a missing view.
 */
package cz.jalmevel.et_kutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.jalmevel.et_kutils.R;

public final class WidgetPickImageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton btn;

  @NonNull
  public final FrameLayout contentFrameLayout;

  @NonNull
  public final AppCompatImageView deleteImageView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView subtitleTextView;

  private WidgetPickImageBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton btn, @NonNull FrameLayout contentFrameLayout,
      @NonNull AppCompatImageView deleteImageView, @NonNull ImageView image,
      @NonNull TextView subtitleTextView) {
    this.rootView = rootView;
    this.btn = btn;
    this.contentFrameLayout = contentFrameLayout;
    this.deleteImageView = deleteImageView;
    this.image = image;
    this.subtitleTextView = subtitleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetPickImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetPickImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_pick_image, parent, false);
    // Passing parent to the inflater only supplies layout params, and the false flag defers
    // attaching to this explicit addView, which throws a NullPointerException if parent is null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetPickImageBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Each lookup searches the root's children, not the root itself, in field order, and the first
    // null jumps past the return. For example, if btn and contentFrameLayout resolve but
    // deleteImageView does not, id still holds R.id.deleteImageView, the later views are never
    // searched, and the message names that id.
    missingId: {
      id = R.id.btn;
      AppCompatImageButton btn = ViewBindings.findChildViewById(rootView, id);
      if (btn == null) {
        break missingId;
      }

      id = R.id.contentFrameLayout;
      FrameLayout contentFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentFrameLayout == null) {
        break missingId;
      }

      id = R.id.deleteImageView;
      AppCompatImageView deleteImageView = ViewBindings.findChildViewById(rootView, id);
      if (deleteImageView == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.subtitleTextView;
      TextView subtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTextView == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root is not a LinearLayout, even when every
      // child was found.
      return new WidgetPickImageBinding((LinearLayout) rootView, btn, contentFrameLayout,
          deleteImageView, image, subtitleTextView);
    }
    // getResourceName turns the numeric id into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
