/*
 * Holds references to the widget_no_defects layout's FrameLayout root, an ImageView field named
 * imageAppCompatImageView and a TextView. inflate creates the tree and calls bind. bind looks both
 * children up by ID and throws NullPointerException naming the first one missing.
 */
package cz.jalmevel.et_kutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.jalmevel.et_kutils.R;

public final class WidgetNoDefectsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView imageAppCompatImageView;

  @NonNull
  public final TextView textView;

  private WidgetNoDefectsBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView imageAppCompatImageView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.imageAppCompatImageView = imageAppCompatImageView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetNoDefectsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetNoDefectsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root layout params from parent without
    // adding it. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.widget_no_defects, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetNoDefectsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run imageAppCompatImageView, then textView, and id is set before each, so a break
    // leaves id on the one not found.
    missingId: {
      id = R.id.imageAppCompatImageView;
      ImageView imageAppCompatImageView = ViewBindings.findChildViewById(rootView, id);
      if (imageAppCompatImageView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after both children are found.
      return new WidgetNoDefectsBinding((FrameLayout) rootView, imageAppCompatImageView, textView);
    }
    // The resource name turns the ID into readable text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
