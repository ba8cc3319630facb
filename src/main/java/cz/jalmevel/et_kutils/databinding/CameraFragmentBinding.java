/*
 * Binds the camera fragment layout: a preview view, a zoomable photo view, a progress bar and nine
 * buttons, three plain and six floating. inflate creates the tree and hands its root to bind. bind
 * looks up all twelve children by id in a fixed order and stops at the first one missing, throwing
 * a NullPointerException with that view's resource name. A returned binding therefore has every
 * field non-null, and the fields never change after the private constructor sets them.
 */
package cz.jalmevel.et_kutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.jalmevel.et_kutils.R;

public final class CameraFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The three Button fields, and likewise the six FloatingActionButton fields, share a type. Only
   * the argument order in bind's constructor call keeps them apart, so a swapped argument would
   * still compile but bind the wrong view.
   */
  @NonNull
  public final Button btnCameraFlip;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnFlash;

  @NonNull
  public final FloatingActionButton btnLeft;

  @NonNull
  public final FloatingActionButton btnRight;

  @NonNull
  public final FloatingActionButton floatingButtonAccept;

  @NonNull
  public final FloatingActionButton floatingButtonAdd;

  @NonNull
  public final FloatingActionButton floatingButtonDelete;

  @NonNull
  public final FloatingActionButton floatingButtonTake;

  @NonNull
  public final PhotoView imageViewPhoto;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final PreviewView viewFinder;

  /**
   * Arguments are positional and must follow the field order used in bind's call; the constructor
   * does no checks of its own.
   */
  private CameraFragmentBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final Button btnCameraFlip, @NonNull final Button btnCancel,
      @NonNull final Button btnFlash, @NonNull final FloatingActionButton btnLeft,
      @NonNull final FloatingActionButton btnRight,
      @NonNull final FloatingActionButton floatingButtonAccept,
      @NonNull final FloatingActionButton floatingButtonAdd,
      @NonNull final FloatingActionButton floatingButtonDelete,
      @NonNull final FloatingActionButton floatingButtonTake,
      @NonNull final PhotoView imageViewPhoto, @NonNull final ProgressBar progressBar,
      @NonNull final PreviewView viewFinder) {
    this.rootView = rootView;
    this.btnCameraFlip = btnCameraFlip;
    this.btnCancel = btnCancel;
    this.btnFlash = btnFlash;
    this.btnLeft = btnLeft;
    this.btnRight = btnRight;
    this.floatingButtonAccept = floatingButtonAccept;
    this.floatingButtonAdd = floatingButtonAdd;
    this.floatingButtonDelete = floatingButtonDelete;
    this.floatingButtonTake = floatingButtonTake;
    this.imageViewPhoto = imageViewPhoto;
    this.progressBar = progressBar;
    this.viewFinder = viewFinder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so that bind receives the ConstraintLayout root, not parent;
    // attaching afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.camera_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes id before its lookup, so breaking out leaves id on the first absent view.
    // For example, if only btn_flash is missing, btn_cameraFlip and btn_cancel are found, then the
    // break skips the other nine lookups and the message names btn_flash.
    missingId: {
      id = R.id.btn_cameraFlip;
      // findChildViewById is generic, so the declared type here decides the cast. A view that has
      // this id but is of another class throws ClassCastException at the assignment rather than
      // returning null.
      Button btnCameraFlip = ViewBindings.findChildViewById(rootView, id);
      if (btnCameraFlip == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_flash;
      Button btnFlash = ViewBindings.findChildViewById(rootView, id);
      if (btnFlash == null) {
        break missingId;
      }

      id = R.id.btn_left;
      // From here the type switches to FloatingActionButton for six consecutive lookups; each id
      // must point at a view of that class.
      FloatingActionButton btnLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft == null) {
        break missingId;
      }

      id = R.id.btn_right;
      FloatingActionButton btnRight = ViewBindings.findChildViewById(rootView, id);
      if (btnRight == null) {
        break missingId;
      }

      id = R.id.floating_button_accept;
      FloatingActionButton floatingButtonAccept = ViewBindings.findChildViewById(rootView, id);
      if (floatingButtonAccept == null) {
        break missingId;
      }

      id = R.id.floating_button_add;
      FloatingActionButton floatingButtonAdd = ViewBindings.findChildViewById(rootView, id);
      if (floatingButtonAdd == null) {
        break missingId;
      }

      id = R.id.floating_button_delete;
      FloatingActionButton floatingButtonDelete = ViewBindings.findChildViewById(rootView, id);
      if (floatingButtonDelete == null) {
        break missingId;
      }

      id = R.id.floating_button_take;
      FloatingActionButton floatingButtonTake = ViewBindings.findChildViewById(rootView, id);
      if (floatingButtonTake == null) {
        break missingId;
      }

      id = R.id.imageViewPhoto;
      PhotoView imageViewPhoto = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPhoto == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Last lookup; construction below runs only when all twelve lookups returned non-null.
      id = R.id.viewFinder;
      PreviewView viewFinder = ViewBindings.findChildViewById(rootView, id);
      if (viewFinder == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException after all
      // children were found.
      return new CameraFragmentBinding((ConstraintLayout) rootView, btnCameraFlip, btnCancel,
          btnFlash, btnLeft, btnRight, floatingButtonAccept, floatingButtonAdd,
          floatingButtonDelete, floatingButtonTake, imageViewPhoto, progressBar, viewFinder);
    }
    // Reached only by a break; getResourceName gives the package:id/entry form of the failing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
