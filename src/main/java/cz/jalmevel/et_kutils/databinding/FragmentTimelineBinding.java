/*
 * Binds the timeline fragment layout: a CoordinatorLayout root, exposed again as frameLayout, and
 * ten required descendant containers and scroll views. inflate produces the tree and hands its
 * root to bind. bind looks up the ten ids in a fixed order, casts the root partway through, and
 * throws on the first id it cannot find. Every field of a returned binding is therefore non-null
 * and set once.
 */
package cz.jalmevel.et_kutils.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.jalmevel.et_kutils.R;

public final class FragmentTimelineBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout backgroundFrameLayout;

  @NonNull
  public final LinearLayout bottomSheetFrameLayout;

  /**
   * Not looked up: bind assigns the root itself here, so frameLayout and getRoot() return the same
   * view.
   */
  @NonNull
  public final CoordinatorLayout frameLayout;

  @NonNull
  public final FrameLayout infoWindowFrameLayout;

  @NonNull
  public final LinearLayout legend;

  @NonNull
  public final LinearLayout timeline;

  @NonNull
  public final ConstraintLayout timelineConstraintLayout;

  @NonNull
  public final FrameLayout topFilterFrameLayout;

  @NonNull
  public final LinearLayout verticalLegendLinearLayout;

  @NonNull
  public final ScrollView verticalLegendScrollview;

  @NonNull
  public final ScrollView verticalTimelaneScrollView;

  /**
   * All twelve arguments are positional, and several share a type: four LinearLayouts, three
   * FrameLayouts and two ScrollViews. Swapping two same-typed arguments in bind's call would
   * compile and misbind them.
   */
  private FragmentTimelineBinding(@NonNull final CoordinatorLayout rootView,
      @NonNull final FrameLayout backgroundFrameLayout,
      @NonNull final LinearLayout bottomSheetFrameLayout,
      @NonNull final CoordinatorLayout frameLayout,
      @NonNull final FrameLayout infoWindowFrameLayout, @NonNull final LinearLayout legend,
      @NonNull final LinearLayout timeline,
      @NonNull final ConstraintLayout timelineConstraintLayout,
      @NonNull final FrameLayout topFilterFrameLayout,
      @NonNull final LinearLayout verticalLegendLinearLayout,
      @NonNull final ScrollView verticalLegendScrollview,
      @NonNull final ScrollView verticalTimelaneScrollView) {
    this.rootView = rootView;
    this.backgroundFrameLayout = backgroundFrameLayout;
    this.bottomSheetFrameLayout = bottomSheetFrameLayout;
    this.frameLayout = frameLayout;
    this.infoWindowFrameLayout = infoWindowFrameLayout;
    this.legend = legend;
    this.timeline = timeline;
    this.timelineConstraintLayout = timelineConstraintLayout;
    this.topFilterFrameLayout = topFilterFrameLayout;
    this.verticalLegendLinearLayout = verticalLegendLinearLayout;
    this.verticalLegendScrollview = verticalLegendScrollview;
    this.verticalTimelaneScrollView = verticalTimelaneScrollView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTimelineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTimelineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so bind receives the CoordinatorLayout rather than parent;
    // parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_timeline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTimelineBinding bind(@NonNull View rootView) {
    int id;
    // id is rewritten before every lookup, so a break leaves it on the first absent view. If
    // legend and timeline are both missing, the message names legend, because its lookup comes
    // first.
    missingId: {
      id = R.id.backgroundFrameLayout;
      // The declared type sets the cast inside findChildViewById. A view with this id but of
      // another class throws ClassCastException at the assignment, not the missing-view error.
      FrameLayout backgroundFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (backgroundFrameLayout == null) {
        break missingId;
      }

      id = R.id.bottomSheetFrameLayout;
      LinearLayout bottomSheetFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetFrameLayout == null) {
        break missingId;
      }

      // This cast sits between lookups. If the root is not a CoordinatorLayout, ClassCastException
      // is thrown only after backgroundFrameLayout and bottomSheetFrameLayout were both found. If
      // either of them is missing, the missing-view error is thrown first.
      CoordinatorLayout frameLayout = (CoordinatorLayout) rootView;

      id = R.id.infoWindowFrameLayout;
      FrameLayout infoWindowFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoWindowFrameLayout == null) {
        break missingId;
      }

      id = R.id.legend;
      LinearLayout legend = ViewBindings.findChildViewById(rootView, id);
      if (legend == null) {
        break missingId;
      }

      id = R.id.timeline;
      LinearLayout timeline = ViewBindings.findChildViewById(rootView, id);
      if (timeline == null) {
        break missingId;
      }

      // The lookup searches descendants of the root at any depth, so this id may sit inside
      // another bound container.
      id = R.id.timelineConstraintLayout;
      ConstraintLayout timelineConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (timelineConstraintLayout == null) {
        break missingId;
      }

      id = R.id.topFilterFrameLayout;
      FrameLayout topFilterFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (topFilterFrameLayout == null) {
        break missingId;
      }

      id = R.id.verticalLegendLinearLayout;
      LinearLayout verticalLegendLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (verticalLegendLinearLayout == null) {
        break missingId;
      }

      id = R.id.verticalLegendScrollview;
      ScrollView verticalLegendScrollview = ViewBindings.findChildViewById(rootView, id);
      if (verticalLegendScrollview == null) {
        break missingId;
      }

      // Last of the ten lookups; construction below runs only when every one returned non-null.
      id = R.id.verticalTimelaneScrollView;
      ScrollView verticalTimelaneScrollView = ViewBindings.findChildViewById(rootView, id);
      if (verticalTimelaneScrollView == null) {
        break missingId;
      }

      // The cast to CoordinatorLayout already succeeded above, so this repeat cannot fail at this
      // point.
      return new FragmentTimelineBinding((CoordinatorLayout) rootView, backgroundFrameLayout,
          bottomSheetFrameLayout, frameLayout, infoWindowFrameLayout, legend, timeline,
          timelineConstraintLayout, topFilterFrameLayout, verticalLegendLinearLayout,
          verticalLegendScrollview, verticalTimelaneScrollView);
    }
    // Only a break reaches here; the message gives the package:id/entry name of the first missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
