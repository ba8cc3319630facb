/*
 * Inflates or wraps the my_dynamic_base_fragment layout and keeps typed references to its views so
 * callers do not repeat lookups. Both inflate overloads end in bind. bind casts the root to
 * CoordinatorLayout, then looks up the loading frame, the fast-scroll list and the progress bar by
 * id, in that order. The first id not found stops the lookup and is reported by resource name in a
 * NullPointerException, so a layout edit that drops or renames one of these ids fails at bind
 * time.
 */
package cz.jalmevel.et_kutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.jalmevel.et_kutils.R;
import cz.jalmevel.et_kutils.view.IndexFastScrollRecyclerView;

public final class MyDynamicBaseFragmentBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Holds the same object as rootView: the layout root serves as this container, so no child
   * lookup is made for it.
   */
  @NonNull
  public final CoordinatorLayout containerCoordinatorLayout;

  @NonNull
  public final FrameLayout flLoading;

  @NonNull
  public final IndexFastScrollRecyclerView fragmentDynamicBaseRecyclerView;

  @NonNull
  public final ProgressBar progressBar;

  private MyDynamicBaseFragmentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout containerCoordinatorLayout, @NonNull FrameLayout flLoading,
      @NonNull IndexFastScrollRecyclerView fragmentDynamicBaseRecyclerView,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.containerCoordinatorLayout = containerCoordinatorLayout;
    this.flLoading = flLoading;
    this.fragmentDynamicBaseRecyclerView = fragmentDynamicBaseRecyclerView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyDynamicBaseFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyDynamicBaseFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, so parent only supplies layout params; attaching is done by hand below.
    // With attachToParent true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.my_dynamic_base_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyDynamicBaseFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still holding the id that failed. For
    // example, a missing progress bar leaves id = R.id.progressBar for the message below.
    missingId: {
      // Throws ClassCastException if the view passed in is not a CoordinatorLayout.
      CoordinatorLayout containerCoordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.fl_loading;
      FrameLayout flLoading = ViewBindings.findChildViewById(rootView, id);
      if (flLoading == null) {
        break missingId;
      }

      id = R.id.fragmentDynamicBaseRecyclerView;
      IndexFastScrollRecyclerView fragmentDynamicBaseRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (fragmentDynamicBaseRecyclerView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new MyDynamicBaseFragmentBinding((CoordinatorLayout) rootView,
          containerCoordinatorLayout, flLoading, fragmentDynamicBaseRecyclerView, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
