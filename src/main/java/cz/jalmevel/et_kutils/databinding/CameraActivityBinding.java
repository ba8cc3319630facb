/*
 * Binds the camera activity layout, exposing its single required child container beside the
 * ConstraintLayout root. inflate builds the tree and passes the root to bind, which checks for
 * that child and wraps the root.
 */
package cz.jalmevel.et_kutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.jalmevel.et_kutils.R;

public final class CameraActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout rootContainer;

  private CameraActivityBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final ConstraintLayout rootContainer) {
    this.rootView = rootView;
    this.rootContainer = rootContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind gets the layout root rather than parent; parent must be
    // non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.camera_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraActivityBinding bind(@NonNull View rootView) {
    // With only one required child there is no labeled block, and the id is used directly in the
    // error message. A tree without root_container below the root throws naming it.
    int id = R.id.root_container;
    ConstraintLayout rootContainer = ViewBindings.findChildViewById(rootView, id);
    if (rootContainer == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    // The root must itself be a ConstraintLayout, or this cast throws ClassCastException.
    return new CameraActivityBinding((ConstraintLayout) rootView, rootContainer);
  }
}
