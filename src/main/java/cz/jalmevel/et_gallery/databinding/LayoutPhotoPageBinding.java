/*
 * Binds one photo page: a PhotoView, its progress bar and a caption text, plus the root frame
 * exposed a second time as wrapper. inflate builds the tree and passes its root to bind. bind
 * resolves the three children by id in a fixed order and throws on the first one absent, so a
 * returned binding has every field set.
 */
package cz.jalmevel.et_gallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;

import cz.jalmevel.et_gallery.R;

public final class LayoutPhotoPageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PhotoView photo1;

  @NonNull
  public final ProgressBar photo1ProgressBar;

  @NonNull
  public final TextView txtCaption;

  @NonNull
  public final FrameLayout wrapper;

  /**
   * bind passes the same object as both rootView and wrapper, so getRoot() and wrapper are one
   * view.
   */
  private LayoutPhotoPageBinding(@NonNull final FrameLayout rootView,
      @NonNull final PhotoView photo1, @NonNull final ProgressBar photo1ProgressBar,
      @NonNull final TextView txtCaption, @NonNull final FrameLayout wrapper) {
    this.rootView = rootView;
    this.photo1 = photo1;
    this.photo1ProgressBar = photo1ProgressBar;
    this.txtCaption = txtCaption;
    this.wrapper = wrapper;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPhotoPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPhotoPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root that bind expects; adding
    // it to parent afterwards requires parent to be non-null.
    View root = inflater.inflate(R.layout.layout_photo_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPhotoPageBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run photo_1, photo1ProgressBar, txtCaption, and the first null breaks out with id
    // still holding that view's id. A layout missing both the photo and the caption therefore
    // reports photo_1.
    missingId: {
      id = R.id.photo_1;
      PhotoView photo1 = ViewBindings.findChildViewById(rootView, id);
      if (photo1 == null) {
        break missingId;
      }

      id = R.id.photo1ProgressBar;
      ProgressBar photo1ProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (photo1ProgressBar == null) {
        break missingId;
      }

      id = R.id.txtCaption;
      TextView txtCaption = ViewBindings.findChildViewById(rootView, id);
      if (txtCaption == null) {
        break missingId;
      }

      // wrapper is the root itself, not a child, so it needs no lookup or null check. The cast
      // throws ClassCastException if the root is not a FrameLayout.
      FrameLayout wrapper = (FrameLayout) rootView;

      return new LayoutPhotoPageBinding((FrameLayout) rootView, photo1, photo1ProgressBar,
          txtCaption, wrapper);
    }
    // Only a break reaches here; the message carries the resource name of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
