/*
 * Binds the photo pager layout's views to typed fields, so callers reach the back button, the
 * counter text, the page indicator and the pager without repeated lookups. A caller gets an
 * instance only through inflate or bind. inflate builds the view tree and hands its root to bind,
 * which looks up each required child by id. bind either builds the object or throws naming the
 * first child it could not find, so every field of a returned binding is set once and never
 * changes.
 */
package cz.jalmevel.et_gallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.viewpagerindicator.CirclePageIndicator;

import cz.jalmevel.et_gallery.HackyViewPager;
import cz.jalmevel.et_gallery.R;

public final class FragmentPhotoPagerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final TextView counterTextView;

  @NonNull
  public final CirclePageIndicator indicator;

  @NonNull
  public final HackyViewPager pager;

  /**
   * Private, so an instance exists only after bind has found all four children.
   */
  private FragmentPhotoPagerBinding(@NonNull final FrameLayout rootView,
      @NonNull final AppCompatImageView backButton, @NonNull final TextView counterTextView,
      @NonNull final CirclePageIndicator indicator, @NonNull final HackyViewPager pager) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.counterTextView = counterTextView;
    this.indicator = indicator;
    this.pager = pager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhotoPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated with attachToRoot false and then added by hand, because inflating with
   * attach true returns the parent instead of the layout root, and bind would then cast the wrong
   * view. parent must be non-null whenever attachToParent is true.
   */
  @NonNull
  public static FragmentPhotoPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_photo_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhotoPagerBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break out of this labeled block leaves id naming the
    // first missing view. For example, if the counter is absent, id holds R.id.counterTextView and
    // the indicator and pager lookups never run.
    missingId: {
      id = R.id.backButton;
      AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.counterTextView;
      TextView counterTextView = ViewBindings.findChildViewById(rootView, id);
      if (counterTextView == null) {
        break missingId;
      }

      id = R.id.indicator;
      CirclePageIndicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.pager;
      HackyViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // The layout root must be a FrameLayout; otherwise this cast throws ClassCastException
      // instead of the missing-view error.
      return new FragmentPhotoPagerBinding((FrameLayout) rootView, backButton, counterTextView,
          indicator, pager);
    }
    // Reached only through a break; getResourceName turns id into a name of the form
    // package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
